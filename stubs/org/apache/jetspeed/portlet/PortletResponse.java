// Plain stand-in for the WebSphere portal (Jetspeed-style portlet API) interface of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portlet;

/** A portlet's response, as far as the adapters use it; a test or portal page implements it. */
public interface PortletResponse {

    /** A URI back to this portlet on its page; callers use its toString(). */
    Object createURI();

    /** The name made unique to this portlet instance on the page. */
    String encodeNamespace(String name);

    /** The URI of a resource given by a path relative to the portlet application. */
    String encodeURI(String path);
}
