// Plain stand-in for the Vignette 7 portal server's request class of this name: just enough for the APSL adapters to run.
package com.vignette.portal.website.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the Vignette 7 portal hands it to a portlet page (portal type VIGNETTE7). */
public class DefaultHttpRequestWrapper extends HttpServletRequestWrapper {

    public DefaultHttpRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
