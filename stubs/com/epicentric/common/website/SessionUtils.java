// Plain stand-in for the Epicentric/Vignette portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.common.website;

import javax.servlet.http.HttpSession;

import com.epicentric.user.User;

public class SessionUtils {

    /** The user logged in to this session: the session attribute "com.epicentric.user.User", or null. */
    public static User getCurrentUser(HttpSession session) {
        return (User) session.getAttribute(User.class.getName());
    }
}
