// Plain stand-in for the WebLogic server's request class of this name: just enough for the APSL adapters to run.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as WebLogic hands it to a page (portal type WEBLOGIC): wraps the container's request. */
public class ServletRequestImpl extends HttpServletRequestWrapper {

    public ServletRequestImpl(HttpServletRequest request) {
        super(request);
    }
}
