// Replacement for the maker's ACI client library (written for this project): a server named by the distribution server.
package com.torbetia.aci.businessobjects;

import com.torbetia.aci.AciConnectionDetails;

public class DiSHChild {
    private AciConnectionDetails connectionDetails;

    public DiSHChild(AciConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public AciConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }
}
