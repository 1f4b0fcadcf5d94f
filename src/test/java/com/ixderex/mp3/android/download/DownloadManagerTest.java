/*
 * Robolectric tests drive the DownloadManager singleton against StubServer and check three records
 * of each download: the status callbacks collected in events, the entries collected in progress,
 * and the database row read back by column(). Each test gets a fresh listener and a save folder
 * named after its method, and column() filters rows by that folder, so rows left by earlier tests
 * in the shared database stay out of view. until() pumps the main looper while polling, so work
 * posted to the main thread runs while download threads proceed.
 */
package com.ixderex.mp3.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import stub.Catalogue;
import stub.Catalogue.Song;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TestName name = new TestName();

    private final Context ctx = RuntimeEnvironment.getApplication();
    /** {id, status} per status callback, in order. */
    private final List<long[]> events = new CopyOnWriteArrayList<>();
    /**
     * Every entry passed to onDownloadProgressChanged; pausedMidway takes the last one to locate
     * the temp file and to lock on.
     */
    private final List<DownloadEntry> progress = new CopyOnWriteArrayList<>();
    private final DownloadManager.DownloadProgressListener listener = new DownloadManager.DownloadProgressListener() {
        @Override
        public void onDownloadProgressChanged(DownloadEntry info) {
            progress.add(info);
        }

        @Override
        public void onDownloadStatusChanged(int status, String fileName, String saveName, int id) {
            events.add(new long[] {id, status});
        }
    };
    private DownloadManager manager;
    /** Each test downloads into its own folder (the manager and its database live for the whole JVM). */
    private File dir;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 100000 free blocks under the storage root so downloads pass the space check; the
        // low-space test lowers this to 100.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        manager = DownloadManager.getInstance(ctx);
        // Joins the loader thread if it is alive, so stored downloads are listed before this test
        // adds its own.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("DownloadThreadManager")) {
                t.join(); // stored downloads are loaded before the first add
            }
        }
        // Drains the main looper before the listener is added, so callbacks the load posted are
        // not counted in this test's events.
        ShadowLooper.idleMainLooper();
        manager.addDownloadListener(listener);
        manager.setMaxDownloadingSize(1);
        dir = new File(Environment.getExternalStorageDirectory(), name.getMethodName());
        // Each test's folder comes from its method name, so songFile() and column() see only that
        // test's files and rows.
        manager.setSavePath(dir.getPath());
    }

    @After
    public void tearDown() {
        manager.deleteDownloadListener(listener);
    }

    @Test
    public void downloadsTwoCatalogueSongsWhole() throws Exception {
        List<Song> songs = Catalogue.get().songs().subList(0, 2);
        // Both songs are queued before either is awaited; with one slot, they are downloaded in
        // turn.
        for (Song s : songs) {
            manager.addDownload((int) s.id);
        }
        for (Song s : songs) {
            // Waits for success and for scanned to read 1, so the row's final values and the
            // scanner's saved paths can be checked below.
            until(() -> statuses(s.id).contains(DownloadManager.STATUS_SUCCESS) && "1".equals(column(s.id, "scanned")));
            File file = songFile(s);
            assertArrayEquals(s.audio(), Files.readAllBytes(file.toPath()));
            // the running notice reads the entry's live status, which a quick download has already ended
            List<Integer> st = statuses(s.id);
            assertTrue(st.toString(), st.equals(Arrays.asList(192, 200)) || st.equals(Arrays.asList(200, 200)));
            assertTrue(progress.stream().anyMatch(e -> e.mSongId == s.id && e.mCurrentBytes > 0));
            assertEquals("200", column(s.id, "status"));
            assertEquals(file.getPath(), column(s.id, "_data"));
            assertEquals(s.album, column(s.id, "album"));
            assertEquals("1", column(s.id, "scanned"));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        }
    }

    @Test
    public void pausedDownloadResumesFromItsTempFile() throws Exception {
        Song s = Catalogue.get().songs().get(2);
        File temp = pausedMidway(s);
        manager.resumeDownload((int) s.id);
        until(() -> statuses(s.id).contains(DownloadManager.STATUS_SUCCESS));
        // the resumed thread asks for the rest (a 200 instead of 206 would end it with 412)
        assertArrayEquals(s.audio(), Files.readAllBytes(songFile(s).toPath()));
        assertFalse(temp.exists());
        // The order is the first pause (193), the resume that writes one chunk (192), the second
        // pause (193), the resume above (192), then success (200).
        assertEquals(Arrays.asList(193, 192, 193, 192, 200), statuses(s.id));
    }

    @Test
    public void deleteRemovesTheRowAndTheTempFile() throws Exception {
        Song s = Catalogue.get().songs().get(3);
        File temp = pausedMidway(s);
        manager.deleteDownload((int) s.id);
        // A null value means no row remains for this song in this test's folder.
        assertNull(column(s.id, "status"));
        assertFalse(temp.exists());
    }

    @Test
    public void savePathTakesTheNextDownloadWithItsOwnRow() throws Exception {
        Song s = Catalogue.get().songs().get(4);
        File first = dir;
        manager.addDownload((int) s.id);
        until(() -> "1".equals(column(s.id, "scanned")));
        // Appending 2 gives a new folder, so the second add's row and file are looked up there
        // while the first download's file stays in the old folder.
        dir = new File(first.getPath() + "2");
        manager.setSavePath(dir.getPath());
        manager.addDownload((int) s.id);
        until(() -> "1".equals(column(s.id, "scanned")));
        assertArrayEquals(s.audio(), Files.readAllBytes(songFile(s).toPath()));
        assertEquals(songFile(s).getPath(), column(s.id, "_data"));
        // The second download leaves the first folder's file in place, so one song ends with files
        // and rows in two folders.
        assertTrue(new File(first, songFile(s).getName()).exists());
    }

    @Test
    public void reportsUnknownSongMissingStorageAndLowSpace() throws Exception {
        manager.addDownload(999999);
        until(() -> !statuses(999999).isEmpty());
        assertEquals(Arrays.asList(DownloadManager.STATUS_SONG_ID_ERR), statuses(999999));

        Song s = Catalogue.get().songs().get(5);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        manager.addDownload((int) s.id);
        // With storage removed, the error is already reported when addDownload returns, so it is
        // checked without until().
        assertEquals(Arrays.asList(DownloadManager.STATUS_DEVICE_NOT_FOUND_ERROR), statuses(s.id));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 blocks of 4096 bytes, less than the song
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        manager.addDownload((int) s.id);
        until(() -> statuses(s.id).contains(DownloadManager.STATUS_INSUFFICIENT_SPACE_ERROR));
        // The download fails before any file is kept, but the row stays, with status 498.
        assertFalse(songFile(s).exists());
        assertEquals("498", column(s.id, "status"));
    }

    /**
     * Holds the download in the queue and pauses it there (the listener hands over its entry), then
     * resumes it while holding the entry's lock, which the download thread takes after each chunk:
     * the second pause lands after the first chunk. Returns the temp file.
     */
    private File pausedMidway(Song s) throws InterruptedException {
        int id = (int) s.id;
        // Zero slots keep the new entry queued, so the first pause reaches it before any byte is
        // written.
        manager.setMaxDownloadingSize(0);
        manager.addDownload(id);
        until(() -> column(s.id, "status") != null);
        manager.pauseDownload(id);
        until(() -> statuses(s.id).contains(DownloadManager.STATUS_RUNNING_PAUSED));
        // The last progress entry is the paused one; its save path and save name point at the
        // partial file.
        DownloadEntry entry = progress.get(progress.size() - 1);
        File temp = new File(entry.mSavePath, entry.mSaveName + ".temp");
        manager.setMaxDownloadingSize(1);
        synchronized (entry) {
            manager.resumeDownload(id);
            until(() -> temp.length() > 0);
            manager.pauseDownload(id);
        }
        // lastIndexOf exceeds indexOf only once a second 193 has arrived, that is, once the pause
        // issued inside the lock has been reported.
        until(() -> statuses(s.id).lastIndexOf(193) > statuses(s.id).indexOf(193));
        assertTrue(temp.length() > 0 && temp.length() < s.audio().length);
        assertEquals("193", column(s.id, "status"));
        return temp;
    }

    /**
     * Files are named author-album-title.mp3 inside the current dir, so tests that reassign dir
     * move where this looks.
     */
    private File songFile(Song s) {
        return new File(dir, s.author + "-" + s.album + "-" + s.title + ".mp3");
    }

    /** The column of the song's row in the current save path, or null without a row. */
    private String column(long id, String column) {
        // Rows are matched on both song_id and save_path, because one song may have rows in
        // several folders.
        Cursor c = DownloadDatabaseHelper.getInstance(ctx, "TingMp3DB.db", 1).query(
                TingMp3DB.DownloadItemColumns.getContentUri(), new String[] {column}, "song_id = ? AND save_path = ?",
                new String[] {String.valueOf(id), dir.getPath()}, null);
        try {
            // Only the first matching row is read; the cursor is closed in finally, even when
            // reading fails.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Keeps this id's statuses in arrival order, narrowed back to int; an id that was never
     * reported gives an empty list.
     */
    private List<Integer> statuses(long id) {
        List<Integer> list = new ArrayList<>();
        for (long[] e : events) {
            if (e[0] == id) {
                list.add((int) e[1]);
            }
        }
        return list;
    }

    /** Runs the main looper until done holds, while the download threads work. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s from the call; when it passes, assertTrue fails the test instead of
        // returning.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void resumeBeforeThePausedThreadEndsStillDownloadsWhole() throws Exception {
        Song s = Catalogue.get().songs().get(6);
        File base = dir;
        // six rounds: a start that finds the thread still running must not keep one of the five slots
        for (int i = 0; i < 6; i++) {
            // Clearing each round matters because pausedMidway waits for a second 193, which older
            // rounds' events would otherwise satisfy at once.
            events.clear();
            dir = new File(base, "round" + i);
            manager.setSavePath(dir.getPath());
            File temp = pausedMidway(s);
            DownloadEntry entry = progress.get(progress.size() - 1);
            long paused = temp.length();
            // While the entry's lock is held, the thread stalls after its next chunk, so both the
            // pause and the resume land while it is still running.
            synchronized (entry) {
                manager.resumeDownload((int) s.id);
                until(() -> temp.length() > paused);
                manager.pauseDownload((int) s.id);
                manager.resumeDownload((int) s.id);
            }
            until(() -> statuses(s.id).contains(DownloadManager.STATUS_SUCCESS));
            assertArrayEquals(s.audio(), Files.readAllBytes(songFile(s).toPath()));
            assertFalse(temp.exists());
        }
    }

    @Test
    public void downloadAddedBeforeTheStoredOnesLoadStarts() throws Exception {
        Song stored = Catalogue.get().songs().get(3);
        pausedMidway(stored); // a stored, half-done row that a load lists
        Song s = Catalogue.get().songs().get(8);
        manager.setMaxDownloadingSize(0);
        manager.addDownload((int) s.id);
        until(() -> column(s.id, "status") != null);
        // The controller's entry for the queued song is handed to the second manager built below.
        DownloadEntry entry = DownloadController.getInstance(ctx).getDownloadInfo(s.id);
        // a manager that is still to load the stored downloads (the load waits for this lock) gets the new one
        synchronized (ctx) {
            DownloadThreadManager starting = new DownloadThreadManager(ctx);
            starting.setMaxDownloadingSize(0);
            starting.addToDownloadList(entry);
        }
        until(() -> statuses(s.id).contains(DownloadManager.STATUS_SUCCESS));
        assertArrayEquals(s.audio(), Files.readAllBytes(songFile(s).toPath()));
        // Removes the half-done row and temp file that pausedMidway left for the stored song.
        manager.deleteDownload((int) stored.id);
    }

    @Test
    public void songAlreadyOnDiskQueuesNoOtherEntry() throws Exception {
        Song done = Catalogue.get().songs().get(7);
        Song there = Catalogue.get().songs().get(8);
        manager.addDownload((int) done.id);
        until(() -> "1".equals(column(done.id, "scanned")));
        // The second song's file is written into the folder before its add, so the add finds that
        // name already taken.
        Files.write(songFile(there).toPath(), there.audio());
        manager.addDownload((int) there.id);
        until(() -> statuses(there.id).contains(DownloadManager.STATUS_ALREADY_EXIST));

        // the first song, downloaded again into another folder, gets its own row and file
        dir = new File(dir.getPath() + "2");
        manager.setSavePath(dir.getPath());
        // Cleared, so the success awaited next comes from this add and not from the first
        // download.
        events.clear();
        manager.addDownload((int) done.id);
        until(() -> statuses(done.id).contains(DownloadManager.STATUS_SUCCESS));
        assertArrayEquals(done.audio(), Files.readAllBytes(songFile(done).toPath()));
        assertEquals("200", column(done.id, "status"));
    }

    @Test
    public void waitsWhileWifiIsOnButNotConnected() throws Exception {
        Song s = Catalogue.get().songs().get(7);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        manager.addDownload((int) s.id);
        // the connection drops while the song's details are fetched; the Wi-Fi radio stays on
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(DownloadUtils.isNetworkAvailable(ctx));
        until(() -> column(s.id, "status") != null);
        // Once the row exists, the entry's status is checked as 190; the resume below still has to
        // complete the download with the network restored.
        assertEquals(190, DownloadController.getInstance(ctx).getDownloadInfo(s.id).getDownloadStatus());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        manager.resumeDownload((int) s.id);
        until(() -> statuses(s.id).contains(DownloadManager.STATUS_SUCCESS));
        assertArrayEquals(s.audio(), Files.readAllBytes(songFile(s).toPath()));
    }
}
