/*
 * Holds one OnlineDataController for the whole process and forwards each lyric request to it
 * unchanged. The three methods differ only in how the song is named: by one of two id ranges, or
 * by a BaiduMp3MusicFile. A call returns only when the controller's lookup, and any download, has
 * finished.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

/**
 * Lyric facade, sync only. Each call returns the local path of the song's lyric file: one found
 * in the lyric folder, or one it downloads there when downloadOnline and isNetworkAvail are both
 * true; "" when there is none. Lookup by id goes through NowPlaylistSingleton, which the app fills.
 */
public class LyricManager {

	/**
	 * Built once from the first context and shared by every call.
	 */
	private OnlineDataController mOdc;

	private static LyricManager mInstance = null;

	/**
	 * Later ctx arguments are ignored once the instance exists.
	 */
	static synchronized LyricManager getInstance(Context ctx) {
		// The check and the creation both happen under the class lock, so two first calls still
		// build only one instance.
		if (mInstance == null) {
			mInstance = new LyricManager(ctx);
		}
		return mInstance;
	}

	private LyricManager(Context ctx) {
		mOdc = new OnlineDataController(ctx);
	}

	/**
	 * 获取在线歌曲歌词（id 60000 起），同步调用
	 */
	public String getOnlineMusicLyricSync(long id, boolean downloadOnline,
			boolean isNetworkAvail) {
		return mOdc.getOnlineMusicLyricById(id, downloadOnline, isNetworkAvail);
	}

	/**
	 * 获取我的收藏歌曲歌词（id 50000~59999），同步调用
	 */
	public String getMyfavMusicLyricSync(long id, boolean downloadOnline,
			boolean isNetworkAvail) {
		return mOdc.getMyfavMusicLyricById(id, downloadOnline, isNetworkAvail);
	}

	/**
	 * 获取歌曲歌词，同步调用
	 */
	public String getMusicLyricSync(BaiduMp3MusicFile song,
			boolean downloadOnline, boolean isNetworkAvail) {
		return mOdc.getOnlineMusicLyricByOnlineItem(song, downloadOnline,
				isNetworkAvail);
	}
}
