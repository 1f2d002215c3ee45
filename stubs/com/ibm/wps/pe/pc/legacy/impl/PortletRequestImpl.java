// Plain stand-in for the WebSphere Portal 5.0 server's request class of this name: just enough for the APSL adapters to run.
package com.ibm.wps.pe.pc.legacy.impl;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

/** The request a legacy-API portlet gets under WebSphere Portal 5.0 (portal type WEBSPHERE50). */
public class PortletRequestImpl extends org.apache.jetspeed.portletcontainer.PortletRequestImpl {

    public PortletRequestImpl(HttpServletRequest request, PortletSettings settings, User user) {
        super(request, settings, user);
    }
}
