/*
 * Delegates the connectivity check to LogUtils.isNetworkAvailable, passing the context straight
 * through.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;

/**
 * Network state checks.
 */
public class NetworkHelpers {

    /**
     * True if any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return LogUtils.isNetworkAvailable(context);
    }
}
