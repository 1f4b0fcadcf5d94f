/*
 * A checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.ixderex.mp3.android.utils.exception;

/**
 * Thrown by the json parsers when a reply cannot be parsed.
 */
public class ParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParserException() {
        super();
    }

    public ParserException(final String message) {
        super(message);
    }
}
