/*
 * Wraps android.util.Log so all log output can be switched on or off through one static flag; each
 * level has an overload that takes a tag and one that falls back to the fixed tag "LogUtil".
 */
package com.baidu.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * This utility makes it easier to enable and disable log output as a group.
 */
public class LogUtil {

    public static final String TAG = "LogUtil";
    
    /**
     * Shared by every caller in the process and on by default, so output appears until
     * setDebugMode(false) is called.
     */
    private static boolean DEBUG_MODE = true;
    
    public static void setDebugMode(boolean enable) {
        DEBUG_MODE = enable;
    }
    
    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }
    
    public static void d(String tag, String msg) {
        // Drops the call when logging is off or the message is null or empty; the same check
        // guards every level below.
        if (DEBUG_MODE && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
    
    public static void d(String msg) {
        d(TAG, msg);
    }
    
    public static void w(String tag, String msg) {
        if (DEBUG_MODE && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }
    
    public static void w(String msg) {
        w(TAG, msg);
    }
    
    public static void e(String tag, String msg) {
        if (DEBUG_MODE && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }
    
    public static void e(String msg) {
        e(TAG, msg);
    }
    
    public static void i(String tag, String msg) {
        if (DEBUG_MODE && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }
    
    public static void i(String msg) {
        i(TAG, msg);
    }
    
    public static void v(String tag, String msg) {
        if (DEBUG_MODE && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }
    
    public static void v(String msg) {
        v(TAG, msg);
    }
    
}
