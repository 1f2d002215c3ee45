// Stand-in for the maker's com.torbetia.config library (replacement written for this project): INI files.
package com.torbetia.config;

import com.torbetia.utilities.StringUtils;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file: "[Section]" headers, "key=value" lines and ";" comment lines (comments are not
 * kept on write). Section and key look-ups ignore case; names keep their spelling on write.
 * A section that appears twice is merged, later values winning.
 */
public class ConfigFile {
    private static final String DEFAULT_ENCODING = "UTF-8";

    private String filename;
    private String encoding = DEFAULT_ENCODING;
    // lower-cased section name -> section, in file order
    private final Map<String, ConfigSection> sections = new LinkedHashMap<String, ConfigSection>();

    public ConfigFile() {
    }

    public ConfigFile(String filename) throws FileNotFoundException {
        try {
            read(filename, DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the contents with those of the file, read with the given encoding. */
    public void read(String filename, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
        FileInputStream stream = new FileInputStream(filename);
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(stream, encoding));
        } catch (UnsupportedEncodingException e) {
            closeQuietly(stream);
            throw e;
        }
        this.filename = filename;
        this.encoding = encoding;
        sections.clear();
        try {
            try {
                ConfigSection current = null;
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith(";")) {
                        continue;
                    }
                    if (line.startsWith("[") && line.endsWith("]")) {
                        String name = line.substring(1, line.length() - 1).trim();
                        current = sections.get(ConfigSection.lower(name));
                        if (current == null) {
                            current = new ConfigSection(name);
                            setSection(current);
                        }
                    } else if (current != null && line.indexOf('=') > 0) {
                        int eq = line.indexOf('=');
                        current.setString(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getFilename() {
        return filename;
    }

    /** The section's name as written in the file, or the name itself when there is no such section. */
    public String getOriginalName(String name) {
        ConfigSection section = sections.get(ConfigSection.lower(name));
        return section == null ? name : section.getName();
    }

    /** Section names as written, in file order; an empty array when there are none. */
    public String[] getSectionNames() {
        String[] names = new String[sections.size()];
        int i = 0;
        for (ConfigSection section : sections.values()) {
            names[i++] = section.getName();
        }
        return names;
    }

    /** The value, or null when the section or key is absent. */
    public String readString(String section, String key) {
        return readString(section, key, null);
    }

    public String readString(String section, String key, String defaultValue) {
        ConfigSection s = sections.get(ConfigSection.lower(section));
        return s == null ? defaultValue : s.readString(key, defaultValue);
    }

    public int readInt(String section, String key, int defaultValue) {
        return StringUtils.atoi(readString(section, key), defaultValue);
    }

    /** A copy of the section (changes to it need setSection), or null when absent. */
    public ConfigSection readSection(String name) {
        ConfigSection section = sections.get(ConfigSection.lower(name));
        if (section == null) {
            return null;
        }
        ConfigSection copy = new ConfigSection(section.getName());
        String[] keys = section.getKeyNames();
        for (int i = 0; i < keys.length; i++) {
            copy.setString(keys[i], section.readString(keys[i], null));
        }
        return copy;
    }

    /** Adds the section, replacing any section of the same name. */
    public void setSection(ConfigSection section) {
        sections.put(ConfigSection.lower(section.getName()), section);
    }

    /** Sets a value, creating the section when needed. */
    public void setString(String section, String key, String value) {
        ConfigSection s = sections.get(ConfigSection.lower(section));
        if (s == null) {
            s = new ConfigSection(section);
            setSection(s);
        }
        s.setString(key, value);
    }

    /** Removes a whole section. */
    public void delete(String section) {
        sections.remove(ConfigSection.lower(section));
    }

    /** Saves to the file this was read from; throws UncheckedIOException on failure. */
    public void write() {
        try {
            save(filename, false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves to the given file, after its current contents when append is true. 0 = success. */
    public int writeTo(String filename, boolean append) {
        try {
            save(filename, append);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }

    private void save(String file, boolean append) throws IOException {
        if (file == null) {
            throw new FileNotFoundException("No file name");
        }
        boolean separate = append && new File(file).length() > 0;
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), encoding));
        try {
            for (ConfigSection section : sections.values()) {
                if (separate) {
                    out.newLine();
                }
                separate = true;
                out.write("[" + section.getName() + "]");
                out.newLine();
                String[] keys = section.getKeyNames();
                for (int i = 0; i < keys.length; i++) {
                    String value = section.readString(keys[i], null);
                    out.write(keys[i] + "=" + (value == null ? "" : value));
                    out.newLine();
                }
            }
        } finally {
            out.close();
        }
    }
}
