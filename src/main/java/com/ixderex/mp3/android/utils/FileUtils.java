/*
 * Helpers for song files on disk: cleaning a name so it can be used as a file name, deleting files
 * by suffix, checking where a path lies and whether there is enough free space, and copying
 * streams or files. copy owns both streams that it gets and always closes them, and copyfile
 * relies on this for the streams it opens.
 */
package com.ixderex.mp3.android.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for song files.
 */
public class FileUtils {

    /**
     * Removes the characters a file name cannot hold: \ / : * ? " < > | and control characters.
     */
    public static String filterFileName(String name) {
        if (name == null) {
            return null;
        }
        // The class covers backslash, slash, colon, star, question mark, quote, angle brackets,
        // pipe and \p{Cntrl} (ASCII 0–31 and 127). For example, "AC/DC: Live?" becomes "ACDC
        // Live", and a name made only of such characters comes out empty.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }

    /**
     * Deletes the files in dir whose names end with suffix.
     */
    public static void clearFiles(String dir, String suffix) {
        // listFiles gives null when dir does not exist, is not a directory or cannot be read, and
        // the method then does nothing.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files directly inside dir are checked, so subfolders are never entered.
            // endsWith is case-sensitive, so ".TMP" does not match ".tmp".
            if (file.isFile() && file.getName().endsWith(suffix)) {
                // The result of delete is ignored, so a file that cannot be removed stays without
                // any notice.
                file.delete();
            }
        }
    }

    /**
     * True when path lies on the external storage.
     */
    public static boolean checkPathInSDcard(String path) {
        // This is a plain prefix test on the text, and path must not be null.
        return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * True when the external storage has at least size bytes free.
     */
    public static boolean checkSDCardHasEnoughSpace(long size) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are longs, so the product does not overflow; for example, 1000 free blocks
        // of 4096 bytes give 4,096,000 bytes, which is enough for a size of 4,000,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= size;
    }

    public static void copyfile(File src, File dst) throws IOException {
        // An existing dst is truncated and overwritten.
        copy(new FileInputStream(src), new FileOutputStream(dst));
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop, and the data moves
            // in chunks of up to 8192 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing out first flushes its last bytes. Both streams are closed whether the copy
            // finished or threw.
            out.close();
            in.close();
        }
    }
}
