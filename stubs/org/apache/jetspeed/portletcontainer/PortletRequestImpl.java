// Plain stand-in for the WebSphere portal (Jetspeed-style portlet container) request class of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portletcontainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

/**
 * The request a portlet gets (portal type WEBSPHERE): the container's request together with the
 * portlet's settings and user.
 */
public class PortletRequestImpl extends HttpServletRequestWrapper implements PortletRequest {
    private final PortletSettings settings;
    private final User user;

    public PortletRequestImpl(HttpServletRequest request, PortletSettings settings, User user) {
        super(request);
        this.settings = settings;
        this.user = user;
    }

    public PortletSettings getPortletSettings() {
        return settings;
    }

    public User getUser() {
        return user;
    }

    /** The container's session (created if needed) seen as a PortletSession: every call goes to it. */
    public PortletSession getSession() {
        final HttpSession session = super.getSession();
        if (session == null) {
            return null;
        }
        return (PortletSession) Proxy.newProxyInstance(PortletSession.class.getClassLoader(),
            new Class[] { PortletSession.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        return method.invoke(session, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }
}
