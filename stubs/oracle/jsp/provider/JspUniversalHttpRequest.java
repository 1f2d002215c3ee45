// Plain stand-in for the Oracle 9i portal server's request class of this name: just enough for the APSL adapters to run.
package oracle.jsp.provider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request a JSP portlet page gets from the Oracle 9i provider (portal type ORACLE9I). */
public class JspUniversalHttpRequest extends HttpServletRequestWrapper {

    public JspUniversalHttpRequest(HttpServletRequest nativeRequest) {
        super(nativeRequest);
    }

    /** The container's own request that this one wraps. */
    public HttpServletRequest getNativeRequest() {
        return (HttpServletRequest) getRequest();
    }
}
