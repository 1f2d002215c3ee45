// Plain stand-in for the Oracle 9i Release 2 server's request class of this name: just enough for the APSL adapters to run.
package oracle.security.jazn.oc4j;

import javax.servlet.http.HttpServletRequest;

import oracle.jsp.provider.JspUniversalHttpRequest;

/**
 * The request a portlet page gets under Oracle 9i Release 2 (portal type ORACLE9IRELEASE2). It is
 * a JspUniversalHttpRequest because that is the type the portal type casts it to.
 */
public class JAZNServletRequest extends JspUniversalHttpRequest {

    public JAZNServletRequest(HttpServletRequest nativeRequest) {
        super(nativeRequest);
    }
}
