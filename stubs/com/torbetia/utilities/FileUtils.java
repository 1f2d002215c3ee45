// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): file path helpers.
package com.torbetia.utilities;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    /** Turns every '/' and '\' into the platform's separator; null stays null. */
    public static String correctSeparators(String path) {
        if (path == null) {
            return null;
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
