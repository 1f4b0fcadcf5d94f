/*
 * A checked exception that pairs its message with an int code. The code is set once in the
 * constructor, and getErrorCode returns it unchanged.
 */
package com.ixderex.mp3.android.audiofp;

/**
 * Thrown by searchSongInfo for local problems: code 1 for a missing or unreadable file, 255 when
 * no fingerprint comes back.
 */
public class AudioFPException extends Exception {
    private static final long serialVersionUID = 1L;

    private int errorCode;

    public AudioFPException(int code, String msg) {
        super(msg);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
