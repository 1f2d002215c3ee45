// Plain stand-in for the Oracle 9i Release 2 (OC4J) server's request class of this name: just enough for the APSL adapters to run.
package oracle.security.jazn.oc4j;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request a portlet page gets under Oracle 9i Release 2 (portal type ORACLE9IRELEASE2): the OC4J security layer's wrapper of the container's request. */
public class JAZNServletRequest extends HttpServletRequestWrapper {

    public JAZNServletRequest(HttpServletRequest request) {
        super(request);
    }
}
