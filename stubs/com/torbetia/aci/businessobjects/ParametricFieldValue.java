// Replacement for the maker's ACI client library (written for this project): one value of a field and its document count.
package com.torbetia.aci.businessobjects;

public class ParametricFieldValue {
    private String name;
    private int documentCount;

    public ParametricFieldValue(String name, int documentCount) {
        this.name = name;
        this.documentCount = documentCount;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDocumentCount() { return documentCount; }
}
