// Plain stand-in for the Epicentric/Vignette portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.portalbeans;

import java.util.Map;

/** One portlet (component) on a portal page: its id, the page's base URL and its properties. */
public class PortalBean {
    private final int id;
    private final String baseURL;
    private final Map<String, String> properties;

    public PortalBean(int id, String baseURL, Map<String, String> properties) {
        this.id = id;
        this.baseURL = baseURL;
        this.properties = properties;
    }

    /** The URL of the portal view of that name: the base URL + "/" + view name. */
    public String getBaseViewURL(String viewName) {
        return baseURL + "/" + viewName;
    }

    public int getID() {
        return id;
    }

    /** The value of a property set on this component instance, or null. */
    public String getProperty(String name) {
        return properties.get(name);
    }
}
