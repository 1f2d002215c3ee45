// Plain stand-in for the CleverPath portal's (Tomcat 3) request class of this name: just enough for the APSL adapters to run.
package org.apache.tomcat.facade;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the CleverPath portal's Tomcat 3 hands it to a portlet page (portal type CLEVERPATH). */
public class HttpServletRequestFacade extends HttpServletRequestWrapper {

    public HttpServletRequestFacade(HttpServletRequest request) {
        super(request);
    }
}
