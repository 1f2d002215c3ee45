// Plain stand-in for the request wrapper class of this name that a WebLogic 8.1 portal's request filter puts around the request: just enough for the APSL adapters to run.
package request.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as a WebLogic 8.1 portal with that filter hands it to a portlet page (portal type WEBLOGIC81). */
public class MyRequestWrapper extends HttpServletRequestWrapper {

    public MyRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
