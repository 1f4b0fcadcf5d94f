/*
 * Defines a checked exception for OAuth error responses that keeps the server's error name and
 * maps it to a fixed numeric code. The constructor takes the name and a detail text, and the
 * detail becomes the exception message. The code is worked out once at construction by matching
 * the name against a set of known strings. Any unmatched name gets ERROR_UNKNOWN, so callers can
 * switch on getErrorCode() and still see the raw text through getErrorName().
 */
package com.ixderex.mp3.android.utils.exception;

/**
 * 
 * OAuthException implement
 */
public class OAuthException extends Exception {
    private static final long serialVersionUID = 1L; // 序列化

    /**
     * Fallback for any error name not matched in toErrorCode; 0xFF is 255 in decimal, well clear
     * of the small codes below.
     */
    public static final int ERROR_UNKNOWN = 0xFF; // 未知

    public static final int ERROR_INVALID_REQUEST = 1; // invalid_request

    public static final int ERROR_INVALID_CLIENT = 2; // invalid_client

    public static final int ERROR_INVALID_GRANT = 3; // invalid_grant

    public static final int ERROR_UNAUTH_CLIENT = 4; // unauthorized_client

    public static final int ERROR_UNSUPPORTED_GRANT = 5; // unsupported_grant_type

    public static final int ERROR_INVALID_SCOPE = 6; // invalid_scope

    public static final int ERROR_EXPIRED_TOKEN = 7; // expired_token

    public static final int ERROR_REDIRECT_URI_MISMATCH = 8; // redirect_uri_mismatch

    public static final int ERROR_UNSUPPORTED_RESPONSE = 9; // unsupported_response_type

    /**
     * 0x10 is 16 in decimal, not 10, so the codes jump from 9 to 16 here.
     */
    public static final int ERROR_ACCESS_DENIED = 0x10; // access_denied

    private int errorCode; // 错误码

    private String errorName; // 错误名称

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    /**
     * 
     * @param error
     *            error name
     * @param detail
     *            error detail
     */
    public OAuthException(final String error, final String detail) {
        // The detail text is what getMessage() returns, while the error name is kept separately.
        super(detail);
        errorName = error;
        // The code is derived only from the name, e.g. "invalid_scope" gives 6 and "server_error"
        // gives 0xFF.
        errorCode = toErrorCode(errorName);
    }

    /**
     * transform error name to error code
     * 
     * @param error
     *            error name
     * @return error code
     */
    private static int toErrorCode(final String error) {
        // Matching is exact and case-sensitive, so "Invalid_Request" falls through to
        // ERROR_UNKNOWN; a null name throws NullPointerException here, during construction.
        if (error.equals("invalid_request")) {
            return ERROR_INVALID_REQUEST;
        } else if (error.equals("invalid_client")) {
            return ERROR_INVALID_CLIENT;
        } else if (error.equals("invalid_grant")) {
            return ERROR_INVALID_GRANT;
        } else if (error.equals("unauthorized_client")) {
            return ERROR_UNAUTH_CLIENT;
        } else if (error.equals("unsupported_grant_type")) {
            return ERROR_UNSUPPORTED_GRANT;
        } else if (error.equals("invalid_scope")) {
            return ERROR_INVALID_SCOPE;
        } else if (error.equals("expired_token")) {
            return ERROR_EXPIRED_TOKEN;
        } else if (error.equals("redirect_uri_mismatch")) {
            return ERROR_REDIRECT_URI_MISMATCH;
        } else if (error.equals("unsupported_response_type")) {
            return ERROR_UNSUPPORTED_RESPONSE;
        } else if (error.equals("access_denied")) {
            return ERROR_ACCESS_DENIED;
        } else {
            return ERROR_UNKNOWN;
        }
    }
}
