/*
 * Tracks the timing and outcome of song downloads and turns each finished one into a log URL that
 * is sent later. addRecord opens a LogRecord keyed by song id, markConnecting stamps its start
 * time, and finishRecord closes it, builds the query string with buildLogParams and moves the URL
 * into pendingLogs. sendPendingLog then sends that URL and drops it. The two maps are shared state
 * on one lazily created instance. Calls for an id must come in that order, since each later step
 * does nothing when the earlier entry is missing.
 */
package com.ixderex.mp3.android.download;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.StringUtils;

import java.util.HashMap;

/**
 * DownloadLogger
 *
 */
class DownloadLogger {

    public long totalCount = 0;
    public long successCount = 0;
    public long failCount = 0;

    /**
     * Holds per-download state; state moves from NULL to CONNECT on start() and reaches COMPLETE
     * only through end(true) while already at DL.
     */
    static class LogRecord {

        public static final int DL_STATE_NULL = 0;

        public static final int DL_STATE_CONNECT = 1;

        public static final int DL_STATE_DL = 2;

        public static final int DL_STATE_COMPLETE = 3;

        public int state = DL_STATE_NULL;

        public boolean success = true;

        /**
         * -1 marks a record that was never started; start() replaces it with the current time.
         */
        public long beginTime = -1;

        public long startTime = 0;

        public long connectTime = 0;

        public long songId = 0;
        public String songVersion;
        public String artist = "";
        public String trackTitle = "";
        public String album = "";
        public String from = "";
        public String from2 = "";

        public long duration;
        public long recordStartMillis;

        public LogRecord() {
            state = DL_STATE_NULL;
        }

        /**
         * Sets startTime and beginTime to the same wall-clock instant and moves to CONNECT,
         * whatever the prior state.
         */
        public void start() {
            long now = System.currentTimeMillis();
            state = DL_STATE_CONNECT;
            startTime = now;
            beginTime = now;
        }

        /**
         * Stores the outcome in every case; state changes only from DL to COMPLETE on success, and
         * other states just log.
         */
        public void end(boolean success) {
            this.success = success;
            if (state == DL_STATE_DL) {
                LogUtil.d("DownloadLog", "+++endDlAction,DL_STATE_DL");
                if (success) {
                    state = DL_STATE_COMPLETE;
                }
            } else if(state == DL_STATE_CONNECT) {
            	LogUtil.d("DownloadLog", "+++endDlAction,DL_STATE_CONNECT");
            }else{
                LogUtil.d("DownloadLog", "+++endDlAction,DL_STATE_NULL");
            }
            return;
        }

    }

    private static DownloadLogger instance;

    /**
     * Static, so it keeps the context passed by the first getInstance call for the life of the
     * class.
     */
    static Context appContext;

    private static LogUtils logUtils;

    private HashMap<Long, LogRecord> pendingRecords;
    private HashMap<Long, String> pendingLogs;

    /**
     * @param context
     *            context from Application
     * @return the instance of DownloadLogger
     */
    public static synchronized DownloadLogger getInstance(Context context) {
        // Only the first call creates the instance; the context passed to later calls is ignored.
        if (instance == null) {
            instance = new DownloadLogger(context);
        }
        return instance;
    }

    private DownloadLogger(Context context) {
        pendingRecords = new HashMap<Long, LogRecord>();
        pendingLogs = new HashMap<Long, String>();
        appContext = context;
        logUtils = LogUtils.createInstance(appContext);
    }

    /**
     * Starts a download record for the given entry, keyed by its song id.
     *
     * @param {DownloadEntry}
     * @return the song id, or -1 if the entry is null
     */

    public long addRecord(DownloadEntry downloadEntry) {
        if (downloadEntry == null)
            return -1;

        LogRecord record = new LogRecord();
        record.songId = downloadEntry.mSongId;
        record.songVersion = downloadEntry.mSongVersion;
        record.artist = downloadEntry.mArtist;
        record.album = downloadEntry.mAlbum;
        record.trackTitle = downloadEntry.mTrackTitle;

        record.recordStartMillis = System.currentTimeMillis();
        // A second record for the same song id replaces the first.
        this.pendingRecords.put(record.songId, record);

        return record.songId;
    }

    /**
     * Finishes the record of the given song id and queues its log
     * (at most 10 pending logs).
     *
     * @param id song id
     * @param success whether the download succeeded
     */
    public void finishRecord(long id, boolean success) {
        LogRecord r = this.pendingRecords.get(id);
        if (r == null)
            return;
        r.end(success);
        if (pendingLogs == null) {
            pendingLogs = new HashMap<Long, String>();
        }

        // When 10 logs are already waiting, nothing is queued and the record stays in
        // pendingRecords.
        if (pendingLogs.size() >= 10)
            return;
        // Elapsed time since addRecord in whole seconds, truncated, so 2500 ms gives 2.
        r.duration = (System.currentTimeMillis() - r.recordStartMillis) / 1000;
        String paras = buildLogParams(r);
        if (StringUtils.isEmpty(paras)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The parameters start with "&", so they append directly to the common URL.
        sb.append(logUtils.getCommonUrl()).append(paras);
        this.pendingLogs.put(id, sb.toString());

        // Removed only after a log is queued, so the early returns above leave the record pending.
        this.pendingRecords.remove(id);
    }

    public void markConnecting(long id) {
        LogRecord r = this.pendingRecords.get(id);
        if (r == null)
            return;

        r.start();
    }

    public void sendPendingLog(long id) {
        LogUtil.d("DownloadLog", "++++sendDlLog, songId;" + id);
        String log = pendingLogs.get(id);
        if (StringUtils.isEmpty(log))
            return;
        // Removed before sending, so each queued log is sent at most once even if sendLog fails.
        pendingLogs.remove(id);
        logUtils.sendLog(log, "download");
    }

    /**
     * Build Download Log Params
     *
     * @param {LogRecord}
     * @return {String}
     */
    private String buildLogParams(LogRecord item) {
        if (item == null)
            return "";

        // Each field is formatted by logUtils and joined with "&" in a fixed order; a null item
        // yields "", which finishRecord treats as nothing to queue.
        StringBuilder b = new StringBuilder();

        b.append("&")
         .append(logUtils.getAction(LogUtils.ACTION_DOWNLOAD_TYPE))
         .append("&")
         .append(logUtils.getSongUid(Long.toString(item.songId)))
         .append("&")
         .append(logUtils.getSongVersion(item.songVersion))
         .append("&")
         .append(logUtils.getSinger(item.artist))
         .append("&")
         .append(logUtils.getTrackTitle(item.trackTitle))
         .append("&")
         .append(logUtils.getAlbum(item.album))
         .append("&")
         .append(logUtils.getDuration(item.duration))
         .append("&")
         .append(logUtils.getSuccess(item.success))
         .append("&")
         .append(logUtils.getFrom(item.from))
         .append("&")
         .append(logUtils.getFrom2(item.from2))
         .append("&")
         .append(logUtils.getConnectTime(item.connectTime))
         .append("&")
         .append(logUtils.getBeginTime(item.beginTime));

        return b.toString();
    }

}
