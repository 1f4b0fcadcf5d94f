/*
 * Checks the usage statistics requests that the code sends for install, start, search, play,
 * download and lyric actions, as StubServer records them. LogUtils and OnlineManagerEngine keep
 * static state for the whole JVM: the first Context LogUtils was given, and the engine instance
 * whose creation sends the launch logs. The tests reach both through reflection to reset or read
 * that state. stats polls the request log until the expected number of matching requests has come,
 * and withoutMcs removes the mcs parameter so the rest of a URL can be compared exactly.
 */
package com.ixderex.mp3.android.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import android.os.Environment;

import com.ixderex.mp3.android.download.DownloadManager;
import com.ixderex.mp3.android.player.StreamPlayer;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.LogDb;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.MusicUtils;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import stub.Catalogue;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

    /**
     * Each test builds its own objects from this application context, while LogUtils may still
     * hold an earlier one.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** LogUtils keeps the first Context of the JVM: the marker and the network are that one's. */
    static Context libraryContext() throws Exception {
        // createInstance is called first so the field is set before it is read. The Context it
        // holds may differ from this test's application, so network state and the marker file must
        // be taken from that one.
        LogUtils.createInstance(RuntimeEnvironment.getApplication());
        Field context = LogUtils.class.getDeclaredField("context");
        context.setAccessible(true);
        return (Context) context.get(null);
    }

    /** The engine starts once per JVM: this makes the next start a fresh install's. */
    private static void newInstall() throws Exception {
        // Removing the marker makes the next engine start behave as a first launch and send the
        // install log.
        new File(libraryContext().getFilesDir() + "first_launch").delete();
        Field engine = OnlineManagerEngine.class.getDeclaredField("mInstance");
        engine.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new engine, which sends
        // its launch logs again.
        engine.set(null, null);
    }

    /** The statistics requests of one action that reached the stand-in, once the expected count has come. */
    static List<String> stats(String action, int expected) throws InterruptedException {
        // The action must be followed by & or by the end of the line, so an action like "start"
        // cannot also match "startx".
        Pattern pattern = Pattern.compile("GET stats\\.example/v\\.gif\\?.*&action=" + action + "(&.*)?");
        // Polls for up to 300 rounds of 100 ms, idling the main looper each time. The extra 300 ms
        // after the expected count arrives gives a surplus request of the same action time to show
        // up and fail a size assertion.
        for (int i = 0; i < 300 && requests(pattern).size() < expected; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        return requests(pattern);
    }

    private static List<String> requests(Pattern pattern) {
        List<String> found = new ArrayList<String>();
        for (String request : StubServer.requests()) {
            // matches() needs the whole recorded line to fit the pattern, not just a part of it.
            if (pattern.matcher(request).matches()) {
                found.add(request);
            }
        }
        return found;
    }

    /** mcs= carries the app key under a fresh random IV each time. */
    static String withoutMcs(String url) {
        // Removes the first "&mcs=" and its value up to the next &. For example, "a=1&mcs=xyz&b=2"
        // becomes "a=1&b=2".
        return url.replaceFirst("&mcs=[^&]*", "");
    }

    /** The common part of every log, as the stand-in records it. */
    private static String common() {
        return "GET " + withoutMcs(LogUtils.createInstance(RuntimeEnvironment.getApplication()).getCommonUrl()).substring(7);
    }

    @Test
    public void engineStartSendsTheFirstLaunchAndStartLogsOnce() throws Exception {
        StubServer.start();
        newInstall();
        StubServer.clearRequests();
        // Building the engine is the only trigger; both launch logs must follow from it exactly
        // once.
        OnlineManagerEngine.getInstance(ctx);
        List<String> install = stats("install", 1);
        List<String> start = stats("start", 1);
        assertEquals(install.toString(), 1, install.size());
        assertEquals(start.toString(), 1, start.size());
        // no app key before a token; Robolectric's networks have no type name (ns=0)
        String common = "GET stats.example/v.gif?pid=121&type=7&mc=&mod=android&uid=[IMEI]NULL&dm=" + Build.MODEL + "&ns=0";
        assertEquals(common, common());
        assertEquals(common + "&action=install", withoutMcs(install.get(0)));
        // The start log appends the OS version, an empty carrier, the network state again, an
        // empty mc and fl=0 to the common part.
        assertEquals(common + "&action=start&sv=" + Build.VERSION.RELEASE + "&carrier=&ns=0&mc=&fl=0",
                withoutMcs(start.get(0)));
    }

    @Test
    public void offlineFirstLaunchIsKeptInLogDbAndSentAtTheNextStart() throws Exception {
        StubServer.start();
        // OnlineDataLog is created before the reset. Its mContext may differ from the LogUtils
        // Context, so connected networks are switched off in both.
        OnlineDataLog log = OnlineDataLog.createInstance(ctx);
        newInstall();
        LogDb.clearLog(ctx);
        StubServer.clearRequests();
        List<NetworkInfo> connected = new ArrayList<NetworkInfo>();
        for (Context context : new Context[] {OnlineDataLog.mContext, libraryContext()}) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only networks that were connected are switched off and remembered. The finally block
            // restores them even if sendFirstLaunch throws, so later tests still have a network.
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    connected.add(info);
                    shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
                }
            }
        }
        try {
            log.sendFirstLaunch();
        } finally {
            for (NetworkInfo info : connected) {
                shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
            }
        }
        Cursor rows = LogDb.queryAllLog(ctx);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The stored row keeps the action in column 0 and the rest of the URL, without any action,
        // in column 1.
        assertEquals("action=install", rows.getString(0));
        assertFalse(rows.getString(1), rows.getString(1).contains("action"));
        rows.close();

        // The next start must send its own start log and also resend the stored install, built
        // with the current common part, and then empty LogDb.
        OnlineManagerEngine.getInstance(ctx); // the next start
        assertEquals(1, stats("start", 1).size());
        List<String> install = stats("install", 1);
        assertEquals(install.toString(), 1, install.size());
        assertEquals(common() + "&action=install", withoutMcs(install.get(0)));
        rows = LogDb.queryAllLog(ctx);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void searchSendsTheSearchLogWithItsResult() throws Exception {
        StubServer.start();
        OnlineSearchDataManager search = OnlineManagerEngine.getInstance(ctx).getOnlineSearchDataManager(ctx);
        StubServer.clearRequests();
        search.searchSongSync("Harbour", 1, 10);
        search.searchSongSync("Nothing Like This", 1, 10);
        List<String> logs = stats("search", 2);
        assertEquals(logs.toString(), 2, logs.size());
        // One query has hits and the other has none. The XOR means exactly one of the two logs
        // ends with each hasresult value, whatever order they arrived in.
        assertTrue(logs.toString(), logs.get(0).endsWith("&action=search&hasresult=1")
                ^ logs.get(1).endsWith("&action=search&hasresult=1"));
        assertTrue(logs.toString(), logs.get(0).endsWith("&action=search&hasresult=0")
                ^ logs.get(1).endsWith("&action=search&hasresult=0"));
    }

    /** The song's part of a play or download log: id, no version, singer, title and album URL-encoded. */
    private static String song(Catalogue.Song song) throws Exception {
        // URLEncoder turns spaces into "+", while the logs carry "%20", so the "+" signs are
        // replaced; "Stone Road" becomes "Stone%20Road".
        return ("&suid=" + song.id + "&svs=&singer=" + URLEncoder.encode(song.author, "UTF-8") + "&title="
                + URLEncoder.encode(song.title, "UTF-8") + "&album=" + URLEncoder.encode(song.album, "UTF-8"))
                .replace("+", "%20");
    }

    @Test
    public void playSendsThePlayLogWhenStopped() throws Exception {
        StubServer.start();
        final Catalogue.Song song = Catalogue.get().songs().get(4);
        // Robolectric's media player needs media info to prepare. It is given the song's duration
        // in milliseconds, which the log reports back in seconds as tt.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(song.duration * 1000, 0));
        StreamPlayer player = new StreamPlayer(ctx);
        StubServer.clearRequests();
        player.play(song.id);
        // Preparing finishes through the main looper, so it is idled while waiting, for up to
        // about 15 seconds.
        for (int i = 0; i < 300 && !player.isPrepared(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        player.start();
        // Playing for one second makes the reported st and pt values non-zero, as the regex
        // requires.
        Thread.sleep(1000);
        player.stop();
        player.release();
        List<String> logs = stats("play", 1);
        assertEquals(logs.toString(), 1, logs.size());
        assertTrue(logs.get(0), withoutMcs(logs.get(0)).matches(Pattern.quote(common()) + "&action=play" + Pattern.quote(song(song))
                + "&s=1&ct=\\d+&st=[1-9]\\d*&pt=[1-9]\\d*&from=SDK&from2=SDK&tt=" + song.duration));
    }

    @Test
    public void downloadSendsTheDownloadLogWhenDone() throws Exception {
        StubServer.start();
        // Shared storage is reported as mounted and with free blocks, so the download manager has
        // a save path it can use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Catalogue.Song song = Catalogue.get().songs().get(2);
        DownloadManager downloads = DownloadManager.getInstance(ctx);
        downloads.setMaxDownloadingSize(1);
        downloads.setSavePath(new File(Environment.getExternalStorageDirectory(), "usage-log").getPath());
        StubServer.clearRequests();
        // addDownload takes an int, so the catalogue's long id is narrowed.
        downloads.addDownload((int) song.id);
        List<String> logs = stats("dl", 1);
        assertEquals(logs.toString(), 1, logs.size());
        assertTrue(logs.get(0), withoutMcs(logs.get(0)).matches(Pattern.quote(common()) + "&action=dl" + Pattern.quote(song(song))
                + "&pt=\\d+&s=1&from=SDK&from2=SDK&ct=0&st=[1-9]\\d*"));
    }

    @Test
    public void theLyricLogTellsWhetherTheLyricCame() throws Exception {
        StubServer.start();
        Catalogue.Song song = Catalogue.get().song(1008);
        // Deleting the lyric file forces a download, so the lyric log reports a real fetch.
        new File(EnvironmentUtilities.getTingLyricPath(), MusicUtils.buildLyricName(song.title, song.author) + ".lrc")
                .delete();
        LyricManager lyrics = OnlineManagerEngine.getInstance(ctx).getLyricManager(ctx);
        StubServer.clearRequests();
        // the song's lyric, then a song of no id whose lyric link is not found
        for (long id : new long[] {song.id, 0}) {
            BaiduMp3MusicFile file = new BaiduMp3MusicFile();
            file.mSongId = id;
            file.mTrackName = id == 0 ? "No Such Lyric" : song.title;
            file.mArtistName = song.author;
            file.mLyricLink = id == 0 ? Catalogue.FILES + "/lrc/none.lrc" : song.lrclink;
            lyrics.getMusicLyricSync(file, true, true);
        }
        List<String> got = new ArrayList<String>();
        for (String log : stats("lrc", 2)) {
            // Each log is reduced to its song id and s value; for example
            // "...&suid=1008&...&s=1&..." becomes "1008 s=1".
            got.add(log.replaceFirst(".*&suid=(\\d+)&.*&s=(\\d)&.*", "$1 s=$2"));
        }
        // The two logs may arrive in either order, so they are sorted before comparing.
        Collections.sort(got);
        assertEquals(Arrays.asList("0 s=0", "1008 s=1"), got);
    }
}
