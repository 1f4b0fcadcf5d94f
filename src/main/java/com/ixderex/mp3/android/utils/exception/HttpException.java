/*
 * A checked exception that carries only a message; serialVersionUID is pinned so that serialized
 * forms stay compatible.
 */
package com.ixderex.mp3.android.utils.exception;

/**
 * Thrown when a request ends with a status other than 200.
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(final String message) {
        super(message);
    }
}
