package com.ixderex.mp3.android.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;

import java.io.File;
import java.util.Random;

/**
 * DownloadUtils - Provides utilities for the download service
 */
class DownloadUtils {

    ///////////////////////////////////////////////////////////////////////////
    // Utils for response code
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns whether the status is an informational status
     *
     * @param status
     * @return whether the status is an informational status
     */
    public static boolean isInformational(int status) {
        return status >= 100 && status < 200;
    }

    /**
     * Returns whether the status is a success
     *
     * @param status
     * @return whether the status is a success
     */
    public static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * Returns whether the status is an error
     *
     * @param status
     * @return whether the status is an error
     */
    public static boolean isError(int status) {
        // Covers both client (4xx) and server (5xx) errors; 3xx is neither success nor error.
        return status >= 400 && status < 600;
    }

    /**
     * Returns whether the status is a final status
     *
     * @param status
     * @return whether the status is a final status
     */
    public static boolean isFinal(int status) {
        // Only 2xx and 4xx/5xx responses end a request; 1xx and 3xx (for example 304) do not count
        // as final.
        return (status >= 200 && status < 300)
                || (status >= 400 && status < 600);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utils for randoms
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Our random number generator - an internal singleton
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    ///////////////////////////////////////////////////////////////////////////
    // Utils for filenames
    ///////////////////////////////////////////////////////////////////////////

    public static final String FILE_SEPARATOR = File.separator;

    public static String downloadPath =
            EnvironmentUtilities.getTingDownloadPath();

    /**
     * Built once when the class loads, from the path read at that moment.
     */
    public static final File downloadDir = new File(downloadPath);

    /**
     * Checks whether there's a network connection available
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean conn = false;

        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            LogUtil.d("DownloadManager", "+++couldn't get connectivity manager");
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Only an active mobile network counts here; an active wifi network falls through to
            // the check below.
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                conn = true;
            }
            if (!conn) {
                NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wifi must be connected; a radio that is switched on but joined to no network
                // gives false.
                conn = wi != null && wi.isConnected();
            }
        }
        LogUtil.d("DownloadManager", "+++network available = " + conn);
        return conn;
    }

    /**
     * Checks whether the wifi is available
     *
     * @param context
     */
    public static boolean isWifiConnected(Context context) {
        boolean conn = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Unlike isNetworkAvailable, this needs wifi to be the active network, so an active
        // mobile network gives false.
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            conn = true;
        }
        return conn;
    }

    public static void setDownloadPath(String downloadPath) {
        // Changes only the string; downloadDir keeps the path it was created with.
        DownloadUtils.downloadPath = downloadPath;
    }

}
