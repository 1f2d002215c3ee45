// Plain stand-in for the WebSphere portal (Jetspeed-style portlet API) interface of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

/** A portlet's request; it is also the servlet request (see portletcontainer.PortletRequestImpl). */
public interface PortletRequest extends HttpServletRequest {

    PortletSettings getPortletSettings();

    PortletSession getSession();

    User getUser();
}
