// Plain stand-in for the Epicentric portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The portal's view of a page request: attributes and parameters come from the wrapped request. */
public class FilteredHttpServletRequest extends HttpServletRequestWrapper {

    public FilteredHttpServletRequest(HttpServletRequest request) {
        super(request);
    }
}
