/*
 * A read-only view of the download and scan settings, kept in the private SharedPreferences file
 * named by MusicUtils.SHAREP_TING_MP3. getPreferences builds a new wrapper on each call, and since
 * the platform keeps one SharedPreferences object per file name, every wrapper reads the same
 * values. Nothing here writes these keys.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The user's download and scan settings, kept in the library's preference file.
 */
public class PreferencesController {

    /**
     * Changing any of these key strings makes values that were already saved unreachable.
     */
    private static final String DOWNLOAD_DIRECTORY = "download_directory";
    private static final String FILTER_SIZE = "filter_size";
    private static final String FILTER_PATHS = "filter_paths";

    private final SharedPreferences mPreferences;

    private PreferencesController(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mPreferences = context.getSharedPreferences(MusicUtils.SHAREP_TING_MP3, Context.MODE_PRIVATE);
    }

    public static PreferencesController getPreferences(Context context) {
        return new PreferencesController(context);
    }

    /**
     * The chosen download folder, or null when none was chosen.
     */
    public String getDownloadDirectory() {
        return mPreferences.getString(DOWNLOAD_DIRECTORY, null);
    }

    /**
     * The smallest file size, in KiB, that the scan keeps.
     */
    public int getFilterSize() {
        // This gives 0 when the value is unset, so by default no file is too small to keep.
        return mPreferences.getInt(FILTER_SIZE, 0);
    }

    /**
     * The folders that the scan leaves out.
     */
    public ArrayList<String> getFilterPaths() {
        // The set that getStringSet returns must not be modified, so it is copied into a new list
        // that the caller may change freely; the list has no defined order. An unset value gives
        // an empty list, never null.
        return new ArrayList<String>(mPreferences.getStringSet(FILTER_PATHS, Collections.<String>emptySet()));
    }
}
