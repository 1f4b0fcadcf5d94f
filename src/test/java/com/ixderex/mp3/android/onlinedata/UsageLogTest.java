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

import com.ixderex.mp3.android.download.DownloadEntry;
import com.ixderex.mp3.android.download.DownloadManager;
import com.ixderex.mp3.android.player.StreamPlayer;
import com.ixderex.mp3.android.utils.LogDb;
import com.ixderex.mp3.android.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** LogUtils keeps the first Context of the JVM: the marker and the network are that one's. */
    static Context libraryContext() throws Exception {
        LogUtils.createInstance(RuntimeEnvironment.getApplication());
        Field context = LogUtils.class.getDeclaredField("context");
        context.setAccessible(true);
        return (Context) context.get(null);
    }

    /** The engine starts once per JVM: this makes the next start a fresh install's. */
    private static void newInstall() throws Exception {
        new File(libraryContext().getFilesDir() + "first_launch").delete();
        Field engine = OnlineManagerEngine.class.getDeclaredField("mInstance");
        engine.setAccessible(true);
        engine.set(null, null);
    }

    /** The statistics requests of one action that reached the stand-in, once the first has come. */
    static List<String> stats(String action) throws InterruptedException {
        Pattern pattern = Pattern.compile("GET stats\\.example/v\\.gif\\?.*&action=" + action + "(&.*)?");
        for (int i = 0; i < 100 && requests(pattern).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        return requests(pattern);
    }

    private static List<String> requests(Pattern pattern) {
        List<String> found = new ArrayList<String>();
        for (String request : StubServer.requests()) {
            if (pattern.matcher(request).matches()) {
                found.add(request);
            }
        }
        return found;
    }

    /** mcs= carries the app key under a fresh random IV each time. */
    static String withoutMcs(String url) {
        return url.replaceFirst("&mcs=[^&]*", "");
    }

    @Test
    public void engineStartSendsTheFirstLaunchAndStartLogsOnce() throws Exception {
        StubServer.start();
        newInstall();
        StubServer.clearRequests();
        OnlineManagerEngine.getInstance(ctx);
        List<String> install = stats("install");
        List<String> start = stats("start");
        assertEquals(install.toString(), 1, install.size());
        assertEquals(start.toString(), 1, start.size());
        LogUtils log = LogUtils.createInstance(ctx);
        String common = "GET " + withoutMcs(log.getCommonUrl()).substring("http://".length());
        assertTrue(common, common.startsWith("GET stats.example/v.gif?pid=121&type=7&mc="));
        assertTrue(common, common.contains("&mod=android&uid=[IMEI]NULL&dm=" + Build.MODEL + "&ns=0")); // Robolectric networks have no type name
        assertEquals(common + "&action=install", withoutMcs(install.get(0)));
        assertEquals(common + "&action=start&sv=" + Build.VERSION.RELEASE + "&carrier=&ns=0&"
                + log.getMarketChannel() + "&fl=0", withoutMcs(start.get(0)));
    }

    @Test
    public void offlineFirstLaunchIsKeptInLogDbAndSentAtTheNextStart() throws Exception {
        StubServer.start();
        OnlineDataLog log = OnlineDataLog.createInstance(ctx);
        newInstall();
        LogDb.clearLog(ctx);
        StubServer.clearRequests();
        List<NetworkInfo> connected = new ArrayList<NetworkInfo>();
        for (Context context : new Context[] {OnlineDataLog.mContext, libraryContext()}) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        assertEquals("action=share", rows.getString(0)); // type 9 is both share and install
        assertFalse(rows.getString(1), rows.getString(1).contains("action"));
        rows.close();

        OnlineManagerEngine.getInstance(ctx); // the next start
        assertEquals(1, stats("start").size());
        List<String> install = stats("install");
        assertEquals(install.toString(), 1, install.size());
        assertEquals(withoutMcs("GET " + LogUtils.createInstance(ctx).getCommonUrl().substring("http://".length())
                + "&action=install"), withoutMcs(install.get(0)));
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
        List<String> logs = stats("search");
        assertEquals(logs.toString(), 2, logs.size());
        assertTrue(logs.toString(), logs.get(0).endsWith("&action=search&hasresult=1")
                ^ logs.get(1).endsWith("&action=search&hasresult=1"));
        assertTrue(logs.toString(), logs.get(0).endsWith("&action=search&hasresult=0")
                ^ logs.get(1).endsWith("&action=search&hasresult=0"));
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 300 && !latch.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, latch.getCount());
    }

    /** The song's part of a play or download log: id, no version, singer, title and album URL-encoded. */
    private static String song(Catalogue.Song song) throws Exception {
        return ("&suid=" + song.id + "&svs=&singer=" + URLEncoder.encode(song.author, "UTF-8") + "&title="
                + URLEncoder.encode(song.title, "UTF-8") + "&album=" + URLEncoder.encode(song.album, "UTF-8"))
                .replace("+", "%20");
    }

    @Test
    public void playSendsThePlayLogWhenStopped() throws Exception {
        StubServer.start();
        final Catalogue.Song song = Catalogue.get().songs().get(4);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(song.duration * 1000, 0));
        StreamPlayer player = new StreamPlayer(ctx);
        final CountDownLatch loaded = new CountDownLatch(1);
        player.setOnBufferingUpdateListener(new StreamPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onBufferingEnd() {
                loaded.countDown();
            }
        });
        StubServer.clearRequests();
        player.play(song.id);
        await(loaded);
        player.start();
        Thread.sleep(1000);
        player.stop();
        player.release();
        List<String> logs = stats("play");
        assertEquals(logs.toString(), 1, logs.size());
        String common = Pattern.quote("GET " + withoutMcs(LogUtils.createInstance(ctx).getCommonUrl()).substring(7));
        assertTrue(logs.get(0), withoutMcs(logs.get(0)).matches(common + "&action=play" + Pattern.quote(song(song))
                + "&s=1&ct=\\d+&st=0&pt=[1-9]\\d*&from=SDK&from2=SDK&tt=" + song.duration));
    }

    @Test
    public void downloadSendsTheDownloadLogWhenDone() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        final Catalogue.Song song = Catalogue.get().songs().get(2);
        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager downloads = DownloadManager.getInstance(ctx);
        downloads.addDownloadListener(new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgressChanged(DownloadEntry info) {
            }

            @Override
            public void onDownloadStatusChanged(int status, String saveDir, String fileName, int id) {
                if (id == song.id && status >= DownloadManager.STATUS_SUCCESS) {
                    done.countDown();
                }
            }
        });
        StubServer.clearRequests();
        downloads.addDownload((int) song.id);
        await(done);
        List<String> logs = stats("dl");
        assertEquals(logs.toString(), 1, logs.size());
        String common = Pattern.quote("GET " + withoutMcs(LogUtils.createInstance(ctx).getCommonUrl()).substring(7));
        assertTrue(logs.get(0), withoutMcs(logs.get(0)).matches(common + "&action=dl" + Pattern.quote(song(song))
                + "&pt=\\d+&s=1&from=SDK&from2=SDK&ct=0&st=[1-9]\\d*"));
    }
}
