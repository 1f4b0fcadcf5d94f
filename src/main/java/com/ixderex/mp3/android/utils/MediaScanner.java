/*
 * Wraps MediaScannerConnection.scanFile for one file at a time and forwards its completion to a
 * single replaceable listener. The scan runs on its own, and the result comes back later through
 * the anonymous callback, which looks up whichever listener is set at that moment.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to scan one file and tells the listener when it is done.
 */
public class MediaScanner {

    public interface MediaScannerListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final Context mContext;

    /**
     * This may be null, and it may change at any time: the listener that is in place when a scan
     * finishes is called, not the one that was set when the scan started.
     */
    private MediaScannerListener mListener;

    public MediaScanner(Context context) {
        mContext = context;
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    /**
     * Starts the scan and returns; the listener is called later with the same path.
     */
    public void scanFile(final String path, String mimeType) {
        // Each array holds one entry. MediaScannerConnection accepts a null mimeType and then
        // infers the type from the file's extension.
        MediaScannerConnection.scanFile(mContext, new String[] {
            path
        }, new String[] {
            mimeType
        }, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                // The listener is read once into a local variable, so a concurrent
                // setMediaScannerListener(null) between the check and the call cannot cause a null
                // dereference.
                MediaScannerListener listener = mListener;
                if (listener != null) {
                    // The path that was requested is passed on, not scannedPath, so callers can
                    // match the callback against their own string.
                    listener.onScanCompleted(path, uri);
                }
            }
        });
    }
}
