// Replacement for the maker's ACI client library (written for this project): queries the query server.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import java.util.ArrayList;

public class ConceptRetrievalFunctionality extends AciCaller {
    ConceptRetrievalFunctionality(AciConnectionDetails queryDetails) {
        super(queryDetails);
    }

    /** Sends Query with the given ActionParameters. */
    public ResultList doQuery(ArrayList queryParams) throws SecurityInfoExpiredException, AciException {
        return toResultList(send("Query", queryParams));
    }
}
