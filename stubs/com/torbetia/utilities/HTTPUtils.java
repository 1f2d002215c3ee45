// Stand-in for the maker's com.torbetia.utilities library (replacement written for this project): URL encoding helpers.
package com.torbetia.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HTTPUtils {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private HTTPUtils() {
    }

    /**
     * Form-encodes s using the charset (UTF-8 when none is given).
     * An unknown charset throws IllegalArgumentException.
     */
    public static String URLEncode(String s, String charset) {
        try {
            return URLEncoder.encode(s, charsetOrDefault(charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported charset: " + charset, e);
        }
    }

    public static String URLDecode(String s, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, charsetOrDefault(charset));
    }

    private static String charsetOrDefault(String charset) {
        return charset == null || charset.trim().length() == 0 ? DEFAULT_CHARSET : charset;
    }
}
