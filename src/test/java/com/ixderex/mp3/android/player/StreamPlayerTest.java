/*
 * Tests StreamPlayer, which looks up a song by id on StubServer, downloads it into a
 * ".player_cache" file in the cache folder, and plays it through the shadow MediaPlayer. It also
 * tests MusicDownloadTask, the HTTP download underneath. Shared fields hold per-play state:
 * mediaDuration feeds the shadow's media info provider, the prepared and ended latches are
 * replaced for each play, and progress collects the buffering percentages. Downloads run on other
 * threads, so the helpers wait on latches while idling the main looper, which lets main-thread
 * callbacks run. Several tests break or stall the download from inside a listener to reach the
 * error, resume and block paths.
 */
package com.ixderex.mp3.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixderex.mp3.android.utils.MusicUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import stub.Catalogue;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Buffering updates arrive from the download thread while the test thread reads the list, so
     * it is copy-on-write.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private File cache;
    /**
     * The test thread writes this value, and the provider lambda reads it on whatever thread sets
     * the data source.
     */
    private volatile int mediaDuration;
    /**
     * Replaced before each play, so a count reflects only that play.
     */
    private CountDownLatch prepared, ended;

    @Before
    public void setUp() {
        StubServer.start();
        // host state: the media the player is given lasts as long as the song being played
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(mediaDuration, 0));
    }

    /**
     * The listeners read the prepared and ended fields when they are called, so those latches must
     * be assigned before play starts.
     */
    private StreamPlayer player() {
        StreamPlayer player = new StreamPlayer(ctx);
        player.setOnPreparedListener(() -> prepared.countDown());
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int p) {
                progress.add(p);
            }

            @Override
            public void onBufferingEnd() {
                ended.countDown();
            }
        });
        return player;
    }

    /** Plays the song and waits until it is prepared and wholly downloaded. */
    private void play(StreamPlayer player, Catalogue.Song song, boolean hd) throws InterruptedException {
        mediaDuration = song.duration * 1000;
        prepared = new CountDownLatch(1);
        ended = new CountDownLatch(1);
        progress.clear();
        // Lists the cache files before playing, so the new one can be found by difference. Exactly
        // one new file is required per play.
        List<File> before = Arrays.asList(cacheFiles());
        player.play(song.id, hd);
        // Only the end of buffering is awaited. Preparing must already have happened by then, as
        // the next assertion requires.
        await(ended);
        assertEquals(0, prepared.getCount());
        assertTrue(player.isPrepared());
        assertEquals(mediaDuration, player.duration());
        // The last buffering update of a complete download is 100 percent.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        List<File> now = new ArrayList<>(Arrays.asList(cacheFiles()));
        now.removeAll(before);
        assertEquals(1, now.size());
        cache = now.get(0);
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // Polls up to 300 times at 50 ms each, about 15 seconds. Between waits it idles the main
        // looper so that callbacks posted there can run. The assertion after the loop fails the
        // test if the latch never reached zero.
        for (int i = 0; i < 300 && !latch.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, latch.getCount());
    }

    private File[] cacheFiles() {
        return ctx.getCacheDir().listFiles((d, n) -> n.endsWith(".player_cache"));
    }

    private long requests(String entry) {
        // StubServer records requests as "GET host/path" strings, and this counts exact matches.
        return StubServer.requests().stream().filter(entry::equals).count();
    }

    @Test
    public void playsTwoSongsById() throws Exception {
        StreamPlayer player = player();
        // Songs 1 and 2 play on one player, to show that a second play replaces the first one's
        // cache file and state.
        for (int i = 1; i <= 2; i++) {
            Catalogue.Song song = Catalogue.get().songs().get(i);
            play(player, song, false);
            assertArrayEquals(song.audio(), Files.readAllBytes(cache.toPath()));
            // A finished download reports 1000, so this progress is on a scale of thousandths,
            // unlike the 0–100 buffering updates.
            assertEquals(1000, player.downloadProgress());
            player.start();
            assertTrue(player.isPlaying());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(2000, player.position());
        }
        player.release();
    }

    @Test
    public void hdChoosesTheHdLink() throws Exception {
        Catalogue.Song song = Catalogue.get().songs().stream().filter(s -> s.hd).findFirst().get();
        StubServer.clearRequests();
        StreamPlayer player = player();
        play(player, song, true);
        // With hd set, only the 320 file is fetched and the 128 file never is.
        assertEquals(1, requests("GET music.example/song/" + song.id + "_320.mp3"));
        assertEquals(0, requests("GET music.example/song/" + song.id + "_128.mp3"));
        player.release();
    }

    @Test
    public void pauseResumeSeekStop() throws Exception {
        Catalogue.Song song = Catalogue.get().songs().get(3);
        StreamPlayer player = player();
        play(player, song, false);
        player.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.pause();
        assertFalse(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Position stops while paused: one second played and one second idled while paused still
        // gives 1000.
        assertEquals(1000, player.position());
        player.resume();
        assertTrue(player.isPlaying());
        assertEquals(10000, player.seek(10000));
        // Idling lets the seek take effect before the position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(10000, player.position());
        // seeking is limited to the downloaded part
        assertEquals(10000, player.seek(mediaDuration + 1000));
        player.stop();
        assertFalse(player.isPlaying());
        // Stop also clears the prepared state, so playing again needs a new play call.
        assertFalse(player.isPrepared());
        player.release();
    }

    @Test
    public void autoSaveWritesTheSong() throws Exception {
        Catalogue.Song song = Catalogue.get().songs().get(4);
        StreamPlayer player = player();
        AtomicReference<String> saved = new AtomicReference<>();
        List<Integer> status = new CopyOnWriteArrayList<>();
        // The save listener receives a status and the saved file path. Status 0 marks success.
        player.setOnSaveListener((s, file) -> {
            status.add(s);
            saved.set(file);
        });
        // Auto-save and the save folder are set before play, so the song is saved when its
        // download finishes.
        player.setAutoSave(true);
        String dir = new File(ctx.getFilesDir(), "saved").getPath();
        player.setSavePath(dir);
        play(player, song, false);
        assertEquals(Arrays.asList(0), status);
        // The saved name comes from author, album and title through generateFileName and sits
        // directly inside the chosen folder.
        assertEquals(dir + File.separator + MusicUtils.generateFileName(song.author, song.album, song.title, ".mp3"),
                saved.get());
        assertArrayEquals(song.audio(), Files.readAllBytes(new File(saved.get()).toPath()));
        // on the SD card (the host's reports no free space) it reports insufficient storage
        player.setSavePath(android.os.Environment.getExternalStorageDirectory().getPath());
        play(player, song, false);
        // The second play appends the insufficient-storage status after the first play's 0.
        assertEquals(Arrays.asList(0, StreamPlayer.OnSavedListener.SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE), status);
        player.release();
    }

    @Test
    public void networkChangeResumesAnUnfinishedDownload() throws Exception {
        Catalogue.Song song = Catalogue.get().songs().get(5);
        mediaDuration = song.duration * 1000;
        StreamPlayer player = new StreamPlayer(ctx);
        List<Integer> errors = new CopyOnWriteArrayList<>();
        player.setOnErrorListener(errors::add);
        ended = new CountDownLatch(1);
        CountDownLatch broken = new CountDownLatch(1);
        AtomicReference<Thread> download = new AtomicReference<>();
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int p) {
                // compareAndSet succeeds only on the first update, so exactly one read breaks and
                // later updates pass through.
                if (download.compareAndSet(null, Thread.currentThread())) {
                    broken.countDown();
                    // the read breaks after the first chunk
                    throw new IllegalStateException("connection lost");
                }
            }

            @Override
            public void onBufferingEnd() {
                ended.countDown();
            }
        });
        StubServer.clearRequests();
        player.play(song.id);
        await(broken);
        // Joining the download thread, bounded at five seconds, makes sure the failure has been
        // reported before the error list is checked.
        download.get().join(5000);
        // The exception thrown from the listener reaches the error listener as ERROR_DOWNLOAD.
        assertEquals(Arrays.asList(StreamPlayer.ERROR_DOWNLOAD), errors);
        // A connectivity broadcast is what restarts the unfinished download. Idling the looper
        // delivers it.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        await(ended);
        // the rest came with a Range request and was written after the first chunk
        assertEquals(2, requests("GET music.example/song/" + song.id + "_128.mp3"));
        // A single cache file shows the rest was written into the same file rather than a new one.
        assertEquals(1, cacheFiles().length);
        assertArrayEquals(song.audio(), Files.readAllBytes(cacheFiles()[0].toPath()));
        assertTrue(player.isPrepared());
        player.release();
    }

    @Test
    public void unknownIdReportsNoUrl() throws Exception {
        StreamPlayer player = new StreamPlayer(ctx);
        List<Integer> errors = new CopyOnWriteArrayList<>();
        CountDownLatch twice = new CountDownLatch(2);
        player.setOnErrorListener(what -> {
            errors.add(what);
            twice.countDown();
            return true;
        });
        // 999999 is an id the catalogue does not hold.
        player.play(999999);
        // This error comes without idling the main looper, so a plain sleep loop polls for up to
        // five seconds.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(StreamPlayer.ERROR_NO_URL), errors);
        // once the user wants to play, a network change tries the song again
        player.start();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Waits for the second ERROR_NO_URL, the one the retry after the broadcast produces.
        await(twice);
        assertEquals(Arrays.asList(StreamPlayer.ERROR_NO_URL, StreamPlayer.ERROR_NO_URL), errors);
        assertFalse(player.isPrepared());
        player.release();
    }

    @Test
    public void aBlockNearTheEndPlaysOnWhenTheRestArrives() throws Exception {
        Catalogue.Song song = Catalogue.get().songs().get(6);
        mediaDuration = song.duration * 1000;
        StreamPlayer player = new StreamPlayer(ctx);
        ended = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
        CountDownLatch blocked = new CountDownLatch(1), completed = new CountDownLatch(1);
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int p) {
                // the download stalls with less than the 200 KB buffer left to come
                if (p >= 70 && held.getCount() > 0) {
                    held.countDown();
                    try {
                        // Blocks the download thread itself until the test counts down go, so the
                        // rest of the song cannot arrive.
                        go.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            @Override
            public void onBufferingEnd() {
                ended.countDown();
            }
        });
        player.setOnBlockListener(blocked::countDown);
        player.setOnCompletionListener(completed::countDown);
        player.play(song.id);
        // Waits until the download has stalled with at least 70 percent in. The player must
        // already be prepared by then.
        await(held);
        assertTrue(player.isPrepared());
        player.start();
        // Idling a whole song length drives playback into the part not yet downloaded, which must
        // fire the block listener.
        ShadowLooper.idleMainLooper(mediaDuration, TimeUnit.MILLISECONDS);
        assertEquals(0, blocked.getCount());
        // Releasing the stall must let the download end and playback then reach completion.
        go.countDown();
        await(ended);
        await(completed);
        player.release();
    }

    /** Records a download task's callbacks; with breakRead set, the first progress breaks the read. */
    private static class Recorder implements MusicDownloadTask.MusicDownloadTaskListener {
        final List<String> events = new ArrayList<>();
        /**
         * taskProgress clears this flag before throwing, so only the first read breaks and a
         * resumed run goes on normally.
         */
        boolean breakRead;

        @Override
        public void taskStarted(MusicDownloadTask task) {
            events.add("started");
        }

        @Override
        public void taskProgress(MusicDownloadTask task, long loaded, long total) {
            if (breakRead) {
                breakRead = false;
                throw new IllegalStateException("connection lost");
            }
        }

        @Override
        public void taskCompleted(MusicDownloadTask task, Object result) {
            events.add("completed");
        }

        @Override
        public void taskFailed(MusicDownloadTask task, Throwable error) {
            events.add("failed");
        }

        @Override
        public void taskCancelled(MusicDownloadTask task, Object result) {
            events.add("cancelled");
        }
    }

    /** A plain file server on the stand-in's address: it knows no ranges, and chunked it sends no length. */
    private static HttpServer plainServer(byte[] body, boolean chunked) throws IOException {
        // Binds to the address given by the stub.ip system property. Port 0 takes any free port,
        // which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.ip")), 0), 0);
        server.createContext("/", exchange -> {
            // In sendResponseHeaders, length 0 means chunked transfer with no Content-Length.
            // Otherwise the exact body length is sent.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/song.mp3";
    }

    @Test
    public void anErrorStatusOrAnUnknownLengthFailsTheDownload() throws Exception {
        String file = new File(ctx.getCacheDir(), "task.part").getPath();
        Recorder recorder = new Recorder();
        // run executes the task on the test thread. An unknown song on the files server gets an
        // error status, giving started then failed.
        new MusicDownloadTask(ctx, Catalogue.FILES + "/song/999999_128.mp3", file, recorder).run();
        assertEquals(Arrays.asList("started", "failed"), recorder.events);
        HttpServer server = plainServer(Catalogue.get().songs().get(0).audio(), true);
        recorder = new Recorder();
        // The chunked reply carries no length, and that fails the task the same way.
        new MusicDownloadTask(ctx, url(server), file, recorder).run();
        server.stop(0);
        assertEquals(Arrays.asList("started", "failed"), recorder.events);
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileWritesItFromTheStart() throws Exception {
        byte[] audio = Catalogue.get().songs().get(0).audio();
        HttpServer server = plainServer(audio, false);
        File file = new File(ctx.getCacheDir(), "task.part");
        Recorder recorder = new Recorder();
        recorder.breakRead = true;
        MusicDownloadTask task = new MusicDownloadTask(ctx, url(server), file.getPath(), recorder);
        // The first run breaks at the first progress and fails. After resume, the second run gets
        // a 200 with the whole file because this server ignores ranges. The task must then write
        // from the start instead of appending, so the file matches the audio exactly.
        task.run();
        task.resume();
        task.run();
        server.stop(0);
        assertEquals(Arrays.asList("started", "failed", "completed"), recorder.events);
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }
}
