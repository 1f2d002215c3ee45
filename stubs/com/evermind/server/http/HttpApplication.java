// Plain stand-in for the Oracle OC4J server's class of this name: just enough for the APSL adapters to run.
package com.evermind.server.http;

import java.util.Map;

/** A web application (its servlet context) with the init parameters given at construction. */
public class HttpApplication {
    private final Map<String, String> initParameters;

    public HttpApplication(Map<String, String> initParameters) {
        this.initParameters = initParameters;
    }

    public String getInitParameter(String name) {
        return initParameters.get(name);
    }
}
