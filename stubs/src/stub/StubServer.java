// Stand-in for the online servers the library calls (open API, sign-in, recognition, files, statistics), in-process for tests.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import stub.Catalogue.Song;

/**
 * Serves on {@code -Dstub.ip} (default 127.0.0.1), port 80 (http) and 443 (https, certificate from
 * {@code -Dstub.keystore}), answering by Host header:
 * <ul>
 * <li>openapi.baidu.com: {@code /rest/2.0/music/…} ({@link OpenApi}); over https also
 * {@code /oauth/2.0/token} and {@code /file/2.0/music/song/afp} ({@link AfpHandler});</li>
 * <li>music.example: song files (with {@code Range: bytes=N-}), lyric files, pictures ({@link Catalogue});</li>
 * <li>stats.example: {@code /v.gif}.</li>
 * </ul>
 * Anything else is 404. Every request is recorded in {@link #requests()}.
 */
public final class StubServer {

    /** The client the token endpoint knows. */
    public static final String CLIENT_ID = "stub-client-id";
    public static final String CLIENT_SECRET = "stub-client-secret";
    private static final String API_HOST = "openapi.baidu.com", FILE_HOST = "music.example", STATS_HOST = "stats.example";

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** Refresh tokens issued -> their scope. */
    private static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    private static final AtomicInteger TOKENS = new AtomicInteger();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final Pattern SONG = Pattern.compile("/song/(\\d+)_(\\d+)\\.mp3");
    private static OpenApi sApi;
    private static HttpHandler sAfp;
    private static byte[] sGif;

    private StubServer() {
    }

    /**
     * Binds the servers once per JVM. The copy of this class that the system class loader holds owns
     * them, so a test class loader (Robolectric's) shares the server and its request list.
     */
    public static void start() {
        if (home() != StubServer.class) {
            atHome("start");
            return;
        }
        synchronized (StubServer.class) {
            if (System.getProperty("stub.started") != null) {
                return;
            }
            try {
                String ip = System.getProperty("stub.ip", "127.0.0.1");
                InetAddress address = InetAddress.getByName(ip);
                sApi = new OpenApi();
                sAfp = new AfpHandler();
                sGif = Catalogue.image("gif", 1, 0);
                Executor executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                http.createContext("/", exchange -> handle(exchange, false));
                http.setExecutor(executor);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore"))));
                https.createContext("/", exchange -> handle(exchange, true));
                https.setExecutor(executor);
                // started from a daemon thread, so that the servers' own threads do not keep the JVM alive
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty("stub.started", ip);
            } catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** Live, thread-safe: one {@code "<METHOD> <host><path>?<raw query>"} per request received. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return home() == StubServer.class ? REQUESTS : (List<String>) atHome("requests");
    }

    public static void clearRequests() {
        requests().clear();
    }

    private static Class<?> home() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static Object atHome(String method) {
        try {
            return home().getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext(String keystore) throws IOException, java.security.GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange exchange, boolean https) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(exchange.getRequestMethod() + " " + host + path
                    + (query == null || query.isEmpty() ? "" : "?" + query));
            // Parameters come only from the raw query string and the request body is never read. A
            // token request that follows OAuth 2.0, a POST with a form-encoded body, therefore
            // reaches token() with no grant_type and gets unsupported_grant_type here.
            Map<String, String> params = params(query);
            JSONObject json = null;
            if (host.equals(API_HOST) && path.startsWith(OpenApi.PREFIX)) {
                json = sApi.answer(path.substring(OpenApi.PREFIX.length()), params);
            } else if (https && host.equals(API_HOST) && path.equals("/oauth/2.0/token")) {
                token(exchange, params);
                return;
            } else if (https && host.equals(API_HOST) && path.equals("/file/2.0/music/song/afp")) {
                sAfp.handle(exchange);
                return;
            } else if (host.equals(FILE_HOST)) {
                file(exchange, path);
                return;
            } else if (host.equals(STATS_HOST) && path.equals("/v.gif")) {
                send(exchange, 200, "image/gif", sGif);
                return;
            }
            if (json == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Song files (200 with the whole file, or 206 with the rest from {@code Range: bytes=N-}), lyrics, pictures. */
    private static void file(HttpExchange exchange, String path) throws IOException {
        Catalogue c = Catalogue.get();
        Matcher m = SONG.matcher(path);
        Song song = m.matches() ? c.song(Long.parseLong(m.group(1))) : null;
        if (song != null && (m.group(2).equals("128") || song.hd && m.group(2).equals("320"))) {
            byte[] data = song.data();
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher r = range == null ? null : RANGE.matcher(range.trim());
            int from = 0;
            int status = 200;
            // Only the open-ended form "bytes=N-" is recognised. Any other Range value, such as
            // "bytes=N-M", a suffix range or several ranges, fails the match and gets the whole
            // file with 200, whereas a server that supports byte ranges returns just the span
            // asked for.
            if (r != null && r.matches()) {
                from = (int) Math.min(data.length, Long.parseLong(r.group(1)));
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", from < data.length
                        ? "bytes " + from + "-" + (data.length - 1) + "/" + data.length : "bytes */" + data.length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(exchange, status, "audio/mpeg", Arrays.copyOfRange(data, from, data.length));
            return;
        }
        for (Song s : c.songs()) {
            if (s.lrclink.endsWith(path) && path.startsWith("/lrc/")) {
                send(exchange, 200, "text/plain; charset=utf-8", s.lyricText().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        byte[] png = c.picture(path);
        if (png != null) {
            send(exchange, 200, "image/png", png);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A plain sign-in: grant client_credentials with {@link #CLIENT_ID} / {@link #CLIENT_SECRET}, or
     * refresh_token with a refresh token issued here (and the same client), gets a new token; anything
     * else gets 400 with error and error_description.
     */
    private static void token(HttpExchange exchange, Map<String, String> p) throws IOException, JSONException {
        String grant = p.get("grant_type");
        String scope = p.get("scope");
        String error = null;
        String description = null;
        if (!"client_credentials".equals(grant) && !"refresh_token".equals(grant)) {
            error = "unsupported_grant_type";
            description = "unsupported grant type: " + grant;
        } else if (!CLIENT_ID.equals(p.get("client_id")) || !CLIENT_SECRET.equals(p.get("client_secret"))) {
            error = "invalid_client";
            description = "unknown client id or wrong client secret";
        } else if (grant.equals("refresh_token")) {
            String issuedScope = p.get("refresh_token") == null ? null : REFRESH_TOKENS.get(p.get("refresh_token"));
            if (issuedScope == null) {
                error = "invalid_grant";
                description = "refresh token not issued here: " + p.get("refresh_token");
            } else if (scope == null) {
                scope = issuedScope;
            }
        }
        JSONObject json;
        if (error != null) {
            json = new JSONObject().put("error", error).put("error_description", description);
        } else {
            int n = TOKENS.incrementAndGet();
            scope = scope == null ? "basic" : scope;
            String refresh = "stub-refresh-" + n;
            REFRESH_TOKENS.put(refresh, scope);
            json = new JSONObject().put("access_token", "stub-access-" + n).put("expires_in", 2592000)
                    .put("refresh_token", refresh).put("scope", scope).put("session_key", "stub-session-key-" + n)
                    .put("session_secret", "stub-session-secret-" + n);
        }
        send(exchange, error == null ? 200 : 400, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Sends the whole reply with its Content-Length (an empty body is sent as Content-Length 0). */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
