// Replacement for the maker's ACI client library (written for this project): one name=value parameter of an action.
package com.torbetia.aci;

public class ActionParameter {
    private String name;
    private String value;

    public ActionParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ActionParameter(String name, boolean value) {
        this(name, String.valueOf(value));
    }

    public ActionParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Parameters are the same when their names are, whatever their values. */
    public boolean equals(Object o) {
        return (o instanceof ActionParameter) && name.equalsIgnoreCase(((ActionParameter) o).name);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }
}
