/*
 * Plain mutable holder for one OAuth token response, with no validation in its setters.
 * OAuthHelper.parseToken fills the response fields one by one, then the caller sets the client id
 * and secret before the token is saved.
 */
package com.ixderex.mp3.android.utils.oauth;

/**
 * 
 * OAuthToken implement
 */
public class OAuthToken {
    /**
     * Not read from the token response; OAuthHelper sets it from the appkey used for the request.
     */
    private String clientId;

    /**
     * Set from the caller's secret key after parsing, the same way as clientId.
     */
    private String clientSecret;

    /**
     * Holds the parsed expires_in number as given, not turned into a point in time; 0 until set.
     */
    private long expiresTime;

    private String refreshToken;

    private String accessToken;

    private String sessionSecret;

    private String sessionKey;

    private String scope;

    /**
     * constructor
     */
    public OAuthToken() {
        super();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(final String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * Stores the value unchanged, with no check for negative or zero values.
     */
    public void setExpiresTime(final long expires_time) {
        this.expiresTime = expires_time;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(final String refresh_token) {
        this.refreshToken = refresh_token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String access_token) {
        this.accessToken = access_token;
    }

    public String getSessionSecret() {
        return sessionSecret;
    }

    public void setSessionSecret(final String session_secret) {
        this.sessionSecret = session_secret;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(final String session_key) {
        this.sessionKey = session_key;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The output carries the access token, refresh token and session secret in plain text but
        // leaves out the client id and secret; the expiresTime field is labelled "expired_in".
        sb.append("expired_in: ").append(expiresTime).append("\naccess_token: ").append(accessToken)
                .append("\nrefresh_token: ").append(refreshToken).append("\nsession_secret: ").append(sessionSecret)
                .append("\nsession_key: ").append(sessionKey).append("\nscope: ").append(scope);
        return sb.toString();
    }

}
