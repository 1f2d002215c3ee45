// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): a name and a value.
package com.torbetia.utilities;

public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
