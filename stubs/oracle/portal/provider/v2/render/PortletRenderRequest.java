// Plain stand-in for the Oracle portal provider API (v2) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v2.render;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v2.ProviderSession;
import oracle.portal.provider.v2.ProviderUser;

/**
 * One portlet rendering, found in request attribute "oracle.portal.PortletRenderRequest": the
 * portlet instance's reference (which namespaces its parameters), the servlet request it came
 * with (whose attributes it shows, e.g. "oracle.portal.ServletContext"), the session and user.
 */
public class PortletRenderRequest {
    private final String portletReference;
    private final HttpServletRequest request;
    private final ProviderSession session;
    private final ProviderUser user;

    public PortletRenderRequest(String portletReference, HttpServletRequest request, ProviderSession session, ProviderUser user) {
        this.portletReference = portletReference;
        this.request = request;
        this.session = session;
        this.user = user;
    }

    public String getPortletReference() {
        return portletReference;
    }

    public Object getAttribute(String name) {
        return request.getAttribute(name);
    }

    public ProviderSession getSession() {
        return session;
    }

    public ProviderUser getUser() {
        return user;
    }
}
