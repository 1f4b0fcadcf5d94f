/*
 * A mutable holder for a reply's error code and description, filled through setters after
 * construction; until they are set, the code is 0 and the description is null.
 */
package com.ixderex.mp3.android.utils.xmlparser.type;

/**
 * Root of every parsed type: carries the error_code and error_msg of a reply.
 */
public class BaseObject {

    private int mErrorCode;

    private String mErrorDescription;

    public BaseObject() {
        super();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorDescription(final String errorDescription) {
        mErrorDescription = errorDescription;
    }
}
