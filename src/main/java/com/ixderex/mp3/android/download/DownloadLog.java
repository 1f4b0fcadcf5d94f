/*
 * Records one log entry per song download, keyed by song uid, and queues it for sending. Callers
 * go in this order: beginDlAction opens a DlAction, beginDlConnect and endDlConnect time the
 * connection, endDlAction turns the result into a log url, and sendDlLog sends that url. The
 * instance comes from createInstance, and its static log and mContext are set once by the
 * constructor.
 */
package com.ixderex.mp3.android.download;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.StringUtils;

import java.util.HashMap;

/**
 * Collects statistics of running downloads and sends them to the log server.
 * mCurrentDlActions holds the in-progress download actions by song uid,
 * mDlActionUrls holds the log urls waiting to be sent by song uid.
 */
class DownloadLog {
	private static final String TAG = "DownloadLog";

	/**
	 * Set in the constructor and used by getDlParams for every parameter, by endDlAction for the
	 * common prefix and by sendDlLog for sending.
	 */
	private static LogUtils log;
	static Context mContext;
	boolean mIsBuildingCache;

	public static final String PARAM_SEP = "&";

	public static final String TAG_ALBUM = "album"; // 专辑名称
	public static final String TAG_SONG_FROM = "from"; 
	public static final String TAG_SONG_FROM2 = "from2"; 
	public static final String TAG_SONG_UID = "suid"; 
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_SINGER = "singer"; // 歌手名
	public static final String TAG_TRACK_TITLE = "title"; // 歌曲名称
	public static final String TAG_CONNECT_TIME = "ct"; // 连接时间 /s
	public static final long MAX_CONNECT_TIME = 30000;
	// download connect begin time
	public long mDownLoadConnectBegin;
	// download connect duration, /s
	public long mDownLoadConnectDuration;
	public long mDownloadCostTime;

	// begin time. current time. /s
	public static final String TAG_BEGIN_TIME = "st";

	/**
	 * Upper bound on log urls waiting in mDlActionUrls; endDlAction queues nothing more once this
	 * many are held.
	 */
	private static final int CACHE_DL_NUM = 10;

	private DownloadLog(Context context) {
		mDownLoadConnectBegin = 0;
		mDownLoadConnectDuration = 0;
		mDownloadCostTime = 0;
		mContext = context;
		log = LogUtils.createInstance(mContext);
	}

	private static DownloadLog mLogController;

	/**
	 * Synchronized so two threads cannot each build an instance; only the first caller's context
	 * is kept and later contexts are ignored.
	 */
	public static synchronized DownloadLog createInstance(Context c) {
		if (mLogController == null) {
			mLogController = new DownloadLog(c);
		}
		return mLogController;
	}

	/**
	 * Connection state of one download; moves from DL_STATE_NULL to CONNECT in beginConnect, to DL
	 * in endConnect, and to DL_DONE in endDlAction.
	 */
	static class DlAction {

		public DlAction() {
			mDlState = DL_STATE_NULL;
		}

		// 需要记录日志的下载过程状态
		private static final int DL_STATE_NULL = 0;
		private static final int DL_STATE_CONNECT = 1;
		private static final int DL_STATE_DL = 2;
		private static final int DL_STATE_DL_DONE = 3;

		public int mDlState = DL_STATE_NULL;
		public boolean mDlSuccess = true;

		public long mDlBeginTime = -1;

		public long mDlConnectBegin = 0;
		public long mDlConnectDuration = 0;

		// song information
		public long mDlSongUid = 0;
		public String mDlSongVersion;
		public String mDlSinger = "";
		public String mDlTrackTitle = "";
		public String mDlAlbum = "";
		public String mDlFrom = "";
		public String mDlFrom2 = "";

		public long mBeginDlTime;
		public long mDlDuration;

		public void beginConnect() {
			long currentTime = System.currentTimeMillis();
			mDlState = DL_STATE_CONNECT;
			mDlConnectBegin = currentTime;
			mDlBeginTime = currentTime;
		}

		/**
		 * On success the connect time is kept in whole seconds, e.g. begin 10,000 ms and end
		 * 12,500 ms gives 2, and mDlBeginTime moves to the end time; a missing begin time, a clock
		 * that did not advance, or a failure drops back to DL_STATE_NULL.
		 */
		public void endConnect(boolean success) {
			long currentTime = System.currentTimeMillis();
			if (success) {
				mDlState = DL_STATE_DL;
				if (mDlConnectBegin <= 0) {
					mDlState = DL_STATE_NULL;
					mDlBeginTime = 0;
				} else {
					if (currentTime > mDlConnectBegin) {
						mDlConnectDuration = (currentTime - mDlConnectBegin) / 1000;
						mDlBeginTime = currentTime;
					} else {
						mDlState = DL_STATE_NULL;
					}
				}
			} else {
				mDlState = DL_STATE_NULL;
				mDlBeginTime = 0;
			}
		}

