/*
 * Turns URLs and parameters into HttpClient GET, form POST and multipart POST requests, and runs
 * them on the DefaultHttpClient given at construction. GET requests get the stored OAuth token
 * added as a query parameter, while the POST builders add none. The static factories hand out new
 * SSLHttpClient instances, and subclasses supply doHttpPost.
 */
package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.https.SSLHttpClient;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;
import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserParseException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the requests of the open API and runs them on the client it was given.
 */
public abstract class AbstractHttpApi {

    /**
     * The query parameter name under which createHttpGet sends the token.
     */
    private static final String ACCESS_TOKEN = "access_token";

    /**
     * Every executeHttpRequest call goes through this one client, so all requests of this object
     * share its connection manager and settings.
     */
    private final DefaultHttpClient mHttpClient;

    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
    }

    /**
     * A new client on each call, for http and https; https server certificates are checked
     * against the platform's trusted certificates.
     */
    public static DefaultHttpClient createHttpClient() {
        return SSLHttpClient.getInstance();
    }

    /**
     * A new client on each call; context may be null.
     */
    public static DefaultHttpClient createHttpClientSimple(Context context) {
        return createHttpClient();
    }

    /**
     * Same as createHttpClientSimple: context is not read, and a new SSLHttpClient comes back.
     */
    public static DefaultHttpClient createHttpClientSimple2(Context context) {
        return createHttpClient();
    }

    /**
     * "k1=v1&k2=v2" with the keys in sorted order and the values URL-encoded (a null value gives
     * "k="), so equal maps give the same string.
     */
    public static String buildParamsString(HashMap<String, String> params) {
        final StringBuilder sb = new StringBuilder();
        // The TreeSet sorts keys in String order (case-sensitive, so "B" comes before "a"), which
        // makes the output stable whatever the HashMap's iteration order is. A null map throws.
        for (String key : new TreeSet<String>(params.keySet())) {
            // The separator goes only between pairs, so an empty map gives "" with no stray '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            final String value = params.get(key);
            // Keys are appended as they are, without encoding, and values go through urlEncode:
            // {b:"x y", a:null} gives "a=&b=x%20y".
            sb.append(key).append('=').append(value == null ? "" : StringUtils.urlEncode(value));
        }
        return sb.toString();
    }

    /**
     * GET of url followed by the params; with null params url must already carry the whole
     * query. The stored access token, when there is one, is added as access_token.
     */
    public HttpGet createHttpGet(Context context, String url, HashMap<String, String> params) {
        String fullUrl = params == null ? url : url + buildParamsString(params);
        final String token = OAuthHelper.getAccessToken(context);
        if (!StringUtils.isEmpty(token)) {
            if (fullUrl.indexOf('?') < 0) {
                fullUrl += "?";
            } else if (!fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
                fullUrl += "&";
            }
            fullUrl += ACCESS_TOKEN + "=" + StringUtils.urlEncode(token);
        }
        return new HttpGet(fullUrl);
    }

    /**
     * POST of the params as a UTF-8 form.
     */
    public HttpPost createHttpPost(String url, NameValuePair... params) {
        final HttpPost httpPost = new HttpPost(url);
        // The varargs array becomes the form body, so passing no params sends an empty form.
        httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), Consts.UTF_8));
        return httpPost;
    }

    /**
     * multipart/form-data POST of the params as text parts and the file at filePath as the part
     * "file".
     */
    public HttpPost createHttpPostMultiPart(Context context, String url, HashMap<String, String> params,
            String filePath) {
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        final ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        // Each entry becomes a text/plain UTF-8 part, and the part order follows the HashMap's
        // iteration order. A null map throws.
        for (String key : params.keySet()) {
            builder.addTextBody(key, params.get(key), text);
        }
        // The file is not opened here; a missing path fails only when the request body is written.
        builder.addBinaryBody("file", new File(filePath));
        final HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(builder.build());
        return httpPost;
    }

    /**
     * context is not read. The response comes back unread, and its entity must be consumed or
     * released before this client runs its next request, because BasicClientConnectionManager
     * holds only one connection.
     */
    public HttpResponse executeHttpRequest(Context context, HttpRequestBase httpRequest) throws IOException {
        return mHttpClient.execute(httpRequest);
    }

    /**
     * Each subclass chooses how the reply becomes the returned String and which of the listed
     * exceptions it throws.
     */
    public abstract String doHttpPost(Context context, String url, NameValuePair... params)
            throws AuthorizationException, XmlParserParseException, XmlParserException, IOException;
}
