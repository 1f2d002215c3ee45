// Plain stand-in for the WebSphere portal (Jetspeed-style portlet API) interface of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portlet;

/** The settings of a portlet instance (e.g. "CfgFilePath"); a test or portal page implements it. */
public interface PortletSettings {

    /** The setting's value, or null. */
    String getAttribute(String name);
}
