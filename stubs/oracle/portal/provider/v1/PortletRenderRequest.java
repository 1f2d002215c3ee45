// Plain stand-in for the Oracle portal provider API (v1) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v1;

/**
 * One portlet rendering, found in request attribute "oracle.portal.PortletRenderRequest": the
 * portlet instance's reference (which namespaces its parameters), the portlet, session and user.
 */
public class PortletRenderRequest {
    private final String portletReference;
    private final Object portlet;
    private final ProviderSession session;
    private final ProviderUser user;

    public PortletRenderRequest(String portletReference, Object portlet, ProviderSession session, ProviderUser user) {
        this.portletReference = portletReference;
        this.portlet = portlet;
        this.session = session;
        this.user = user;
    }

    public String getPortletReference() {
        return portletReference;
    }

    public Object getPortlet() {
        return portlet;
    }

    public ProviderSession getSession() {
        return session;
    }

    public ProviderUser getUser() {
        return user;
    }
}
