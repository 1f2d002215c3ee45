// Replacement for the maker's ACI client library (written for this project): a user-server user.
package com.torbetia.aci.businessobjects;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
    private String username;
    private String password;
    private String email;
    private String securityInfo;
    private List<Role> roles;
    private Map<String, String> userFields = new LinkedHashMap<String, String>();

    public User(String username) {
        this.username = username;
    }

    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getSecurityInfo() { return securityInfo; }
    public void setSecurityInfo(String securityInfo) { this.securityInfo = securityInfo; }
    /** Null when the roles were never read. */
    public List<Role> getRoles() { return roles; }
    public void setRoles(List<Role> roles) { this.roles = roles; }
    public Map<String, String> getUserFields() { return userFields; }

    public void setUserField(String name, String value) {
        userFields.put(name, value);
    }

    /** Users are the same when their names are. */
    public boolean equals(Object o) {
        return (o instanceof User) && username.equals(((User) o).username);
    }

    public int hashCode() {
        return username.hashCode();
    }
}
