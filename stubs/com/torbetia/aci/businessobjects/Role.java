// Replacement for the maker's ACI client library (written for this project): a user-server role.
package com.torbetia.aci.businessobjects;

public class Role {
    private String rolename;

    public Role(String rolename) {
        this.rolename = rolename;
    }

    public String getRolename() {
        return rolename;
    }

    /** Roles are the same when their names are (ignoring case). */
    public boolean equals(Object o) {
        return (o instanceof Role) && rolename.equalsIgnoreCase(((Role) o).rolename);
    }

    public int hashCode() {
        return rolename.toLowerCase().hashCode();
    }
}
