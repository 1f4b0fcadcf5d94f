/*
 * A checked exception that carries only a message; it sits outside the XmlParserException family,
 * so it needs its own catch.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

/**
 * Thrown when the server answers 401.
 */
public class AuthorizationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthorizationException(final String message) {
        super(message);
    }
}
