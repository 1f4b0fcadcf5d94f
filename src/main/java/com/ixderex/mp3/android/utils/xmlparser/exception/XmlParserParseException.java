/*
 * A subtype of XmlParserException that carries only a message, so a handler for the parent also
 * receives it unless it is caught first.
 */
package com.ixderex.mp3.android.utils.xmlparser.exception;

/**
 * Thrown when the content of a reply cannot be read.
 */
public class XmlParserParseException extends XmlParserException {
    private static final long serialVersionUID = 1L;

    public XmlParserParseException(final String message) {
        super(message);
    }
}
