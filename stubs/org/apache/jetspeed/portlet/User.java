// Plain stand-in for the WebSphere portal (Jetspeed-style portlet API) class of this name: just enough for the APSL adapters to run.
package org.apache.jetspeed.portlet;

/** The portal user, with the user id given at construction. */
public class User {
    private final String userID;

    public User(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
