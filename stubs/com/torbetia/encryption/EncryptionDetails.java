// Stand-in for the maker's com.torbetia.encryption library (replacement written for this project): encryption settings carried with a connection; nothing is encrypted.
package com.torbetia.encryption;

/** Settings for encrypted ACI traffic. The ACI server stand-in speaks plain ACI, so they are only carried. */
public abstract class EncryptionDetails {
    private boolean encrypting;

    public void setEncrypting(boolean encrypting) {
        this.encrypting = encrypting;
    }
}
