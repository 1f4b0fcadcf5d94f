/*
 * A static context holder plus a broadcast trigger, called by ImageUtils when a bitmap allocation
 * fails. setContext must run first, or failures pass without any broadcast.
 */
package com.baidu.utils;

import android.content.Context;
import android.content.Intent;

import com.ixderex.mp3.android.onlinedata.ImageManager;

/**
 * Tells the image cache that memory ran out: handle() broadcasts the action that ImageManager
 * listens for, and ImageManager then trims its memory cache.
 */
public class OutOfMemoryHandler {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Does nothing until a context is set.
     */
    public static void handle() {
        // The field is copied into a local, so the null check and the broadcast see the same
        // context even if setContext runs in between.
        final Context context = sContext;
        if (context != null) {
            context.sendBroadcast(new Intent(ImageManager.ACTION_OOM_OCCURRED));
        }
    }
}
