// Replacement for the maker's ACI client library (written for this project): what the licence allows (nothing is recorded).
package com.torbetia.aci.businessobjects;

public class LicensedFunctionality {
    public String toString() {
        return "LicensedFunctionality: no licensed functions recorded";
    }
}
