// Plain stand-in for the Epicentric/Vignette portal server's exception of this name: just enough for the APSL adapters to run.
package com.epicentric.entity;

/** Thrown when an entity (e.g. a user) has no property of the requested name. */
public class PropertyNotFoundException extends RuntimeException {

    public PropertyNotFoundException(String propertyName) {
        super("Property not found: " + propertyName);
    }
}
