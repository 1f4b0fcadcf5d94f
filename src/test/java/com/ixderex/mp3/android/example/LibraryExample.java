/*
 * Runs the library end to end the way a caller would: a synchronous search through the
 * OnlineSearchDataManager from OnlineManagerEngine, then a download of the first hit through the
 * DownloadManager singleton. The listener prints every status and counts the latch down on the
 * first one at or above STATUS_SUCCESS. The test thread waits on that latch in 100 ms slices,
 * pumping the main looper between them, for at most 300 slices.
 */
package com.ixderex.mp3.android.example;

import android.content.Context;
import android.os.Environment;

import com.ixderex.mp3.android.download.DownloadEntry;
import com.ixderex.mp3.android.download.DownloadManager;
import com.ixderex.mp3.android.onlinedata.OnlineManagerEngine;
import com.ixderex.mp3.android.onlinedata.OnlineSearchDataManager;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stub.StubServer;

/**
 * The README's example: the library used the way an app uses it. Robolectric is the Android host
 * and the stand-in server the online side; the host's part is only the storage it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void searchAndDownload() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Context ctx = RuntimeEnvironment.getApplication();

        OnlineSearchDataManager search = OnlineManagerEngine.getInstance(ctx).getOnlineSearchDataManager(ctx);
        // Asks for page 1 with up to 10 items; the first item's id is the one downloaded below.
        SearchResultData result = search.searchSongSync("Lena Ray", 1, 10);
        for (SearchResultSong song : result.mItems) {
            System.out.println("found " + song.mSongId + ": " + song.mTitle + " - " + song.mAuthor);
        }

        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager downloads = DownloadManager.getInstance(ctx);
        downloads.addDownloadListener(new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadProgressChanged(DownloadEntry info) {
            }

            @Override
            public void onDownloadStatusChanged(int status, String saveDir, String fileName, int id) {
                System.out.println("song " + id + " status " + status + (status == DownloadManager.STATUS_SUCCESS ? ", saved as " + fileName : ""));
                // Any status from STATUS_SUCCESS upward ends the wait, so both success and the
                // higher codes release it.
                if (status >= DownloadManager.STATUS_SUCCESS) {
                    done.countDown();
                }
            }
        });
        // The search result holds the id as a string, so it is parsed into the int that
        // addDownload takes.
        downloads.addDownload(Integer.parseInt(result.mItems.get(0).mSongId));
        // Pumping the main looper between waits lets callbacks that go through it reach the
        // listener before the latch is checked again.
        for (int i = 0; i < 300 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
    }
}
