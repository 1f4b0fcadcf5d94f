/*
 * Checks LocalPlayer against Robolectric's shadow MediaPlayer in three ways: a synchronous
 * prepare, an asynchronous prepare, and failure cases. Each test writes the first catalogue song
 * to an app file and registers that path with the shadow, so the shadow reports the song's length.
 * Listener callbacks go as strings into one shared list, so a test can check both which events
 * fired and their order. Playback time moves only when a test idles the main looper, so positions
 * and completion follow exactly the spans the test asks for.
 */
package com.ixderex.mp3.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import stub.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets listeners append while the test compares the list, without a
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String path;
    private MediaInfo info;
    private LocalPlayer player;

    @Before
    public void setUp() throws IOException {
        Catalogue.Song song = Catalogue.get().songs().get(0);
        File file = new File(ctx.getFilesDir(), "song.mp3");
        Files.write(file.toPath(), song.audio());
        path = file.getPath();
        // host state: the media in the file the test wrote
        info = new MediaInfo(song.duration * 1000, 0);
        // The shadow looks this entry up when the player sets the path, so the entry must be
        // registered before any player is given the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        player = new LocalPlayer(ctx);
        // Listeners are installed before any data source is set, so the prepared event of an
        // asynchronous prepare cannot be missed.
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnCompletionListener(() -> events.add("completion"));
        player.setOnErrorListener((what, extra) -> events.add("error " + what + " " + extra));
    }

    @Test
    public void playsAFileSync() {
        player.setDataSource(path);
        assertTrue(player.isInitialized());
        assertEquals(info.duration, player.duration());
        player.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Idling two seconds of the main looper advances the shadow's playback clock, so the
        // position reads exactly 2000 ms.
        assertEquals(2000, player.position());
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        player.pause();
        // seek also starts
        assertEquals(30000, player.seek(30000));
        assertTrue(player.isPlaying());
        // Idling a whole song length from the 30-second mark is more than enough to reach the end,
        // so completion fires once. No prepared event appears, because the prepare here was
        // synchronous.
        ShadowLooper.idleMainLooper(info.duration, TimeUnit.MILLISECONDS);
        assertEquals(List.of("completion"), events);
        player.stop();
        player.release();
        assertFalse(player.isInitialized());
    }

    @Test
    public void playsAFileAsync() {
        player.setDataSourceAsync(path);
        // Until the queued prepare runs, duration reports -1 as its not-ready value.
        assertEquals(-1, player.duration());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("prepared"), events);
        assertEquals(info.duration, player.duration());
        player.start();
        assertTrue(player.isPlaying());
        player.reset();
        assertFalse(player.isInitialized());
    }

    @Test
    public void errorPaths() {
        // a path that does not exist: the device's MediaPlayer throws IOException
        String missing = new File(ctx.getFilesDir(), "none.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        player.setDataSource(missing);
        // The IOException does not reach the test: the player stays uninitialized and duration
        // stays -1.
        assertFalse(player.isInitialized());
        assertEquals(-1, player.duration());
        player.setDataSourceAsync(missing);
        ShadowLooper.idleMainLooper();
        // The asynchronous attempt on the missing path fires neither a prepared nor an error
        // callback.
        assertTrue(events.isEmpty());
        // an error while playing swaps in a new MediaPlayer, ready for the next file and with its own wake lock
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -5);
        player.setDataSource(path);
        player.start();
        // Keeps the wake lock held during playback, so the test can later show that the
        // replacement player made a new one.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("error 1 -5"), events);
        assertNotSame(first, ShadowPowerManager.getLatestWakeLock());
        // The swapped-in MediaPlayer has no source yet, so duration is -1 until the next
        // setDataSource.
        assertEquals(-1, player.duration());
        player.setDataSource(path);
        assertTrue(player.isInitialized());
        assertEquals(info.duration, player.duration());
    }
}
