package com.ixderex.mp3.android.utils.https;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https client of the sign-in requests. Server certificates are checked against the
 * platform's trusted certificates, host names included.
 */
public class SSLHttpClient extends DefaultHttpClient {

    private static final int TIMEOUT = 20 * 1000;

    private SSLHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * A new client on each call: a reply that the caller leaves unread never blocks the next
     * request.
     */
    public static SSLHttpClient getInstance() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new SSLHttpClient(params);
    }
}
