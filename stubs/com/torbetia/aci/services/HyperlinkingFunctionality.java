// Replacement for the maker's ACI client library (written for this project): finds documents like given ones.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import java.util.ArrayList;

public class HyperlinkingFunctionality extends AciCaller {
    HyperlinkingFunctionality(AciConnectionDetails queryDetails) {
        super(queryDetails);
    }

    /**
     * Sends Suggest with ID = the ids of suggestDocs (ResultDocuments or document ids), plus the
     * query parameters.
     */
    public ResultList doSuggest(ArrayList suggestDocs, ArrayList queryParams) throws SecurityInfoExpiredException, AciException {
        if (suggestDocs == null) {
            throw new AciException("No documents to suggest from");
        }
        StringBuilder ids = new StringBuilder();
        for (Object doc : suggestDocs) {
            ids.append(ids.length() > 0 ? "," : "").append(doc instanceof ResultDocument ? ((ResultDocument) doc).getDocID() : doc);
        }
        return toResultList(send("Suggest", queryParams, new ActionParameter("ID", ids.toString())));
    }
}
