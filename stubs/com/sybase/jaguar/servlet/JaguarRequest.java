// Plain stand-in for the Sybase (Jaguar) server's request class of this name: just enough for the APSL adapters to run.
package com.sybase.jaguar.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the Sybase portal's server hands it to a page (portal type SYBASE). */
public class JaguarRequest extends HttpServletRequestWrapper {

    public JaguarRequest(HttpServletRequest request) {
        super(request);
    }
}
