// Plain stand-in for the Sybase portal's (on WebLogic) request class of this name: just enough for the APSL adapters to run.
package com.onepage.fw.uwp.shared.uwp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the Sybase portal running on WebLogic hands it to a page (portal type SYBASE). */
public class UWPRequestWrapper extends HttpServletRequestWrapper {

    public UWPRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
