package com.ixderex.mp3.android.utils.oauth;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.Configuration;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.https.SSLHttpClient;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * OAuthHelper implement
 */
public class OAuthHelper {

    /**
     * Process-wide caches. They are filled lazily from Configuration and overwritten by saveToken,
     * with no synchronisation.
     */
    private static String accessToken;
    private static String sessionKey;
    private static String sessionSecret;
    private static String appKey;

    /**
     * The order must match the values array in saveToken, because keys and values are paired by
     * index.
     */
    private static final String[] configKeys = {"client_id", "client_secret", "scope", "access_token",
            "refresh_token",
            "session_secret", "session_key"};

    /**
     * get access token
     * 
     * @param context
     *            context
     * @return access token
     */
    public static String getAccessToken(final Context context) {
        // The cache stays null while the stored value is null, so the config is read again on
        // every call until a value exists.
        if (accessToken == null) {
            accessToken = Configuration.getInstance(context).readConfig("access_token");
        }

        return accessToken;
    }

    /**
     * get session secret
     * 
     * @param context
     *            context
     * @return session secret
     */
    public static String getSessionSecret(final Context context) {
        if (sessionSecret == null) {
            sessionSecret = Configuration.getInstance(context).readConfig("session_secret");
        }

        return sessionSecret;
    }

    /**
     * get session key
     * 
     * @param context
     *            context
     * @return session key
     */
    public static String getSessionKey(final Context context) {
        if (sessionKey == null) {
            sessionKey = Configuration.getInstance(context).readConfig("session_key");
        }

        return sessionKey;
    }

    /**
     * get app key
     * 
     * @param context
     *            context
     * @return app key
     */
    public static String getAppKey(final Context context) {
        // The app key is stored under "client_id". saveToken writes that key but does not update
        // this cache.
        if (appKey == null) {
            appKey = Configuration.getInstance(context).readConfig("client_id");
        }
        return appKey;
    }

