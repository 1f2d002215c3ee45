// Plain stand-in for the Oracle portal provider API (v2) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v2.render.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v2.render.PortletRenderRequest;

/**
 * Names, links and form parts for a portlet rendered by the provider. The render request is read
 * from request attribute "oracle.portal.PortletRenderRequest"; the page is the current request.
 */
public class HttpPortletRendererUtil {

    /** The parameter name scoped to this portlet instance: "reference.name" (name unchanged without a render request). */
    public static String portletParameter(HttpServletRequest request, String name) {
        return prefix(request) + name;
    }

    /** The link resolved against the request's URL, e.g. "img/a.gif" under http://h/app/page.jsp gives http://h/app/img/a.gif. */
    public static String absoluteLink(HttpServletRequest request, String link) {
        try {
            return new URI(request.getRequestURL().toString()).resolve(link).toString();
        } catch (URISyntaxException e) {
            return link;
        } catch (IllegalArgumentException e) {
            return link;
        }
    }

    /** The URL a portlet form posts back to: the page's URL without its query (the link level is not used). */
    public static String htmlFormActionLink(HttpServletRequest request, int level) {
        return request.getRequestURL().toString();
    }

    /**
     * Hidden inputs carrying the page's own request parameters (all but this portlet's scoped
     * ones), one line each, so that a form posted to the action link comes back to the same page.
     */
    public static String htmlFormHiddenFields(HttpServletRequest request, int level) {
        String own = prefix(request);
        StringBuffer fields = new StringBuffer();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (own.length() > 0 && name.startsWith(own)) {
                continue;
            }
            String[] values = request.getParameterValues(name);
            for (int i = 0; i < values.length; i++) {
                fields.append("<input type=\"hidden\" name=\"").append(escape(name))
                    .append("\" value=\"").append(escape(values[i])).append("\">\n");
            }
        }
        return fields.toString();
    }

    private static String prefix(HttpServletRequest request) {
        PortletRenderRequest renderRequest = (PortletRenderRequest) request.getAttribute("oracle.portal.PortletRenderRequest");
        return renderRequest == null ? "" : renderRequest.getPortletReference() + ".";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
