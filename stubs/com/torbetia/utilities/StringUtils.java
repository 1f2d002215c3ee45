// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): string helpers.
package com.torbetia.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class StringUtils {
    private StringUtils() {
    }

    /** The integer in s (surrounding blanks ignored), or def when s is not one. */
    public static int atoi(String s, int def) {
        if (s != null) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return def;
    }

    /** The long in s (surrounding blanks ignored), or def when s is not one. */
    public static long atol(String s, int def) {
        if (s != null) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return def;
    }

    /** True when s is not null and not blank. */
    public static boolean strValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** strValid(s), and s no longer than maxLength characters (no limit when maxLength < 0). */
    public static boolean strValid(String s, int maxLength) {
        return strValid(s) && (maxLength < 0 || s.length() <= maxLength);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** True for "true", "yes", "on", "y" and "1", in any case. */
    public static boolean isTrue(String s) {
        if (s == null) {
            return false;
        }
        String v = s.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on")
                || v.equalsIgnoreCase("y") || v.equals("1");
    }

    /** Index of the first element equal to s, or -1 (also for a null array or s). */
    public static int isStringInStringArray(String[] array, String s, boolean ignoreCase) {
        if (array != null && s != null) {
            for (int i = 0; i < array.length; i++) {
                if (ignoreCase ? s.equalsIgnoreCase(array[i]) : s.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The non-empty pieces of s between occurrences of separator; none for a null s. */
    public static String[] split(String s, String separator) {
        ArrayList<String> parts = new ArrayList<String>();
        if (s != null) {
            int start = 0;
            int end;
            while ((end = s.indexOf(separator, start)) >= 0) {
                if (end > start) {
                    parts.add(s.substring(start, end));
                }
                start = end + separator.length();
            }
            if (start < s.length()) {
                parts.add(s.substring(start));
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** The elements joined with the separator; "" for a null array. */
    public static String combine(String[] parts, String separator) {
        return parts == null ? "" : combine(Arrays.asList(parts), separator);
    }

    /** The elements joined with the separator; "" for a null list. */
    public static String combine(ArrayList parts, String separator) {
        return parts == null ? "" : combine((java.util.List) parts, separator);
    }

    private static String combine(java.util.List parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** Every occurrence of find in s replaced by replacement; null stays null. */
    public static String stringReplace(String s, String find, String replacement) {
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        return s.replace(find, replacement == null ? "" : replacement);
    }

    /**
     * s without the characters that would break markup or the tab-separated fields it is
     * stored in: &lt; &gt; " ' and control characters (tab, CR, LF...). Null stays null.
     */
    public static String stripDangerousChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '<' && c != '>' && c != '"' && c != '\'' && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** s made safe inside a quoted JavaScript string: backslash, quotes, CR and LF escaped. */
    public static String javaScriptEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** s with &amp; &lt; &gt; " and ' replaced by XML entities. Null stays null. */
    public static String XMLEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** s with '0's put in front until it is width characters long. */
    public static String padWithZeros(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** A sorted copy of the array, ignoring case. */
    public static String[] quickSort(String[] array) {
        String[] sorted = array.clone();
        Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        return sorted;
    }

    /** Sorts a Vector of Strings in place, ignoring case. */
    public static void quickSort(Vector strings) {
        Collections.sort((Vector<String>) strings, String.CASE_INSENSITIVE_ORDER);
    }

    public static String[] vectorToStringArray(Vector strings) {
        return (String[]) strings.toArray(new String[strings.size()]);
    }

    /** path with File.separator added unless it already ends with '/' or '\'; null or blank stays as is. */
    public static String ensureSeparatorAtEnd(String path) {
        if (!strValid(path) || path.endsWith("/") || path.endsWith("\\")) {
            return path;
        }
        return path + File.separator;
    }
}
