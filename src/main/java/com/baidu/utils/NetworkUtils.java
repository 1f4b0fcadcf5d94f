/*
 * Forwards the connectivity check to NetworkHelpers.isNetworkAvailable, so both give one answer
 * for a context.
 */
package com.baidu.utils;

import android.content.Context;

import com.ixderex.mp3.android.utils.NetworkHelpers;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * True if any network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        return NetworkHelpers.isNetworkAvailable(context);
    }
}
