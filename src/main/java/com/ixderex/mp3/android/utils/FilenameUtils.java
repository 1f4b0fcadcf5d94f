/*
 * Extension lookup that ignores dots in folder names.
 */
package com.ixderex.mp3.android.utils;

/**
 * File name helpers.
 */
public class FilenameUtils {

    /**
     * The text after the last '.' of the name, e.g. ".../a.jpg" gives "jpg"; "" when the name has
     * no extension.
     */
    public static String getExtension(String filename) {
        // For example, "dir.v2/file" has its last dot at 3 and a separator at 6, so it gives "",
        // and "a." also gives "". A null filename throws.
        int dot = filename.lastIndexOf('.');
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        if (dot < 0 || sep > dot) {
            return "";
        }
        return filename.substring(dot + 1);
    }
}
