/*
 * Looks up the details of one song by id. The lookup runs either as a blocking call on the
 * OnlineDataController or through an OnlineDataScanner run with the caller's listener.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;

import java.util.HashMap;

public class OnlineSongDetailsDataManager {
	private static OnlineSongDetailsDataManager mInstance = null;
	private OnlineDataController mOdc;
	private Context mContext;

	private OnlineSongDetailsDataManager() {

	}

	/**
	 * Lazy singleton that keeps the first Context. The public constructor below also lets callers
	 * create separate instances, each with its own controller.
	 */
	static synchronized OnlineSongDetailsDataManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OnlineSongDetailsDataManager(context);
		}
		return mInstance;
	}

	public OnlineSongDetailsDataManager(Context context) {
		mOdc = new OnlineDataController(context);
		mContext = context;
	}

	/**
	 * 根据歌曲id,获取歌曲详细信息(同步方式)
	 * 
	 * @param long songId 歌曲id
	 * @return 歌曲详细信息
	 */
	public SongDetail getSongDetailSync(long songId) {
		return mOdc.getSongDetail(songId);
	}

	/**
	 * 根据歌曲id,获取歌曲详细信息(异步方式)
	 * 
	 * @param long
	 *            songId 歌曲id
	 * @param OnlineSongDetailsDataResultListener
	 *            listener
	 */
	public void getSongDetailAsync(long songId, OnlineSongDetailsDataResultListener listener) {

		final int dataType = OnlineDataScanner.DATA_TYPE_SONG_DETAIL_RESULT;
		HashMap<String, String> extras = new HashMap<String, String>();
		// The id travels as decimal text under songId, so 123456789012L is sent as "123456789012"
		// and the full long range survives.
		extras.put("songId", String.valueOf(songId));
		OnlineDataScanner<OnlineSongDetailsDataResultListener, SongDetail> mOnlineContentScanner = new OnlineDataScanner<OnlineSongDetailsDataResultListener, SongDetail>(
				mContext, listener, dataType, extras);
		mOnlineContentScanner.execute();

	}

	/**
	 * getSongDetailAsync passes this to the scanner; it has a single callback, for song details.
	 */
	public interface OnlineSongDetailsDataResultListener {
		public void onGetSongDetailComplete(SongDetail songDetail);

	}

}
