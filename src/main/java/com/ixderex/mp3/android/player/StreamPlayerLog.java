/*
 * Keeps timing and song data for the one play that is current, turns it into a query string when
 * the play ends, and holds up to ten such URLs by play id until sendPlayLog sends them. The
 * singleton from createInstance must exist first, because the constructor is the only place that
 * sets the static log helper used to build and send URLs. A caller takes the id returned by
 * beginPlayAction and passes it to the connect, play and total-time methods, then to endPlayAction
 * and sendPlayLog. A call whose id is not the current action's id does nothing.
 */
package com.ixderex.mp3.android.player;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.StringUtils;

import java.util.HashMap;

class StreamPlayerLog {

	/**
	 * Static and set by each construction; with the singleton that means once, by the first
	 * createInstance call.
	 */
	static Context mContext;
	/**
	 * Set only in the constructor; endPlayAction, sendPlayLog and getPlayParams all read it.
	 */
	private static LogUtils log;

	public static final String TAG_SONG_UID = "suid";
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_SINGER = "singer";
	public static final String TAG_TRACK_TITLE = "title";
	public static final String TAG_PLAYED_TIME = "pt";
	/**
	 * Twenty minutes in milliseconds, 1,200,000; the long literals keep the product in long
	 * arithmetic.
	 */
	public static final long MAX_PLAY_TIME = 20l * 60l * 1000l;
	public static final String TAG_TOTAL_TIME = "tt";
	public static final String TAG_SONG_IN_LIST = "list";


	private static final String TAG = "StreamPlayerLog";

	private static StreamPlayerLog mLogController;

	private StreamPlayerLog(Context ctx) {
		mContext = ctx;
		log = LogUtils.createInstance(mContext);
	}

	/**
	 * Only the first call builds the instance, so a context passed to any later call is ignored.
	 */
	public static synchronized StreamPlayerLog createInstance(Context ctx) {
		if (mLogController == null) {
			mLogController = new StreamPlayerLog(ctx);
		}
		return mLogController;
	}

	/**
	 * Holds one play attempt; its state moves NULL to CONNECT to PLAY through beginConnect and
	 * endConnect.
	 */
	static class PlayAction {

		/**
		 * Shared by every action and incremented before use, so the first id is 1 and the -1 that
		 * beginPlayAction returns for a null song never matches an action.
		 */
		private static long mPlayIdx = 0;

		public PlayAction() {
			mPlayIdx++;
			mPlayId = mPlayIdx;
			mPlayState = PLAY_STATE_NULL;
		}

		public static final int PLAY_STATE_NULL = 0;
		public static final int PLAY_STATE_CONNECT = 1;
		public static final int PLAY_STATE_PLAY = 2;
		public int mPlayState = PLAY_STATE_NULL;

		private long mPlayId;
		/**
		 * in milliseconds
		 */
		public long mPlayBeginTime = -1;
		/**
		 * in milliseconds, the first beginPlay's time, which the log reports
		 */
		public long mPlayFirstBeginTime = -1;
		/**
		 * Written only by endConnect, so a play that never connects keeps false and is reported as
		 * a success.
		 */
		public boolean mIsConnectError;
		/**
		 * Whole seconds, summed over every beginPlay/endPlay pair of this action.
		 */
		public long mPlayDuration = 0;

		/**
		 * in milliseconds
		 */
		public long mPlayConnectBeginTime = 0;

		/**
		 * in seconds
		 */
		public long mPlayConnectDuration = 0;

		public String mPlaySongUid;
		public String mPlaySongVersion;
		public String mPlaySinger = "";
		public String mPlayTrackTitle = "";
		public String mPlayAlbum = "";
		public String mPlayFrom = "";
		public String mPlayFrom2 = "";

		public void beginConnect() {
			mPlayState = PLAY_STATE_CONNECT;
			mPlayConnectBeginTime = System.currentTimeMillis();
		}

		/**
		 * With no beginConnect before it, a successful call still moves the state to PLAY but
		 * returns before the duration and error flag are set.
		 */
		public void endConnect(boolean isSuccess) {
			if (isSuccess) {
				mPlayState = PLAY_STATE_PLAY;
			}

			if (mPlayConnectBeginTime <= 0) {
				return;
			}
			long curTime = System.currentTimeMillis();
			if (curTime > mPlayConnectBeginTime) {
				// Adding 500 rounds to the nearest second: 1,499 ms gives 1 and 1,500 ms gives 2.
				mPlayConnectDuration = (curTime - mPlayConnectBeginTime + 500) / 1000;
			} else {
				// If the clock has not moved forward since beginConnect, the state goes back to
				// NULL and the duration stays unchanged.
				mPlayState = PLAY_STATE_NULL;
			}

			mIsConnectError = isSuccess ? false : true;

		}

