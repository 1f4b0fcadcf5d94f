/*
 * Null-aware string helpers: an emptiness test, a replace that passes null through, an MD5 hex
 * digest and a URL encoder that writes spaces as %20. The checked charset and algorithm exceptions
 * are rethrown as IllegalStateException, because every Java platform must provide UTF-8 and MD5.
 */
package com.ixderex.mp3.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers shared by the whole library.
 */
public class StringUtils {

    /**
     * True for null or "". Whitespace is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Replaces every occurrence of search by repl; a null text gives null.
     */
    public static String replace(String text, String search, String repl) {
        if (text == null) {
            return null;
        }
        // String.replace swaps every literal match without using a regex, so replace("a.b.c", ".",
        // "-") gives "a-b-c". A null search or repl throws.
        return text.replace(search, repl);
    }

    /**
     * The MD5 digest of the UTF-8 bytes of str, as 32 lowercase hex digits.
     */
    public static String md5s(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null str throws here, and nothing catches it.
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 (-1 becomes 255, which becomes "ff"),
                // and %02x keeps the leading zero (10 becomes "0a"), so the 16 digest bytes always
                // give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UTF-8 URL encoding, with spaces as "%20".
     */
    public static String urlEncode(String str) {
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so replacing "+"
            // afterwards touches only spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
