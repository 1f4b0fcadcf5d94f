/*
 * Builds the library's folder paths under one root on the external storage and creates each folder
 * on demand. Every getter goes through getPath, so the folders always share the same parent, and
 * calling a getter is enough to make its folder exist. isEmulator is a separate check on the
 * platform's build strings.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The library's folders on the external storage. Each getter creates its folder and returns its
 * path without a trailing separator.
 */
public class EnvironmentUtilities {

    public static final String SYSTEM_SEPARATOR = File.separator;

    /**
     * All of the folders live under "<external storage>/acme/music".
     */
    private static final String ROOT = "acme" + SYSTEM_SEPARATOR + "music";

    private static String getPath(String folder) {
        // For example, getTingLyricPath gives "<external storage>/acme/music/lyric".
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT + SYSTEM_SEPARATOR + folder);
        // This makes missing parent folders too. Its result is not checked, so a folder that
        // already exists and one that could not be made give the same path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTingMusicPath() {
        return getPath("music");
    }

    public static String getTingMusicCachePath() {
        return getPath("cache");
    }

    public static String getTingMusicOnlineCachePath() {
        return getPath("online_cache");
    }

    public static String getTingDownloadPath() {
        return getPath("download");
    }

    public static String getTingLyricPath() {
        return getPath("lyric");
    }

    public static String getImageMusicPath() {
        return getPath("image");
    }

    /**
     * True when running on the emulator.
     */
    public static boolean isEmulator(Context context) {
        // Any one of the three build strings is enough to answer true.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK");
    }
}
