/*
 * A checked exception that carries only a message and is the parent of XmlParserParseException, so
 * one catch covers both.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

/**
 * Thrown when a post ends with a status that gives no content.
 */
public class XmlParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlParserException(final String message) {
        super(message);
    }
}
