/*
 * Tests two AbstractHttpApi helpers. buildParamsString turns a parameter map into a sorted,
 * percent-encoded query string that can serve as a cache key. createHttpGet appends that string,
 * and the access token OAuthHelper has stored, to a base URL. The expected URLs are built from
 * whatever token the same context holds, so the assertions hold whether or not a token is stored.
 */
package com.ixderex.mp3.android.utils.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractHttpApiTest {

    /**
     * The URL already ends in "?", so the tests expect createHttpGet to append the first parameter
     * directly, with no separator of its own.
     */
    private static final String SEARCH_URL = "http://openapi.baidu.com/rest/2.0/music/search/common?";

    @Test
    public void buildParamsStringIsAnEncodedCacheKey() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", "a b$$$中");
        params.put("page_size", "10");
        params.put("code", null);
        // Keys come out sorted and a null value becomes empty. A space is %20 rather than +, "$"
        // is %24, and the Chinese character becomes its three UTF-8 bytes.
        assertEquals("code=&page_size=10&query=a%20b%24%24%24%E4%B8%AD", AbstractHttpApi.buildParamsString(params));

        HashMap<String, String> same = new HashMap<String, String>();
        same.put("page_size", "10");
        same.put("code", null);
        same.put("query", "a b$$$中");
        // The same pairs inserted in another order must give the same string, which is what lets
        // the result act as a cache key.
        assertEquals(AbstractHttpApi.buildParamsString(params), AbstractHttpApi.buildParamsString(same));
        assertEquals("", AbstractHttpApi.buildParamsString(new HashMap<String, String>()));
    }

    @Test
    public void createHttpGetAppendsTheParamsAndTheStoredToken() {
        Context ctx = RuntimeEnvironment.getApplication();
        ParserHttpApi api = new ParserHttpApi(AbstractHttpApi.createHttpClient(), "1");
        String token = OAuthHelper.getAccessToken(ctx);
        // This is empty when no token is stored, and the expected URLs then carry no access_token
        // at all.
        String withToken = StringUtils.isEmpty(token) ? "" : "access_token=" + StringUtils.urlEncode(token);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", "x y");
        assertEquals(SEARCH_URL + "query=x%20y" + (withToken.isEmpty() ? "" : "&" + withToken),
                api.createHttpGet(ctx, SEARCH_URL, params).getURI().toString());
        // null params: the url carries the whole query
        String full = SEARCH_URL + "query=z";
        assertEquals(full + (withToken.isEmpty() ? "" : "&" + withToken),
                api.createHttpGet(ctx, full, null).getURI().toString());
        // With an empty map, a stored token follows the "?" directly, with no leading "&".
        assertEquals(SEARCH_URL + withToken,
                api.createHttpGet(ctx, SEARCH_URL, new HashMap<String, String>()).getURI().toString());
    }
}
