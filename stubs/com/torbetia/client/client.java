// Replacement for the maker's older ACI client library (written for this project): creates aciObjects.
package com.torbetia.client;

public class client {
    public client() {
    }

    /** Creates an empty object: a connection (given "ACIO HOSTNAME" and "ACIO PORT") or a command (given "ACIO COMMAND"). */
    public aciObject aciObjectCreate(int type) {
        return new aciObject(null);
    }
}