    /**
     * save the oauth token to user config
     * 
     * @param token
     *            oauth token
     * @param context
     *            context
     */
    private static void saveToken(final Context context, final OAuthToken token) {
        // The memory cache is updated before the write, so this process keeps the new token even
        // when the write below fails and is only printed.
        accessToken = token.getAccessToken();
        sessionKey = token.getSessionKey();
        sessionSecret = token.getSessionSecret();

        // the token's string form carries the access token and session secret, so only the expiry is logged
        LogUtil.d("OAuthHelper", "saveToken token expires in : " + token.getExpiresTime());
        final Configuration myConfig = Configuration.getInstance(context);
        try {
            // The values must follow the configKeys order exactly.
            myConfig.writeBatchConfig(configKeys,
                    new String[] {
                            token.getClientId(),
                            token.getClientSecret(),
                            token.getScope(),
                            token.getAccessToken(),
                            token.getRefreshToken(),
                            token.getSessionSecret(),
                            token.getSessionKey()
                    });
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * get token from cloud
     * 
     * @param appkey
     *            appkey
     * @param secretkey
     *            secretkey
     * @return OAuthToken
     */
    public static OAuthToken getClientCredentialsToken(final Context context,
            final String appkey,
            final String secretkey, final String scope)
            throws com.ixderex.mp3.android.utils.exception.OAuthException {
        // The cached app key changes before the request, so it is replaced even when the request
        // fails.
        appKey = appkey;
        LogUtil.d("OAuthHelper", "getClientCredentialsToken appkey : " + appkey);
        // Despite its name, this call sends the request and returns the response body, or null.
        final String json = buildClientCredentialsUrl(appkey, secretkey, scope);
        if (StringUtils.isEmpty(json)) {
            LogUtil.d("OAuthHelper", "getClientCredentialsToken json is empty.");
            return null;
        }
        // An "error" reply makes parseToken throw OAuthException. A malformed or incomplete reply
        // gives null, and nothing is saved.
        final OAuthToken token = parseToken(json);
        if (token == null) {
            return null;
        }
        // The reply carries no client id or secret, so they are copied from the arguments for
        // saveToken to persist.
        token.setClientId(appkey);
        token.setClientSecret(secretkey);
        saveToken(context, token);
        return token;
    }

    /**
     * build oauth token api request url with parameters
     * 
     * @param appkey
     *            appkey
     * @param secretkey
     *            secretkey
     * @param scope
     *            scope
     * @return json string
     */
    private static String buildClientCredentialsUrl(final String appkey, final String secretkey,
            final String scope) {
        if (StringUtils.isEmpty(appkey) || StringUtils.isEmpty(secretkey)) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();

        // scheme、authority、path
        sb.append("https://openapi.baidu.com/oauth/2.0/token");

        // params
        sb.append("?grant_type=").append("client_credentials"); // grant_type
        sb.append("&client_id=").append(appkey); // client_id
        sb.append("&client_secret=").append(secretkey); // client_secret

        if (!StringUtils.isEmpty(scope)) { // scope
            // Only scope is URL-encoded. The key and secret are appended exactly as given.
            sb.append("&scope=").append(URLEncoder.encode(scope));
        }

        return sendOAuthRequest(sb.toString());
    }

    /**
     * parse json string to oauth token
     * 
     * @param s
     *            the json string
     * @return oauth token
     * @throws OAuthException
     *             if exist
     */
    private static OAuthToken parseToken(final String s)
            throws com.ixderex.mp3.android.utils.exception.OAuthException {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        final OAuthToken token = new OAuthToken();
        try {
            final JSONObject json = new JSONObject(s);
            // An error object takes precedence over token fields. error_description is also
            // required; without it the JSONException path returns null instead of throwing.
            if (json.has("error")) {
                final String error = json.getString("error");
                final String description = json.getString("error_description");
                throw new com.ixderex.mp3.android.utils.exception.OAuthException(error, description);
            }

            // Every field below is required. Any missing key returns null. getString coerces a
            // number, so "expires_in": 3600 becomes "3600" and then 3600L.
            token.setExpiresTime(Long.parseLong(json.getString("expires_in")));
            token.setAccessToken(json.getString("access_token"));
            token.setRefreshToken(json.getString("refresh_token"));

            token.setSessionSecret(json.getString("session_secret"));
            token.setSessionKey(json.getString("session_key"));
            token.setScope(json.getString("scope"));
            return token;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * refresh token
     * 
     * @param refreshToken
     *            refresh token
     * @param appkey
     *            appkey
     * @param secretkey
     *            secretkey
     * @param scope
     *            scope
     * @return OAuthToken
     * @throws OAuthException
     *             if exist
     */
    public static OAuthToken refreshToken(final Context context, final String refreshToken,
            final String appkey,
            final String secretkey, final String scope)
            throws com.ixderex.mp3.android.utils.exception.OAuthException {
        // Unlike getClientCredentialsToken, this leaves the cached app key as it was.
        final String json = buildRefreshTokenUrl(refreshToken, appkey, secretkey, scope);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        final OAuthToken token = parseToken(json);
        if (token == null) {
            return null;
        }
        token.setClientId(appkey);
        token.setClientSecret(secretkey);
        saveToken(context, token);
        return token;
    }

    /**
     * get refresh token api request url with parameters
     * 
     * @param refreshToken
     *            refresh token
     * @param appkey
     *            appkey
     * @param secretkey
     *            secretkey
     * @param scope
     *            scope
     * @return json
     */
    private static String buildRefreshTokenUrl(final String refreshToken, final String appkey,
            final String secretkey, final String scope) {
        // The refresh token, app key and secret are all required. scope is optional.
        if (StringUtils.isEmpty(refreshToken) || StringUtils.isEmpty(appkey)
                || StringUtils.isEmpty(secretkey)) {
            return null;
        }

        final StringBuilder url = new StringBuilder();

        // scheme、authority、path
        url.append("https://openapi.baidu.com/oauth/2.0/token");
        // params
        url.append("?grant_type=").append("refresh_token"); // grant_type
        url.append("&refresh_token=").append(refreshToken); // refresh_token
        url.append("&client_id=").append(appkey); // client_id
        url.append("&client_secret=").append(secretkey); // client_secret
        if (!StringUtils.isEmpty(scope)) { // scope
            url.append("&scope=").append(URLEncoder.encode(scope));
        }

        return sendOAuthRequest(url.toString());
    }

    /**
     * send oauth api request
     * 
     * @param url
     *            request url
     * @return json
     */
    private static String sendOAuthRequest(final String url) {
        // the query carries the client secret and refresh token, so it stays out of the log
        final int queryStart = url.indexOf('?');
        final String logUrl = queryStart < 0 ? url : url.substring(0, queryStart);
        LogUtil.d("OAuthHelper", logUrl);
        String json = null;
        final SSLHttpClient httpClient = SSLHttpClient.getInstance();

        final HttpGet httpGet = new HttpGet(url);
        try {
            LogUtil.d("ExecuteOAuthRequest", "ExecuteOAuthRequest url : " + logUrl);
            final HttpResponse response = httpClient.execute(httpGet);
            final int sCode = response.getStatusLine().getStatusCode();
            LogUtil.d("ExecuteOAuthRequest", "response.getStatusLine().getStatusCode() : " + sCode);
            // 400 is read as well, because error replies come with that status and parseToken
            // turns them into an exception. Any other status returns null.
            if (sCode == 200 || sCode == 400) {
                json = EntityUtils.toString(response.getEntity());

            }
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final NumberFormatException e) {
            LogUtil.d("OAuthHelper", "NumberFormatException : " + e.getMessage().toString());
        }

        // the response carries the tokens, so only its length is logged
        if (json != null) {
            LogUtil.d("OAuthHelper", "response length : " + json.length());
        }
        // The result is null on a network failure or an unexpected status, and callers treat that
        // as no token.
        return json;
    }
}
