// Replacement for the maker's ACI client library (written for this project): reads the values of a field.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import java.util.ArrayList;
import java.util.List;

public class ParametricRetrievalFunctionality extends AciCaller {
    /** @param queryDetails the query server */
    public ParametricRetrievalFunctionality(AciConnectionDetails queryDetails) {
        super(queryDetails);
    }

    /**
     * Sends GetQueryTagValues for the field, with document counts, restricted by the query
     * parameters; returns ParametricFieldValues in reply order.
     */
    public List getQueryParametricFieldValuesWithCount(String fieldName, ArrayList queryParams) throws SecurityInfoExpiredException, AciException {
        AciResponse data = send("GetQueryTagValues", queryParams,
            new ActionParameter("FieldName", fieldName), new ActionParameter("DocumentCount", true));
        List values = new ArrayList();
        for (AciResponse v = data.findFirstEnclosedOccurrence("autn:value"); v != null; v = v.next("autn:value")) {
            values.add(new ParametricFieldValue(v.getValue(), Integer.parseInt(v.getAttribute("count"))));
        }
        return values;
    }
}
