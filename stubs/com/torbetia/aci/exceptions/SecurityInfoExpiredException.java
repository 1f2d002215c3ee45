// Replacement for the maker's ACI client library (written for this project): an ACI error reply of one kind.
package com.torbetia.aci.exceptions;

public class SecurityInfoExpiredException extends AciException {
    public SecurityInfoExpiredException(String message) {
        super(message);
    }
}
