/*
 * Tests of the JobManager singleton using WaitingJob, which blocks on a latch. A job that ends is
 * post-run once and never timed out. A job still running past its max time gets one onTimeOut and
 * an interrupt on its worker. A job the executor refuses gets onTimeOut at once and never starts.
 * Time limits are exercised by advancing the main looper's clock rather than by waiting in real
 * time.
 */
package com.ixderex.mp3.android.onlinedata;

import static com.ixderex.mp3.android.onlinedata.ImageManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs added to JobManager: run, post-run, timeout and rejection, on the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    /** Waits for release (or an interrupt) and counts its callbacks, which come on the main thread. */
    private static class WaitingJob extends Job {
        final CountDownLatch release;
        /**
         * These flags are volatile because run() writes them on a worker while the test polls; the
         * counters change only in callbacks on the main thread.
         */
        volatile boolean started, interrupted;
        int timeOuts, postRuns;

        WaitingJob(CountDownLatch release, int maxTime) {
            this.release = release;
            setMaxTime(maxTime);
        }

        protected void run() {
            started = true;
            try {
                release.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }

        public void onTimeOut() {
            timeOuts++;
        }

        protected void onPostRun() {
            postRuns++;
        }
    }

    @Test
    public void finishedJobIsPostRunAndNeverTimesOut() {
        // A zero-count latch lets run() return at once.
        WaitingJob job = new WaitingJob(new CountDownLatch(0), 100);
        assertTrue(JobManager.getInstance().addJob(job));
        // Waiting for no active worker as well ensures the job has fully finished before the clock
        // moves.
        waitFor(() -> job.postRuns == 1 && JobManager.getInstance().executor.getActiveCount() == 0);
        assertTrue(job.isFinish());
        // A full second, ten times the 100 ms limit, must still produce no timeout for a finished
        // job.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, job.timeOuts);
    }

    @Test
    public void overdueJobIsInterruptedOnItsWorker() {
        WaitingJob job = new WaitingJob(new CountDownLatch(1), 100);
        JobManager.getInstance().addJob(job);
        waitFor(() -> job.started);
        // Advancing exactly the 100 ms max time fires one timeout while run() is still blocked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The interrupt must reach the worker, not the test thread; Thread.interrupted() also
        // clears the flag it reads.
        assertFalse(Thread.interrupted());
        assertEquals(1, job.timeOuts);
        waitFor(() -> job.interrupted && job.postRuns == 1);
    }

    @Test
    public void twelfthPendingJobIsToldAtOnce() {
        // a new manager: 2 core threads, 3 queued jobs, 6 more threads, then rejection
        JobManager.stop();
        ShadowLooper.idleMainLooper();
        CountDownLatch release = new CountDownLatch(1);
        List<WaitingJob> jobs = new ArrayList<WaitingJob>();
        for (int i = 0; i < 12; i++) {
            jobs.add(new WaitingJob(release, 30000));
            JobManager.getInstance().addJob(jobs.get(i));
        }
        ShadowLooper.idleMainLooper();
        assertFalse(Thread.interrupted());
        // Two running, three queued and six extra threads accept eleven jobs, so index 11 is the
        // one refused and told through onTimeOut.
        WaitingJob rejected = jobs.remove(11);
        assertEquals(1, rejected.timeOuts);

        release.countDown();
        waitFor(() -> jobs.stream().allMatch(j -> j.postRuns == 1)
                && JobManager.getInstance().executor.getActiveCount() == 0);
        // 30 s is every job's max time; advancing that far after all have finished must time out
        // none of them, nor the refused one a second time.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(rejected.started);
        assertEquals(1, rejected.timeOuts);
        assertTrue(jobs.stream().allMatch(j -> j.timeOuts == 0));
    }
}
