// Plain stand-in for the WebLogic portal server's class of this name: just enough for the APSL adapters to run.
package com.bea.p13n.usermgmt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.bea.p13n.usermgmt.profile.ProfileWrapper;

public class SessionHelper {

    /**
     * The logged-in user's profile: the session attribute named after the ProfileWrapper class
     * ("com.bea.p13n.usermgmt.profile.ProfileWrapper"); null without a session or profile.
     */
    public static ProfileWrapper getProfile(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        return (ProfileWrapper) session.getAttribute(ProfileWrapper.class.getName());
    }
}
