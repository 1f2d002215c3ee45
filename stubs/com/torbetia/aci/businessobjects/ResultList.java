// Replacement for the maker's ACI client library (written for this project): the documents and metadata of a query reply.
package com.torbetia.aci.businessobjects;

import com.torbetia.aci.AciResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResultList {
    private ArrayList documents;
    private int totalHits;
    private ArrayList querySummary;
    private Map<String, AciResponse> metaData;

    /** A list of documents alone: total hits is their number, no summary, no metadata. */
    public ResultList(ArrayList documents) {
        this(documents, documents.size(), new ArrayList(), new HashMap<String, AciResponse>());
    }

    /**
     * @param querySummary the query summary terms (String)
     * @param metaData the reply's non-hit elements by name (e.g. "autn:qs")
     */
    public ResultList(ArrayList documents, int totalHits, ArrayList querySummary, Map<String, AciResponse> metaData) {
        this.documents = documents;
        this.totalHits = totalHits;
        this.querySummary = querySummary;
        this.metaData = metaData;
    }

    public ArrayList getDocuments() { return documents; }
    public void setDocuments(ArrayList documents) { this.documents = documents; }
    public int getTotalHits() { return totalHits; }
    public ArrayList getQuerySummary() { return querySummary; }

    /** The reply element of that name, or null when the reply had none. */
    public AciResponse getMetaDataField(String name) {
        return metaData.get(name);
    }

    public Iterator iterator() {
        return documents.iterator();
    }
}
