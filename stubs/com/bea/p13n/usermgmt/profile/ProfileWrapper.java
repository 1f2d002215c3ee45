// Plain stand-in for the WebLogic portal server's interface of this name: just enough for the APSL adapters to run.
package com.bea.p13n.usermgmt.profile;

/** A user's profile; a test or portal page implements it and stores it in the session (see SessionHelper). */
public interface ProfileWrapper {

    /** The value of a property in a property set (e.g. an application's settings), or null. */
    String getPropertyAsString(String propertySet, String propertyName);
}
