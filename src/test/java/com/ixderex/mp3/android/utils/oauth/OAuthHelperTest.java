/*
 * Runs OAuthHelper against StubServer in three steps. It fetches a client-credentials token and
 * checks that it is persisted in Configuration and read back after the static caches are cleared.
 * It checks that a search through OnlineManagerEngine sends the token as access_token. It then
 * checks that a refresh replaces the stored token and that rejected requests raise OAuthException
 * without replacing it. OAuthHelper's static fields, the Configuration singleton and its file are
 * reset by reflection before and after each test.
 */
package com.ixderex.mp3.android.utils.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.OnlineManagerEngine;
import com.ixderex.mp3.android.utils.Configuration;
import com.ixderex.mp3.android.utils.exception.OAuthException;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OAuthHelperTest {

    /**
     * This is Robolectric's application context, and its files directory holds the config file
     * that signOut deletes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * OAuthHelper's caches and Configuration live once per JVM: each test starts and ends signed out,
     * so no other test's requests carry a token or app key.
     */
    @Before
    @After
    public void signOut() throws Exception {
        forgetCaches();
        setStatic(Configuration.class, "mInstance", null);
        // The result of delete is ignored, so a missing file, the usual case before a test, is not
        // an error.
        new File(ctx.getFilesDir(), "baidumusic_config").delete();
    }

    private static void forgetCaches() throws Exception {
        // These names must match OAuthHelper's static fields exactly. After a rename there,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        for (String name : new String[] {"accessToken", "sessionKey", "sessionSecret", "appKey"}) {
            setStatic(OAuthHelper.class, name, null);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only for static fields; an instance field would make
        // set throw NullPointerException.
        field.set(null, value);
    }

    @Test
    public void tokenIsKeptInConfigurationAndSentWithApiRequests() throws Exception {
        StubServer.start();
        OAuthToken token = OAuthHelper.getClientCredentialsToken(ctx, StubServer.CLIENT_ID,
                StubServer.CLIENT_SECRET, "basic music");
        assertEquals("basic music", token.getScope());
        Configuration config = Configuration.getInstance(ctx);
        // The access token, refresh token and client secret are each expected under these plain
        // config keys.
        assertEquals(token.getAccessToken(), config.readConfig("access_token"));
        assertEquals(token.getRefreshToken(), config.readConfig("refresh_token"));
        assertEquals(StubServer.CLIENT_SECRET, config.readConfig("client_secret"));

        // a new process: the getters read the token back from Configuration
        forgetCaches();
        assertEquals(token.getAccessToken(), OAuthHelper.getAccessToken(ctx));
        assertEquals(token.getSessionKey(), OAuthHelper.getSessionKey(ctx));
        assertEquals(token.getSessionSecret(), OAuthHelper.getSessionSecret(ctx));
        assertEquals(StubServer.CLIENT_ID, OAuthHelper.getAppKey(ctx));

        // Clearing the record first means the loop below only sees requests made by this search.
        StubServer.clearRequests();
        OnlineManagerEngine.getInstance(ctx).getOnlineSearchDataManager(ctx).searchSongSync("Harbour", 1, 10);
        boolean sent = false;
        for (String request : StubServer.requests()) {
            // Each recorded request is expected to start with the method and then host plus path,
            // with no scheme, and to carry the token as an access_token parameter.
            sent |= request.startsWith("GET openapi.baidu.com/rest/2.0/music/search/common?")
                    && request.contains("access_token=" + token.getAccessToken());
        }
        // The request list is the failure message, so a failing run shows what was actually sent.
        assertTrue(StubServer.requests().toString(), sent);
    }

    @Test
    public void refreshReplacesTheTokenAndErrorsRaiseOAuthException() throws Exception {
        StubServer.start();
        OAuthToken first = OAuthHelper.getClientCredentialsToken(ctx, StubServer.CLIENT_ID,
                StubServer.CLIENT_SECRET, null);
        OAuthToken second = OAuthHelper.refreshToken(ctx, first.getRefreshToken(), StubServer.CLIENT_ID,
                StubServer.CLIENT_SECRET, null);
        // The refresh must issue a different access token and store it, so the getters return the
        // new value.
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertEquals(second.getAccessToken(), OAuthHelper.getAccessToken(ctx));
        assertEquals(second.getSessionKey(), OAuthHelper.getSessionKey(ctx));

        try {
            OAuthHelper.getClientCredentialsToken(ctx, StubServer.CLIENT_ID, "wrong-secret", null);
            fail("a wrong secret gives no token");
        } catch (OAuthException e) {
            // A wrong secret is expected to be reported both by the error name and by the matching
            // numeric code.
            assertEquals("invalid_client", e.getErrorName());
            assertEquals(OAuthException.ERROR_INVALID_CLIENT, e.getErrorCode());
        }
        try {
            // A refresh token the server never issued is rejected with the invalid_grant code.
            OAuthHelper.refreshToken(ctx, "not-issued", StubServer.CLIENT_ID, StubServer.CLIENT_SECRET, null);
            fail("an unknown refresh token gives no token");
        } catch (OAuthException e) {
            assertEquals(OAuthException.ERROR_INVALID_GRANT, e.getErrorCode());
        }
        // the failed requests kept the token in use
        assertEquals(second.getAccessToken(), OAuthHelper.getAccessToken(ctx));
    }
}
