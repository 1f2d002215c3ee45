// Replacement for the maker's ACI client library (written for this project): a user-server privilege and the values to give.
package com.torbetia.aci.businessobjects;

import java.util.ArrayList;
import java.util.List;

public class Privilege {
    private String name;
    private boolean singleValue;
    private List<String> values = new ArrayList<String>();

    public Privilege(String name, boolean singleValue) {
        this.name = name;
        this.singleValue = singleValue;
    }

    public String getName() { return name; }
    public boolean isSingleValue() { return singleValue; }
    public List<String> getValues() { return values; }

    public void addValue(String value) {
        values.add(value);
    }

    /** Privileges are the same when their names are (ignoring case). */
    public boolean equals(Object o) {
        return (o instanceof Privilege) && name.equalsIgnoreCase(((Privilege) o).name);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }
}
