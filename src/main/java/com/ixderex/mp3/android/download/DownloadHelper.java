package com.ixderex.mp3.android.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;

import java.io.File;
import java.util.Random;

/** 
 * Constants and status/network helper functions for the download module.
 */
class DownloadHelper {

    public static final String TAG = "DownloadManager";

    public static final boolean DEBUG = true;

    public static final boolean SUPPORT_NOTIFICATION = false;

    /** Max thread number to run download task */
    public static final int MAX_DOWNLOAD_THREADS = 5;

    public static final String NOTIFICATION_ID = "notify_id";

    public static final String ACTION_OPEN = "com.baidu.mp3.android.provider.download.DOWNLOAD_OPEN";

    public static final String ACTION_LIST = "com.baidu.mp3.android.provider.download.DOWNLOAD_LIST";

    public static final String ACTION_HIDE = "com.baidu.mp3.android.provider.download.DOWNLOAD_HIDE";

    public static final String ACTION_COMPLETE_ITEM_CLICK = "com.ixderex.mp3.android.complete_item_click";
    
    public static final String ACTION_FAIL_ITEM_CLICK = "com.ixderex.mp3.android.fail_item_click";
    
    public static final String ACTION_RUNNING_ITEM_CLICK = "com.ixderex.mp3.android.running_item_click";
    
    /**Continue Download File*/
    public static final String ACTION_DOWNLOAD_CONTINUE = "com.ixderex.mp3.android.DOWNLOAD_CONTINUE";
    
    /**Pause Download File*/
    public static final String ACTION_DOWNLOAD_PAUSE = "com.ixderex.mp3.android.DOWNLOAD_PAUSE";
    
    /**Check all download file*/
    public static final String ACTION_DOWNLOAD_CHECK = "com.ixderex.mp3.android.DOWNLOAD_CHECK";


    /** Notify CompletedList data load finished*/
    public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;

    /**Download data changed*/
    public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;

    /**Notify download thread pause*/
    public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;


    public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;

    public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;

    /**Notify download thread resume*/
    public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;

    /**Notify download thread run*/
    public static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 106;

    /** Download wake-up action. */
    public static final String ACTION_RETRY = "com.baidu.mp3.download.DOWNLOAD_WAKEUP";

    /** file name split sign*/
    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Read once when the class is first loaded. setDirPath later replaces only this string.
     */
    public static String DEFAULT_DL_SUBDIR = EnvironmentUtilities.getTingDownloadPath();

    /**
     * Built from the path in place at class load, so it keeps that path after setDirPath or
     * setSavePath.
     */
    public static final File DOWNLOAD_DIRECTORY = new File(DEFAULT_DL_SUBDIR);

    /** The file postfix of temp*/
    public static final String TEMP_POSTFIX = ".temp";

    public static final String TEMP = "temp";

    public static final String DEFAULT_USER_AGENT = "BaiduMp3DownloadManager";

    /** The max number of downloads */
    public static final int MAX_DOWNLOADS = 20;

    /** Buffer size used when writing downloaded data */
    public static final int BUFFER_SIZE = 4096;

    /** Minimum number of bytes between two progress updates */
    public static final int MIN_PROGRESS_STEP = 4096;

    /** Minimum time (ms) between two progress updates */
    public static final long MIN_PROGRESS_TIME = 1500;

    /** Set the range of retry after value */
    public static final int MIN_RETRY_AFTER = 30; // 30s

    /**
     * 24 * 60 * 60 = 86400 seconds.
     */
    public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // 24h

    /** maximum number of redirects */
    public static final int MAX_REDIRECTS = 5;


    /** random generator seeded with the uptime */
    public static Random sRandom = new Random(SystemClock.uptimeMillis());

    // -------------------------------function------------------------------

    public static boolean isStatusInformational(int status) {
        // Covers 1xx, so 190, 191, 192 and 193 all count as informational.
        return (status >= 100 && status < 200);
    }

    public static boolean isStatusRunning(int status) {
        // Only 192. Paused (193) is not running.
        return status == DownloadManager.STATUS_RUNNING; // status = 192
    }

    public static boolean isStatusSuspended(int status) {

        // 193 and 191 count as suspended; 192 does not.
        return (status == DownloadManager.STATUS_RUNNING_PAUSED // 193
                || status == 191);
    }

    public static boolean isStatusSuccess(int status) {
        // Covers both 200 and 201, so an already existing file counts as success.
        return (status >= 200 && status < 300);
    }

    public static boolean isStatusError(int status) {
        // 4xx and 5xx only. STATUS_SONG_ID_ERR (600) and STATUS_SONG_COPY_ERR (601) fall outside
        // and are not errors here.
        return (status >= 400 && status < 600);
    }

    public static boolean isStatusClientError(int status) {
        return (status >= 400 && status < 500);
    }

    public static boolean isStatusServerError(int status) {
        return (status >= 500 && status < 600);
    }

    public static boolean isStatusCompleted(int status) {
        // Success or error range. For example, 201 and 499 are completed, while 193 and 600 are
        // not.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    // network available return true
    public static boolean isNetworkAvailable(Context context) {
        // True when the active network is mobile. Otherwise Wi-Fi must be connected; a radio that
        // is switched on but joined to no network gives false. If the connectivity manager is
        // null, the result is false and Wi-Fi is not checked.
        boolean available = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            if (DEBUG) {
                LogUtil.d(TAG, "+++couldn't get connectivity manager");
            }
        } else {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                available = true;
            }

            if (!available) {
                NetworkInfo wifiInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                available = wifiInfo != null && wifiInfo.isConnected();
            }
        }

        if (DEBUG) {
            LogUtil.d(TAG, "+++network available = " + available);
        }
        return available;
    }

    /**
     * check whether the network is wifi.
     * 
     * @return true if the net work is wifi, otherwise false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // No active network gives false, as does any type other than Wi-Fi.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
    public static boolean isNetworkRoaming(Context context) {
        // True only when the active network is mobile and telephony reports roaming. A null
        // manager, no network or Wi-Fi all give false.
        ConnectivityManager connManager;
        TelephonyManager tm;

        connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            if (DEBUG) {
                LogUtil.d(TAG, "+++couldn't get connectivity manager");
            }
        } else {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (tm.isNetworkRoaming()) {
                    if (DEBUG) {
                        LogUtil.d(TAG, "+++network is roaming");
                    }
                    return true;
                } else {
                    if (DEBUG) {
                        LogUtil.d(TAG, "+++network is not roaming");
                    }
                }
            } else {
                if (DEBUG) {
                    LogUtil.d(TAG, "+++not using mobile network");
                }
            }
        }
        return false;
    }
    /**set the download file's save path*/
    public static void setDirPath(String path) {
        // Updates only the path string; DOWNLOAD_DIRECTORY is not rebuilt.
        DEFAULT_DL_SUBDIR = path;
    }

}
