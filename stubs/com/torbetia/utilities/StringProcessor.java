// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): string transformation callback.
package com.torbetia.utilities;

/** Turns one string into another. */
public interface StringProcessor {
    String process(String s);
}