		/**
		 * Only a download that reached DL_STATE_DL and succeeded becomes DL_STATE_DL_DONE; other
		 * states are only logged, while mDlSuccess always takes the given result.
		 */
		public void endDlAction(boolean success) {

			mDlSuccess = success;
			if (mDlState == DL_STATE_DL) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_DL");
				if (success) {
					mDlState = DL_STATE_DL_DONE;
				}
			} else if (mDlState == DL_STATE_CONNECT) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_CONNECT");
			} else {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_NULL");
			}
		}

	}// end DlAction class

	/** Used to log the song download operation start */
	public long beginDlAction(DownloadEntry info) {
		// Returns -1 in place of a song uid when there is no entry.
		if (info == null) {
			return -1;
		}

		DlAction di = new DlAction();
		di.mDlSongUid = info.mSongId;
		di.mDlSongVersion = info.mSongVersion;
		di.mDlSinger = info.mArtist;
		di.mDlAlbum = info.mAlbum;
		di.mDlTrackTitle = info.mTrackTitle;

		di.mBeginDlTime = System.currentTimeMillis();

		// A second start for the same uid replaces the earlier action.
		mCurrentDlActions.put(Long.valueOf(di.mDlSongUid), di);
		return di.mDlSongUid;
	}

	public void endDlAction(long songUid, boolean success) {

		DlAction di = mCurrentDlActions.get(songUid);
		if (di == null) {
			return;
		}
		di.endDlAction(success);

		if (mDlActionUrls == null) {
			mDlActionUrls = new HashMap<Long, String>();
		}

		// Once the queue is full, this returns early, the action stays in mCurrentDlActions and
		// its result is not queued.
		if (mDlActionUrls.size() >= CACHE_DL_NUM) {
			return;
		}

		// Whole seconds since beginDlAction, e.g. 65,400 ms elapsed gives 65.
		di.mDlDuration = (System.currentTimeMillis() - di.mBeginDlTime) / 1000;

		String url = getDlParams(di);
		if (StringUtils.isEmpty(url)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		// The parameters from getDlParams each begin with PARAM_SEP, so they are appended straight
		// after the common url.
		sb.append(log.getCommonUrl()).append(url);

		mDlActionUrls.put(Long.valueOf(songUid), sb.toString());
		// The action is removed only after its url is queued, so a failed step above leaves it in
		// place.
		mCurrentDlActions.remove(Long.valueOf(songUid));
	}

	public void beginDlConnect(long songUid) {
		DlAction info = mCurrentDlActions.get(songUid);
		if (info == null) {
			return;
		}
		info.beginConnect();
	}

	public void endDlConnect(long songUid, boolean success) {
		DlAction info = mCurrentDlActions.get(songUid);
		if (info == null) {
			return;
		}
		info.endConnect(success);
	}

	private HashMap<Long, DlAction> mCurrentDlActions = new HashMap<Long, DlAction>();
	private HashMap<Long, String> mDlActionUrls = new HashMap<Long, String>();

	/**
	 * Each queued url is sent at most once, since it is removed before sending; an uid with no
	 * queued url does nothing.
	 */
	public void sendDlLog(long songUid) {

		LogUtil.d(TAG, "++++sendDlLog, songId;" + songUid);
		String url = mDlActionUrls.get(songUid);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		mDlActionUrls.remove(Long.valueOf(songUid));
		log.sendLog(url, "download");
	};

	/**
	 * Builds the query in a fixed order, each value formatted by LogUtils and prefixed with
	 * PARAM_SEP, ending with connect time and begin time.
	 */
	private String getDlParams(DlAction di) {
		if (di == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(PARAM_SEP).append(log.getAction(LogUtils.ACTION_DOWNLOAD_TYPE));
		sb.append(PARAM_SEP).append(log.getSongUid(Long.toString(di.mDlSongUid)));
		sb.append(PARAM_SEP).append(log.getSongVersion(di.mDlSongVersion));
		sb.append(PARAM_SEP).append(log.getSinger(di.mDlSinger));
		sb.append(PARAM_SEP).append(log.getTrackTitle(di.mDlTrackTitle));
		sb.append(PARAM_SEP).append(log.getAlbum(di.mDlAlbum));
		sb.append(PARAM_SEP).append(log.getDuration(di.mDlDuration));
		sb.append(PARAM_SEP).append(log.getSuccess(di.mDlSuccess));

		sb.append(PARAM_SEP).append(log.getFrom(di.mDlFrom));
		sb.append(PARAM_SEP).append(log.getFrom2(di.mDlFrom2));

		sb.append(PARAM_SEP).append(log.getConnectTime(di.mDlConnectDuration)); // 实际上是连接时间
		sb.append(PARAM_SEP).append(log.getBeginTime(di.mDlBeginTime));

		return sb.toString();
	};
}
