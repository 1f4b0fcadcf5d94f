/*
 * Two static helpers: one makes sure a folder path exists, and the other stores a stream in the
 * app's private files and returns where the file landed.
 */
package com.baidu.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the image cache and the debug logs.
 */
public class FileUtils {

    /**
     * Creates the folder dir and its parents when missing.
     */
    public static void checkDir(String dir) {
        if (dir != null) {
            // When the folder already exists, nothing changes.
            new File(dir).mkdirs();
        }
    }

    /**
     * Writes the stream to the app-private file name and closes the stream; returns the file's
     * path, or null for a null stream.
     */
    public static String writeToFile(Context context, InputStream is, String name) throws IOException {
        if (is == null) {
            return null;
        }
        // MODE_PRIVATE replaces any file of the same name rather than appending to it.
        com.ixderex.mp3.android.utils.FileUtils.copy(is, context.openFileOutput(name, Context.MODE_PRIVATE));
        return context.getFileStreamPath(name).getAbsolutePath();
    }
}
