// Plain stand-in for the WebLogic 8.1 portal server's request class of this name: just enough for the APSL adapters to run.
package com.bea.netuix.servlets.controls.content;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the WebLogic 8.1 portal hands it to a portlet page (portal type WEBLOGIC81). */
public class HttpServletRequestImpl extends HttpServletRequestWrapper {

    public HttpServletRequestImpl(HttpServletRequest request) {
        super(request);
    }
}
