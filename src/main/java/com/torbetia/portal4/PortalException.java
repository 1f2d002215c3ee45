package com.torbetia.portal4;

/**
 * This is a simple class to allow other classes in this package to throw
 * suitable exceptions.
 */
public class PortalException
        extends Exception {

    /**
     * Both constructors only pass through to Exception; no extra state is kept.
     */
    public PortalException() {
        super();
    }

    public PortalException(String message) {
        super(message);
    }
}
