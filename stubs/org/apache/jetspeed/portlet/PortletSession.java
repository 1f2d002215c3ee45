// Plain stand-in for the WebSphere portal (Jetspeed-style portlet API) interface of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

/** A portlet's session: the HTTP session seen through the portlet API. */
public interface PortletSession extends HttpSession {
}
