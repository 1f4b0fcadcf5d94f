/*
 * One static GET helper. A client from AbstractHttpApi.createHttpClientSimple executes the
 * request, and the reply body comes back as a stream.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Plain GET of a url for ImageManager's downloads.
 */
class NetClient {

	/**
	 * The body of a 200 reply; any other status throws, so no error page is saved as an image.
	 */
	static InputStream getStreamFromUrl(Context context, String url) throws IOException {
		HttpResponse response = AbstractHttpApi.createHttpClientSimple(context).execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// Consuming the body frees the connection before the exception is thrown.
			if (entity != null)
				entity.consumeContent();
			throw new IOException(response.getStatusLine().toString());
		}
		// The caller owns the returned stream and must close it.
		return entity.getContent();
	}
}
