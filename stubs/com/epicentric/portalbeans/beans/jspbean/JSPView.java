// Plain stand-in for the Vignette portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.portalbeans.beans.jspbean;

import com.epicentric.portalbeans.PortalBean;

/** The JSP view being rendered (request attribute "view") and the portal bean it belongs to. */
public class JSPView {
    private final PortalBean bean;

    public JSPView(PortalBean bean) {
        this.bean = bean;
    }

    public PortalBean getBean() {
        return bean;
    }
}
