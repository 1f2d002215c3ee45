// Plain stand-in for the CleverPath portal's (Tomcat 4 connector) request class of this name: just enough for the APSL adapters to run.
package org.apache.coyote.tomcat4;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the CleverPath portal's Tomcat 4 hands it to a portlet page (portal type CLEVERPATH). */
public class CoyoteRequestFacade extends HttpServletRequestWrapper {

    public CoyoteRequestFacade(HttpServletRequest request) {
        super(request);
    }
}
