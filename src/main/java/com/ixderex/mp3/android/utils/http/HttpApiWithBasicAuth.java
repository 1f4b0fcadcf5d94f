/*
 * Passes the client and version string straight to AbstractHttpApi and adds no members of its own,
 * so subclasses still implement doHttpPost.
 */
package com.ixderex.mp3.android.utils.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An http api whose client may carry basic auth credentials.
 */
public abstract class HttpApiWithBasicAuth extends AbstractHttpApi {

    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }
}
