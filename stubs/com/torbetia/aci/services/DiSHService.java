// Replacement for the maker's ACI client library (written for this project): asks the distribution server where servers are.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.DiSHChild;
import com.torbetia.aci.businessobjects.LicensedFunctionality;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;

public class DiSHService extends AciCaller {
    public DiSHService(AciConnectionDetails dishDetails) {
        super(dishDetails);
    }

    /** GetChildren for the named child: its host and port, other settings as the DiSH's. */
    public DiSHChild getChild(String name) throws AciException {
        return toChild(name, send("GetChildren", null, new ActionParameter("ChildName", name)));
    }

    /** GetInterface for the named interface: its host and port, other settings as the DiSH's. */
    public DiSHChild getInterface(String name) throws AciException {
        return toChild(name, send("GetInterface", null, new ActionParameter("InterfaceName", name)));
    }

    /** LicenseInfo; a refused licence is an InvalidLicenseFileException. */
    public LicensedFunctionality getLicensedFunctionality() throws InvalidLicenseFileException, AciException {
        send("LicenseInfo", null);
        return new LicensedFunctionality();
    }

    private DiSHChild toChild(String name, AciResponse data) {
        AciConnectionDetails child = new AciConnectionDetails();
        child.setServerName(name);
        child.setHost(data.getTagValue("autn:host"));
        child.setPort(Integer.parseInt(data.getTagValue("autn:port", "-1")));
        child.setProtocol(details.getProtocol());
        child.setTimeout(details.getTimeout());
        child.setRetries(details.getRetries());
        child.setCharacterEncoding(details.getCharacterEncoding());
        return new DiSHChild(child);
    }
}
