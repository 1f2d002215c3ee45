// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): CSV splitting.
package com.torbetia.utilities;

import java.util.ArrayList;

/**
 * Splits text on any of the delimiter characters (default ","). Tokens are trimmed, empty
 * tokens between delimiters are kept, and a double-quoted part may hold delimiters ("" inside
 * quotes is a literal quote). Null or blank text gives no tokens.
 */
public class CSVTokenizer {
    private final ArrayList tokens = new ArrayList();
    private int next;

    public CSVTokenizer(String text) {
        this(text, ",");
    }

    public CSVTokenizer(String text, String delimiters) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        StringBuilder token = new StringBuilder();
        int keep = 0; // length of the token up to its last quoted or non-blank character
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    token.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
                keep = token.length();
            } else if (!quoted && delimiters.indexOf(c) >= 0) {
                tokens.add(token.substring(0, keep));
                token.setLength(0);
                keep = 0;
            } else if (quoted || !Character.isWhitespace(c)) {
                token.append(c);
                keep = token.length();
            } else if (token.length() > 0) {
                token.append(c);
            }
        }
        tokens.add(token.substring(0, keep));
    }

    public boolean hasMoreTokens() {
        return next < tokens.size();
    }

    public String nextToken() {
        return (String) tokens.get(next++);
    }

    /** All the tokens, as a new list of Strings. */
    public ArrayList asList() {
        return new ArrayList(tokens);
    }
}
