// Stand-in for the song-recognition endpoint (/file/2.0/music/song/afp, https): matches the uploaded sample against the catalogue's own song files.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads AudioFP's multipart upload (fields ver, frontmd5, backmd5, fileformat, filesize and the
 * sample). When the two fingerprints are not those of the sample under this server's PCM parameters,
 * the sample was cut under others: it answers 22900 with its parameters. Otherwise it cuts and
 * fingerprints each catalogue song's file the same way and answers 22000 with the match, or 22001.
 * cut and fingerprint mirror stubs/native/audiofp.c.
 */
public class AfpHandler implements HttpHandler {

    /** This server's PCM parameters: a 10 s sample from 5 s on (catalogue files are 128 kbit/s). */
    static final int VERSION = 1, MODE = 1, CHANNEL_NUM = 1;
    static final double BGN_TIME = 5, END_TIME = 15;
    static final long BIT_RATE = 128000, PCM_RATE = 8000, PCM_OFFSET1 = 0, PCM_OFFSET2 = 0,
            MD5_BGN_TIME = 2, MD5_END_TIME = 8;
    static final long START = PCM_OFFSET1 + (long) (BGN_TIME * BIT_RATE / 8),
            END = PCM_OFFSET2 + (long) (END_TIME * BIT_RATE / 8);
    static final long PRIME = 1099511628211L;
    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        byte[] sample = multipart(ex, fields);
        long[] sent = { Long.parseLong(fields.get("frontmd5")), Long.parseLong(fields.get("backmd5")) };
        JSONObject reply = new JSONObject();
        try {
            if (!Arrays.equals(sent, fingerprint(sample))) {
                reply.put("error_code", 22900).put("pcm", new JSONObject().put("version", VERSION)
                        .put("mode", MODE).put("channel_num", CHANNEL_NUM).put("bit_rate", BIT_RATE)
                        .put("bgn_time", BGN_TIME).put("end_time", END_TIME).put("pcm_rate", PCM_RATE)
                        .put("pcm_offset1", PCM_OFFSET1).put("pcm_offset2", PCM_OFFSET2)
                        .put("md5_bgn", MD5_BGN_TIME).put("md5_end", MD5_END_TIME));
            } else {
                reply.put("error_code", 22001);
                for (Catalogue.Song s : Catalogue.get().songs()) {
                    if (Arrays.equals(sent, fingerprint(cut(s.audio())))) {
                        reply.put("error_code", OpenApi.OK).put("song", new JSONObject().put("song_id", "" + s.id)
                                .put("title", s.title).put("author", s.author).put("version", s.version)
                                .put("album_title", s.album).put("lrclink", s.lrclink));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Puts the text fields into fields and returns the file part. */
    static byte[] multipart(HttpExchange ex, Map<String, String> fields) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String sep = "--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        // ISO-8859-1 keeps one char per byte, so the file part comes back unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(Pattern.quote(sep))) {
            int at = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(part);
            if (at < 0 || !m.find() || m.start() > at)
                continue;
            String value = part.substring(at + 4, part.length() - 2);
            if (part.substring(0, at).contains("filename="))
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            else
                fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The sample the native code cuts from a file under these parameters. */
    static byte[] cut(byte[] file) {
        int start = (int) Math.min(Math.max(START, 0), file.length);
        return Arrays.copyOfRange(file, start, (int) Math.min(Math.max(END, start), file.length));
    }

    /** The two fingerprints the native code computes over a sample under these parameters. */
    static long[] fingerprint(byte[] sample) {
        long h = 0xcbf29ce484222325L;
        for (long v : new long[] { VERSION, MODE, CHANNEL_NUM, BIT_RATE, PCM_RATE, START, END, MD5_BGN_TIME, MD5_END_TIME })
            h = (h ^ v) * PRIME;
        int a = (int) Math.min(Math.max(MD5_BGN_TIME * BIT_RATE / 8, 0), sample.length);
        int b = (int) Math.min(Math.max(MD5_END_TIME * BIT_RATE / 8, a), sample.length);
        return new long[] { fnv(h, sample, a, a + (b - a) / 2), fnv(h, sample, a + (b - a) / 2, b) };
    }

    static long fnv(long h, byte[] p, int from, int to) {
        for (; from < to; from++)
            h = (h ^ (p[from] & 0xff)) * PRIME;
        return h & Long.MAX_VALUE;
    }
}
