/*
 * Tests the utils package under Robolectric with fixed inputs and direct calls: the Configuration
 * key-value store, MusicUtils naming, path lookup, time strings and URL choice, and the spelling,
 * Base64, bitmap, device and cipher helpers. The path lookups create empty files in the
 * EnvironmentUtilities folders so the lookups have something to find. Configuration is a singleton
 * held in a static field, so its test clears that field by reflection before and after, getting a
 * fresh instance bound to this test's Context.
 */
package com.ixderex.mp3.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.cipher.AESCipher;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Configuration keeps the first Context of the JVM; the test starts and leaves it unmade. */
    private static void resetConfiguration() throws Exception {
        // Reflection reaches the private static mInstance. Setting it to null makes the next
        // getInstance build a new instance. If the field were renamed, NoSuchFieldException would
        // fail the test.
        Field instance = Configuration.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void configurationKeepsEveryKeyAndReadsTheLatestWrite() throws Exception {
        resetConfiguration();
        // The finally block resets even when an assertion fails, so later tests never see this
        // instance.
        try {
            Configuration config = Configuration.getInstance(ctx);
            assertNull(config.readConfig("k1"));
            // a null key ends the batch; values keep their ':'
            config.writeBatchConfig(new String[] {"k1", "k2", null, "k3"}, new String[] {"v1", "a:b", "x", "v3"});
            assertEquals("v1", config.readConfig("k1"));
            assertEquals("a:b", config.readConfig("k2"));
            // k3 is not written even though four values are given, because the null key before it
            // ends the batch.
            assertNull(config.readConfig("k3"));
            // a later write keeps the keys written before it, and the next read sees it
            config.writeConfig("k1", "v2");
            assertEquals("v2", config.readConfig("k1"));
            assertEquals("a:b", config.readConfig("k2"));
            // Covers the map overload of the batch write.
            config.writeBatchConfig(new HashMap<String, String>(Collections.singletonMap("k4", "v4")));
            assertEquals("v4", config.readConfig("k4"));
            assertEquals("v2", config.readConfig("k1"));
            // a value ending in a line break leaves an empty line in the file
            config.writeConfig("k5", "line1\n");
            // Earlier keys must still be readable after a value with a trailing line break.
            assertEquals("v4", config.readConfig("k4"));
        } finally {
            resetConfiguration();
        }
    }

    @Test
    public void musicUtilsTimeStringsComeFromTheResources() {
        // Input is in seconds: 65 gives 1:05, and 3725 = 1 h 2 min 5 s gives 1:02:05. The radio
        // form pads minutes below an hour to two digits.
        assertEquals("0:00", MusicUtils.makeTimeString(ctx, 0));
        assertEquals("1:05", MusicUtils.makeTimeString(ctx, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeString(ctx, 3725));
        assertEquals("00:00", MusicUtils.makeTimeRadioString(ctx, 0));
        assertEquals("01:05", MusicUtils.makeTimeRadioString(ctx, 65));
        assertEquals("1:02:05", MusicUtils.makeTimeRadioString(ctx, 3725));
    }

    @Test
    public void musicUtilsNamesAndPaths() throws Exception {
        // An empty first part is kept, leaving a leading hyphen.
        assertEquals("-X", MusicUtils.buildAlbumImageName("", "X"));
        // UNKNOWN_STRING as the second part is dropped, together with its hyphen.
        assertEquals("Song", MusicUtils.buildLyricName("Song", MusicUtils.UNKNOWN_STRING));
        assertEquals("Song-A", MusicUtils.buildLyricName("Song", "A"));
        // An empty middle part is skipped, and the extension gets its dot.
        assertEquals("A-C.flac", MusicUtils.buildFindPath("A", "", "C", "flac"));
        // generateFileName drops '/' and '?', and skips the null album: "A/C" and "D?" become
        // "AC-D.mp3".
        assertEquals("AC-D.mp3", MusicUtils.generateFileName("A/C", null, "D?", ".mp3"));

        File lyric = new File(EnvironmentUtilities.getTingLyricPath(), "Song-A.lrc");
        // A missing file gives an empty string, not null.
        assertEquals("", MusicUtils.getLyricPath("Song-A"));
        assertTrue(lyric.createNewFile());
        assertEquals(lyric.getPath(), MusicUtils.getLyricPath("Song-A"));

        File image = new File(EnvironmentUtilities.getImageMusicPath(), "A-X.png");
        assertTrue(image.createNewFile());
        assertEquals(image.getPath(), MusicUtils.getAlbumImagePath(MusicUtils.buildAlbumImageName("A", "X")));

        // the download folder wins over the music folder
        File music = new File(EnvironmentUtilities.getTingMusicPath(), "A-C.mp3");
        File download = new File(EnvironmentUtilities.getTingDownloadPath(), "A-C.mp3");
        assertEquals("", MusicUtils.getLocalSongPath("A-C.mp3"));
        assertTrue(music.createNewFile());
        assertEquals(music.getPath(), MusicUtils.getLocalSongPath("A-C.mp3"));
        assertTrue(download.createNewFile());
        assertEquals(download.getPath(), MusicUtils.getLocalSongPath("A-C.mp3"));
    }

    private static SongUrlDetail url(String bitrate, String audition) {
        SongUrlDetail detail = new SongUrlDetail();
        detail.mFileBitrate = bitrate;
        detail.mIsUditionUrl = audition;
        return detail;
    }

    @Test
    public void musicUtilsSelectUrlByBitrate() {
        SongUrlDetail u64 = url("64", null), u128 = url("128", null), u192 = url("192", null);
        SongUrlDetail u320 = url("320", null), audition = url("", "1");
        // Without HD, 128 is chosen over 320.
        assertSame(u128, MusicUtils.selectURL(Arrays.asList(u320, u128), false));
        // HD takes the first of 192 and 320 in list order
        assertSame(u320, MusicUtils.selectURL(Arrays.asList(u128, u320, u192), true));
        // With HD asked for but no 192 or 320 present, the audition entry is taken.
        assertSame(audition, MusicUtils.selectURL(Arrays.asList(u64, audition), true));
        // Without HD and with no 128 present, 64 is chosen over 192. An empty list gives null.
        assertSame(u64, MusicUtils.selectURL(Arrays.asList(u64, u192), false));
        assertNull(MusicUtils.selectURL(Collections.<SongUrlDetail>emptyList(), false));
    }

    @Test
    public void cnToSpellGivesSpacedSyllables() {
        // Each Chinese character becomes a space-prefixed syllable, and other characters pass
        // through unchanged.
        assertEquals(" zhong guo", DefaultCnToSpell.cnToSpell("中国"));
        assertEquals("A zhong-1", DefaultCnToSpell.cnToSpell("A中-1"));
        assertEquals("", DefaultCnToSpell.cnToSpell(""));
    }

    @Test
    public void base64RoundTripWithoutPadding() {
        // Encoding leaves out padding, and decoding accepts input with or without it.
        assertEquals("aGVsbG8", Base64.encode("hello".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("hello", new String(Base64.decode("aGVsbG8"), StandardCharsets.US_ASCII));
        assertEquals("hello", new String(Base64.decode("aGVsbG8="), StandardCharsets.US_ASCII));
        // Negative and boundary byte values must survive the round trip.
        byte[] bytes = {-1, 0, 127, -128, 5};
        assertArrayEquals(bytes, Base64.decode(Base64.encode(bytes)));
        // Letters, digits and hyphen need no encoding, while a space does.
        assertFalse(Base64.needBase64("Ab-9"));
        assertTrue(Base64.needBase64("a b"));
    }

    @Test
    public void bitmapUtilAndImageDecodingOnAMadeBitmap() throws Exception {
        Bitmap source = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // Resizing keeps the aspect ratio: 800x400 brought to width 400 becomes 400x200.
        Bitmap resized = BitmapUtil.resizeBitmap(source, 400);
        assertEquals(400, resized.getWidth());
        assertEquals(200, resized.getHeight());
        Bitmap thumbnail = BitmapUtil.createBitmapThumbnail(source, 200, 200);
        assertEquals(200, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
        // A zero width returns the same source bitmap rather than a new one.
        assertSame(source, BitmapUtil.createBitmapThumbnail(source, 0, 200));

        byte[] jpeg = BitmapUtil.bitmap2Bytes(source, 80);
        // The JPEG bytes at quality 80 decode back to the full 800 width.
        assertEquals(800, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        String path = new File(ctx.getCacheDir(), "pic.jpg").getPath();
        assertEquals(path, BitmapUtil.writeToFile(source, path));
        Bitmap decoded = ImageDecoding.getBitmap(ctx, path);
        assertEquals(100, decoded.getWidth());
        assertEquals(100, decoded.getHeight());

        BitmapUtil.clean(source);
        assertTrue(source.isRecycled());
        // Robolectric's default density is 1, so 3 dip is 3 px.
        assertEquals(3, BitmapUtil.dip2px(ctx, 3));
    }

    @Test
    public void deviceInfoReportsThePhone() {
        DeviceInfo info = new DeviceInfo(ctx);
        // Under Robolectric's default telephony the type is GSM, and device id and network type
        // come back as DeviceInfo.NULL.
        assertEquals("GSM", info.getPhoneType());
        assertEquals(DeviceInfo.NULL, info.getDeviceId());
        assertEquals(DeviceInfo.NULL, info.getNetworkType());
        assertEquals(Build.MODEL, DeviceInfo.getPhoneVersion());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getSdkVersion());
        assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSdkVersionInt());
    }

    @Test
    public void aesCipherRoundTrip() {
        String key = "CIPHER_KEY_PLACEHOLDER";
        String url = "http://stats.example/v.gif?pid=121&singer=%E4%B8%AD&action=install";
        String encoded = AESCipher.encodeString(key, url);
        assertNotEquals(url, encoded);
        // URI.create throws on characters illegal in a query, so this checks that the cipher text
        // fits into a URL unescaped.
        URI.create("http://stats.example/v.gif?mcs=" + encoded);
        assertEquals(url, AESCipher.decodeString(key, encoded));
        // A different key must not give back the original text.
        assertNotEquals(url, AESCipher.decodeString("LOG_" + key, encoded));
        assertNull(AESCipher.encodeString(key, null));
        // Input that is not cipher text gives null rather than an exception.
        assertNull(AESCipher.decodeString(key, "not a cipher text"));
    }
}
