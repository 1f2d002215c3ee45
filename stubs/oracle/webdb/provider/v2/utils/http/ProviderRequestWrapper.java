// Plain stand-in for the Oracle 10g portal server's request class of this name: just enough for the APSL adapters to run.
package oracle.webdb.provider.v2.utils.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request a portlet page gets from the Oracle 10g provider (portal type ORACLE10G). */
public class ProviderRequestWrapper extends HttpServletRequestWrapper {

    public ProviderRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
