// Stand-in for the maker's com.torbetia.encryption library (replacement written for this project): block-TEA settings, only carried.
package com.torbetia.encryption;

/** Encoding and the four 32-bit TEA keys. No encryption is done with them. */
public class BTEAEncryptionDetails extends EncryptionDetails {
    private String encoding;
    private long[] keys = new long[4];

    public BTEAEncryptionDetails() {
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setEncryptionKeys(long key0, long key1, long key2, long key3) {
        keys = new long[] {key0, key1, key2, key3};
    }
}
