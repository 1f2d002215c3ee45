// Plain stand-in for the Epicentric/Vignette portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.user;

import com.epicentric.entity.PropertyNotFoundException;

/** A portal user; its only property is "logon", the logon name given at construction. */
public class User {
    private final String logon;

    /** A null logon makes a user without the "logon" property. */
    public User(String logon) {
        this.logon = logon;
    }

    /** The named property; throws PropertyNotFoundException when the user has no such property. */
    public Object getProperty(String name) {
        if ("logon".equals(name) && logon != null) {
            return logon;
        }
        throw new PropertyNotFoundException(name);
    }
}
