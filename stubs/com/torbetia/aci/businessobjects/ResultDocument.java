// Replacement for the maker's ACI client library (written for this project): one hit of a query reply.
package com.torbetia.aci.businessobjects;

import java.util.HashMap;
import java.util.Map;

public class ResultDocument {
    private String docID;
    private String referenceEncoding;
    private Map<String, String> autnFields = new HashMap<String, String>();

    public String getDocID() { return docID; }
    public void setDocID(String docID) { this.docID = docID; }
    public String getReferenceEncoding() { return referenceEncoding; }
    public void setReferenceEncoding(String referenceEncoding) { this.referenceEncoding = referenceEncoding; }

    /** The hit's autn:reference. */
    public String getDocReference() {
        return getAutnFieldValue("autn:reference");
    }

    /** The hit's autn:title. */
    public String getTitle() {
        return getAutnFieldValue("autn:title");
    }

    /** The value of one of the hit's autn:* elements (e.g. "autn:cluster"), or null. */
    public String getAutnFieldValue(String name) {
        return autnFields.get(name);
    }

    public String getAutnFieldValue(String name, String defaultValue) {
        String value = autnFields.get(name);
        return value != null ? value : defaultValue;
    }

    public void setAutnFieldValue(String name, String value) {
        autnFields.put(name, value);
    }

    /**
     * The same document when the doc IDs are (the references when there is no ID): the clustering
     * and query-expansion trees compare hits of different queries with contains/removeAll.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ResultDocument)) {
            return false;
        }
        ResultDocument other = (ResultDocument) o;
        return docID != null ? docID.equals(other.docID)
            : other.docID == null && getDocReference() != null && getDocReference().equals(other.getDocReference());
    }

    public int hashCode() {
        return docID != null ? docID.hashCode() : (getDocReference() != null ? getDocReference().hashCode() : 0);
    }
}
