// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): browser facts kept in the session.
package com.torbetia.utilities;

/** Read from the session attribute "BrowserSniffer"; the pages that create it are not part of this code base. */
public class BrowserSniffer {
    private float mozillaCompatibility;

    /** The "Mozilla/x.y" version the browser claims, 0 when unknown. */
    public float getMozillaCompatibility() {
        return mozillaCompatibility;
    }
}
