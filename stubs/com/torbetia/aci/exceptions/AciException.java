// Replacement for the maker's ACI client library (written for this project): an ACI call that failed.
package com.torbetia.aci.exceptions;

public class AciException extends Exception {
    public AciException(String message) {
        super(message);
    }
}
