// Stand-in for the maker's com.torbetia.config library (replacement written for this project): one INI section.
package com.torbetia.config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * A named group of key=value entries. Keys are looked up case-insensitively and keep the
 * spelling they were first written with.
 */
public class ConfigSection {
    private final String name;
    // lower-cased key -> { key as written, value }, in insertion order
    private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

    public ConfigSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String readString(String key, String defaultValue) {
        String[] entry = entries.get(lower(key));
        return entry == null ? defaultValue : entry[1];
    }

    public void setString(String key, String value) {
        String[] entry = entries.get(lower(key));
        if (entry == null) {
            entries.put(lower(key), new String[] {key, value});
        } else {
            entry[1] = value;
        }
    }

    public void delete(String key) {
        entries.remove(lower(key));
    }

    /** Keys as written, in file order; an empty array when there are none. */
    public String[] getKeyNames() {
        String[] names = new String[entries.size()];
        int i = 0;
        for (String[] entry : entries.values()) {
            names[i++] = entry[0];
        }
        return names;
    }

    public Vector getKeyNamesVector() {
        return new Vector(Arrays.asList(getKeyNames()));
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
