/*
 * Tracks one song playback at a time and turns it into a play log URL that waits until it is sent.
 * startRecord creates the record and returns its playId, and each per-record call must pass that
 * id; a call with any other id is ignored. markStarted and updatePause time the span from start to
 * the first stop, and resumePlayTimer and pausePlayTimer add up listening time. cachePlayLog then
 * formats the record through buildLogParams, stores the URL in pendingLogs under its playId and
 * clears currentRecord, and sendPlayLog later hands that URL to logUtils and drops it. The single
 * instance and logUtils are statics created by the first getInstance call.
 */
package com.ixderex.mp3.android.player;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.download.SongDetailInfo;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.StringUtils;

import java.util.HashMap;

class PlayLogManager {

	static Context appContext;

	private static LogUtils logUtils;
	private static PlayLogManager instance;

	private PlayLogManager(Context context) {
		appContext = context;
		logUtils = LogUtils.createInstance(appContext);
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized PlayLogManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlayLogManager(context);
		}
		return instance;
	}

	// =============================================================================================
	// 正在播放的记录，播放完毕, 将已经播放的信息转换成log参数, 并将log放到pendingLogs等待发送
	public PlayRecord currentRecord = null;
	private HashMap<Long, String>/*playId, log*/ pendingLogs; 

	/**
	 * Replaces any current record without caching it, so the data of a previous record that was
	 * never cached is dropped. Returns -1 for a null song; real ids start at 1, so -1 never
	 * matches a record.
	 */
	public long startRecord(SongDetailInfo.SongInfo sd) {
		if (sd == null) {
			return -1;
		}
		PlayRecord record = new PlayRecord();
		record.songUid = sd.songId;
		record.singer = sd.author;
		record.album = sd.albumTitle;
		record.trackTitle = sd.title;
		currentRecord = record;
		return record.playId;
	}

	public void cachePlayLog(long playId) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}

		if (pendingLogs == null) {
			pendingLogs = new HashMap<Long, String>();
		}
		// At most 10 logs wait at once. When the map is full, or the params come back empty, the
		// method returns with currentRecord still set, so the same playId can be cached on a later
		// call.
		if (pendingLogs.size() >= 10) {
			return ;
		}

		String logParam = buildLogParams(currentRecord);
		if (StringUtils.isEmpty(logParam)) {
			return ;
		}
		StringBuilder log = new StringBuilder();
		log.append(logUtils.getCommonUrl()).append(logParam);
		pendingLogs.put(playId, log.toString());
		// Once this is cleared, every later per-record call with this playId does nothing.
		currentRecord = null;
	}

	public void markStarted(long playId) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}
		currentRecord.markPlaying();
	}

	public void updatePause(long playId, boolean play_completed) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}
		currentRecord.markStopped(play_completed);
	}

	public void resumePlayTimer(long playId) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}
		currentRecord.startTimer();
	}

	public void pausePlayTimer(long playId) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}
		currentRecord.stopTimer();
	}

	public void setSongDuration(long playId, long ms) {
		if (currentRecord == null || playId != currentRecord.playId) {
			return ;
		}
		// Stored in whole seconds and truncated: 215999 ms becomes 215.
		currentRecord.totalTime = ms / 1000;
	}

	public void sendPlayLog(long playId) {
		LogUtil.d("StreamPlayerLog", "++++sendPlayLog,playId;" + playId);
		if (pendingLogs == null || pendingLogs.size() == 0) {
			return ;
		}
		String url = pendingLogs.get(playId);
		LogUtil.d("StreamPlayerLog", "++++sendPlayLog,url;" + url);
		if (StringUtils.isEmpty(url)) {
			return ;
		}
		logUtils.sendLog(url, "play");
		// After this removal, a second call with the same id finds no URL and returns early.
		pendingLogs.remove(playId);
	}

	private String buildLogParams(PlayRecord record) {
		if (record == null) {
			return "";
		}

		// Each field is appended as "&" plus the fragment logUtils builds for it, so the result
		// fits directly after getCommonUrl. Success is the inverse of failed, and startRecord
		// leaves songVersion null and from/from2 empty.
		StringBuilder ret = new StringBuilder();
		//operation Type
		ret.append("&").append(logUtils.getAction(LogUtils.ACTION_PLAY_TYPE));
		//params
		ret.append("&").append(logUtils.getSongUid(record.songUid))
		.append("&").append(logUtils.getSongVersion(record.songVersion))
		.append("&").append(logUtils.getSinger(record.singer))
		.append("&").append(logUtils.getTrackTitle(record.trackTitle))
		.append("&").append(logUtils.getAlbum(record.album))
		.append("&").append(logUtils.getSuccess(!record.failed))
		.append("&").append(logUtils.getConnectTime(record.connectTime))
		.append("&").append(logUtils.getBeginTime(record.firstBeginTime))
		.append("&").append(logUtils.getPlayTime(record.playTime))
		.append("&").append(logUtils.getFrom(record.from))
		.append("&").append(logUtils.getFrom2(record.from2))
		.append("&").append(logUtils.getTotalTime(record.totalTime));
		return ret.toString();
	}

	static class PlayRecord {
		/**
		 * Shared across all records, so ids start at 1 and grow by one with each new PlayRecord.
		 */
		private static long idCounter = 0;

		private long playId;              //播放记录的ID，每创建一条新记录时自增
		public int state = 0;             //状态--> 0:默认  1:播放中  2:播放完成
		public long beginTime = -1;       //当前播放开始时刻
		public long firstBeginTime = -1;  //第一次播放开始时刻，log报告它
		public boolean failed;            //标识播放器失败
		public long playTime = 0;         //播放总时长（不管中间断开播放多少次）
		public long startMillis = 0;      //开始时刻：毫秒
		public long connectTime = 0;      //播放花的时间 （毫秒转换成秒）

		public String songUid;            //歌曲标识
		public String songVersion;        //歌曲版本
		public String singer = "";        //歌手
		public String trackTitle = "";    //歌曲标题
		public String album = "";         //专辑
		public String from = "";          //播放来源
		public String from2 = "";         //播放辅助来源

		public long totalTime = 0;        //歌曲总时间 (秒)

		public PlayRecord() {
			idCounter++;
			playId = idCounter;
			state = 0;
		}

		public void markPlaying() {
			state = 1;
			startMillis = System.currentTimeMillis();
		}

		public void markStopped(boolean playOver) {
			if (playOver) {
				state = 2;
			}
			// A stop before markPlaying returns here, leaving connectTime and failed untouched;
			// otherwise failed becomes true unless playOver.
			if (startMillis <= 0) {
				return;
			}
			long endMillis = System.currentTimeMillis();
			if (endMillis > startMillis) {
				// Whole seconds between markPlaying and this stop, rounded to nearest: 2600 ms
				// gives (2600+500)/1000 = 3.
				connectTime = (endMillis - startMillis + 500) / 1000;
			}
			else {
				state = 0; //时间不合法，则认为是不合法数据，重置状态
			}
			failed = !playOver;
		}

		// 累计播放时间（秒）
		public void startTimer() {
			beginTime = System.currentTimeMillis();
			// Later resumes skip this branch, so firstBeginTime keeps the first start only.
			if (firstBeginTime < 0) {
				firstBeginTime = beginTime;
			}
		}
		public void stopTimer() {
			if (beginTime <= 0) {
				return;
			}
			long endMillis = System.currentTimeMillis();
			long diff = endMillis - beginTime;
			if (diff > 0) {
				// Each span is truncated on its own: three spans of 2999 ms add 2 s each, 6 s in
				// total.
				playTime += diff / 1000;
			}
			// Because of this reset, a second stop without a new startTimer adds nothing.
			beginTime = 0;
		}
	}
}
