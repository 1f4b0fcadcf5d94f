/*
 * Wraps the basic-auth HTTP base class and sends requests through its two-argument
 * executeHttpRequest, adding status handling on top. For a parsed request it asks for gzip, then
 * on 200 unzips and decodes the body and passes it to a JSON Parser. Any other status drains the
 * entity and ends in HttpException. doHttpPost instead returns the raw body string and maps
 * failures to the XML parser exception types. The static helpers can also be used on their own to
 * read a possibly gzipped entity.
 */
package com.ixderex.mp3.android.utils.http;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.exception.HttpException;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.exception.AuthorizationException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserException;
import com.ixderex.mp3.android.utils.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * an http client wrapper
 * 
 * which supports basic auth, json parser
 * 
 * uses {@link DefaultHttpClient} as its client
 */
public class ParserHttpApi extends HttpApiWithBasicAuth {

    /**
     * constructor with default http client
     * 
     * @param httpClient
     *            HttpClient
     * @param clientVersion
     *            client version
     */
    public ParserHttpApi(DefaultHttpClient httpClient, final String clientVersion) {
        super(httpClient, clientVersion);
    }

    /**
     * execute http request
     * 
     * @param httpRequest
     *            HttpRequestBase
     * @param parser
     *            parser
     * @return BaseObject
     * @throws ParserException
     * @throws IOException
     * @throws HttpException
     */
    public BaseObject executeHttpRequest(final Context context, final HttpRequestBase httpRequest,
            final Parser<? extends BaseObject> parser) throws ParserException, IOException, HttpException {
        LogUtil.d("ParserHttpApi",
                "+++doHttpRequest: "
                        + httpRequest.getURI());
        // Advertising gzip lets the server compress the body; getUngzippedContentString undoes
        // that only when the response's Content-Encoding says gzip.
        httpRequest.addHeader("Accept-Encoding", "gzip");
        final HttpResponse response = executeHttpRequest(context, httpRequest);
        LogUtil.d("ParserHttpApi",
                "+++executed HttpRequest for: "
                        + httpRequest.getURI().toString());

        final int statusCode = response.getStatusLine().getStatusCode();

        switch (statusCode) {

            case 200:
                // This can be null when the entity has no content stream; Parser.parse turns a
                // null or empty string into a null result, not an exception.
                String content = getUngzippedContentString(response.getEntity());
                LogUtil.d("ParserHttpApi", "content: "
                        + content);
                return parser.parse(content);

            case 400:
            case 401:
            case 404:
                // Reading the entity to its end before throwing lets the client library release
                // the underlying connection.
                response.getEntity().consumeContent();
                // The message is the full status line, e.g. "HTTP/1.1 404 Not Found".
                throw new HttpException(response.getStatusLine().toString());

            case 500:
                response.getEntity().consumeContent();
                throw new HttpException("Internal Server Error");

            default:
                LogUtil.d("ParserHttpApi", "+++Default case for status code reached: "
                        + response.getStatusLine().toString());
                // Only this branch checks for a missing entity before consuming it.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                // For example, a 503 reply gives "+++Error connecting : 503. Try again later."
                throw new HttpException("+++Error connecting : " + statusCode + ". Try again later.");
        }

    }

    /**
     * ungzip content
     * 
     * @param entity
     *            HttpEntity
     * @return content
     * @throws IOException
     * 
     */
    public static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
        // The raw stream is returned unchanged at each early exit, so callers get null only when
        // the entity itself has no content.
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return responseStream;
        }
        final Header header = entity.getContentEncoding();
        if (header == null) {
            return responseStream;
        }
        final String contentEncoding = header.getValue();
        if (contentEncoding == null) {
            return responseStream;
        }

        // A substring test, so "x-gzip" also triggers unzipping; any other encoding such as
        // deflate is passed through as is.
        if (contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }

        return responseStream;

    }

    /**
     * ungzip content
     * 
     * @param entity
     *            HttpEntity
     * @return content
     * @throws IOException
     * 
     */
    public static String getUngzippedContentString(final HttpEntity entity) throws IOException {
        final InputStream in = getUngzippedContent(entity);
        if (in == null) {
            return null;
        }
        final StringWriter writer = new StringWriter();
        // The body is copied in chunks of up to 1024 chars until read returns -1.
        char[] buffer = new char[1024];
        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Closing the outer stream also closes the wrapped entity stream, and the finally
            // block does this even if decoding fails.
            in.close();
        }
        return writer.toString();

    }

    /**
     * Returns the body text of a POST without parsing it; 401 maps to AuthorizationException,
     * while 404 and every other non-200 status map to XmlParserException.
     */
    @Override
    public String doHttpPost(final Context context, final String path, final NameValuePair... params)
            throws AuthorizationException, XmlParserParseException, XmlParserException, IOException {
        LogUtil.d("ParserHttpApi", "doHttpPost: "
                + path);
        final HttpPost httpPost = createHttpPost(path, params);
        final HttpResponse response = executeHttpRequest(context, httpPost);
        LogUtil.d("ParserHttpApi", "executed HttpRequest for: "
                + httpPost.getURI().toString());

        String str = null;
        final int status = response.getStatusLine().getStatusCode();
        switch (status) {
            case 200:
                try {
                    // Unlike executeHttpRequest, no gzip is requested, and EntityUtils decodes
                    // using the charset the entity declares.
                    str = EntityUtils.toString(response.getEntity());
                } catch (final ParseException e) {
                    // Only the message is kept; the original ParseException is not attached as the
                    // cause.
                    throw new XmlParserParseException(e.getMessage());
                }
                break;

            case 401:
                response.getEntity().consumeContent();
                throw new AuthorizationException(response.getStatusLine().toString());
            case 404:
                response.getEntity().consumeContent();
                throw new XmlParserException(response.getStatusLine().toString());
            default:
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                throw new XmlParserException(response.getStatusLine().toString());
        }

        return str;
    }

    /**
     * do http request
     * 
     * @param context
     *            Context
     * @param httpRequest
     *            HttpRequestBase
     * @param parser
     *            parser
     * @param encoding
     *            not used here
     * @return BaseObject
     * @throws ParserException
     * @throws HttpException
     * @throws IOException
     */
    public BaseObject doHttpRequest(final Context context, final HttpRequestBase httpRequest,
            final Parser<? extends BaseObject> parser, final String encoding)
            throws ParserException, HttpException, IOException {
        // encoding is ignored, so this behaves exactly like executeHttpRequest with a parser.
        return executeHttpRequest(context, httpRequest, parser);
    }

}