		public void beginPlay() {
			mPlayBeginTime = System.currentTimeMillis();
			// Only the first start is kept, so the reported begin time does not move after a pause
			// and resume.
			if (mPlayFirstBeginTime < 0) {
				mPlayFirstBeginTime = mPlayBeginTime;
			}
		}

		public void endPlay() {
			// Both the initial -1 and the 0 left by a previous endPlay stop this, so a second
			// endPlay adds nothing.
			if (mPlayBeginTime <= 0) {
				return;
			}
			long curTime = System.currentTimeMillis();
			long delta = curTime - mPlayBeginTime;
			if (delta > 0) {
				// Each segment is cut down to whole seconds (2,900 ms adds 2), so the fractions of
				// several segments are lost.
				mPlayDuration += delta / 1000;
			}
			mPlayBeginTime = 0;
		}

		/**
		 * Whole seconds, as set by setTotalTime.
		 */
		public long mTotalTime = 0;
	}

	public PlayAction mCurPlayAction = null;
	/**
	 * Created on first use by endPlayAction, and emptied one entry at a time by sendPlayLog.
	 */
	private HashMap<Long, String> mPlayActionUrls;
	private static final int CACHE_PLAY_NUM = 10;

	/**
	 * Replaces any current action, so a play that never reached endPlayAction is dropped; the song
	 * version and both "from" fields keep their defaults.
	 */
	public long beginPlayAction(SongDetail bean) {
		if (bean == null) {
			return -1;
		}
		PlayAction action = new PlayAction();
		action.mPlaySongUid = bean.mSongId;
		action.mPlaySinger = bean.mAuthor;
		action.mPlayAlbum = bean.mAlbumTitle;
		action.mPlayTrackTitle = bean.mTitle;
		mCurPlayAction = action;
		return action.mPlayId;
	}

	public void endPlayAction(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		if (mPlayActionUrls == null) {
			mPlayActionUrls = new HashMap<Long, String>();
		}
		// When ten URLs are waiting, this returns before mCurPlayAction is cleared, so the action
		// stays current and no URL is stored.
		if (mPlayActionUrls.size() >= CACHE_PLAY_NUM) {
			return;
		}

		String playParams = getPlayParams(mCurPlayAction);
		if (StringUtils.isEmpty(playParams)) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(log.getCommonUrl());
		builder.append(playParams);

		mPlayActionUrls.put(playId, builder.toString());

		mCurPlayAction = null;
	}

	public void beginPlayConnect(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginConnect();
	}

	public void endPlayConnect(long playId, boolean isSuccess) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endConnect(isSuccess);
	}

	public void beginPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginPlay();
	}

	public void endPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endPlay();
	}

	public void setTotalTime(long playId, long totalTime) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		// Converts milliseconds to whole seconds by truncation: 245,900 gives 245.
		mCurPlayAction.mTotalTime = totalTime / 1000;
	}

	/**
	 * Each URL is sent at most once, because it is removed after sending; an id that was never
	 * stored is ignored.
	 */
	public void sendPlayLog(long playId) {
		LogUtil.d(TAG, "++++sendPlayLog,playId;" + playId);
		if (mPlayActionUrls == null || mPlayActionUrls.size() == 0) {
			return;
		}

		String url = mPlayActionUrls.get(playId);
		LogUtil.d(TAG, "++++sendPlayLog,url;" + url);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		log.sendLog(url, "play");
		mPlayActionUrls.remove(playId);
		return;
	}

	private String getPlayParams(PlayAction act) {
		if (act == null) {
			return "";
		}
		// Every field is preceded by '&', so the result can be appended straight after the common
		// URL; each name=value pair comes from the log helper. The begin time is -1 when beginPlay
		// never ran.
		StringBuilder builder = new StringBuilder();

		builder.append("&");
		builder.append(log.getAction(LogUtils.ACTION_PLAY_TYPE));
		builder.append("&");
		builder.append(log.getSongUid(act.mPlaySongUid));
		builder.append("&");
		builder.append(log.getSongVersion(act.mPlaySongVersion));
		builder.append("&");
		builder.append(log.getSinger(act.mPlaySinger));
		builder.append("&");
		builder.append(log.getTrackTitle(act.mPlayTrackTitle));
		builder.append("&");
		builder.append(log.getAlbum(act.mPlayAlbum));
		builder.append("&");
		builder.append(log.getSuccess(!act.mIsConnectError));
		builder.append("&");
		builder.append(log.getConnectTime(act.mPlayConnectDuration));
		builder.append("&");
		builder.append(log.getBeginTime(act.mPlayFirstBeginTime));
		builder.append("&");
		builder.append(log.getPlayTime(act.mPlayDuration));
		builder.append("&");
		builder.append(log.getFrom(act.mPlayFrom));
		builder.append("&");
		builder.append(log.getFrom2(act.mPlayFrom2));
		builder.append("&");
		builder.append(log.getTotalTime(act.mTotalTime));
		return builder.toString();

	}
}
