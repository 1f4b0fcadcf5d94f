/*
 * Album requests take one of two paths. An async call packs its arguments into a string map with a
 * type code and starts a fresh OnlineDataScanner, while a sync call goes straight to the
 * controller and returns on the calling thread. The Context passed to the sync methods is not
 * forwarded; the controller keeps the one given at construction.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;

import java.util.HashMap;

/**
 * Album data facade: the album list and the songs of one album, each as an async call that runs
 * an OnlineDataScanner and a sync call through the controller.
 */
public class OnlineAlbumDataManager {

	private static final String TAG = "OnlineAlbumDataManager";
	/**
	 * Built once per instance; the sync methods and releaseCacheData all act on it.
	 */
	private OnlineDataController mDataController;
	private static OnlineAlbumDataManager sManager;

	/**
	 * The listener passed to an async call goes to OnlineDataScanner together with the request
	 * type. One interface covers both album requests.
	 */
	public interface OnlineAlbumDataResultListener {

		public void onGetAlbumListComplete(AlbumListData data);

		public void onGetAlbumSongListComplete(AlbumListItemData data);
	}

	protected OnlineAlbumDataManager(Context ctx) {
		this.mDataController = new OnlineDataController(ctx);
	}

	/**
	 * 获取专辑列表，异步调用
	 */
	public void getAlbumListAsync(Context ctx, int iPageNum, int iPageSize,
			OnlineAlbumDataResultListener listener) {
		int type = OnlineDataScanner.DATA_TYPE_ALBUMS_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		// The page number goes under "page" and the page size under "pageNo".
		params.put("page", String.valueOf(iPageNum));
		params.put("pageNo", String.valueOf(iPageSize));
		// A new scanner is created per call. Its generic types pair the listener with the data
		// type of this request.
		OnlineDataScanner<OnlineAlbumDataResultListener, AlbumListData> mOnlineContentScanner = new OnlineDataScanner<OnlineAlbumDataResultListener, AlbumListData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取专辑列表，同步调用
	 */
	public AlbumListData getAlbumListSync(Context ctx, int iPageNum,
			int iPageSize) {
		return this.mDataController.getAlbumList(iPageNum,
				iPageSize);
	}

	/**
	 * 获取专辑下的歌曲列表，异步调用
	 */
	public void getAlbumSongListAsync(Context ctx, String albumId,
			OnlineAlbumDataResultListener listener) {
		int type = OnlineDataScanner.DATA_TYPE_ALBUM_ITEM;
		HashMap<String, String> params = new HashMap<String, String>();
		// HashMap accepts a null albumId as a value, so no check happens here.
		params.put("id", albumId);
		OnlineDataScanner<OnlineAlbumDataResultListener, AlbumListItemData> mOnlineContentScanner = new OnlineDataScanner<OnlineAlbumDataResultListener, AlbumListItemData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取专辑下的歌曲列表，同步调用
	 */
	public AlbumListItemData getAlbumSongListSync(Context ctx, String albumId) {
		// This call takes the same type code that the async path sends to the scanner.
		return this.mDataController.getAlbumItems(albumId,
				OnlineDataScanner.DATA_TYPE_ALBUM_ITEM);
	}

	/**
	 * 释放缓存的专辑数据.
	 */
	public void releaseCacheData() {
		this.mDataController.releaseAlbumCacheData();
	}

	/**
	 * Only the first call's Context reaches the controller.
	 */
	protected static synchronized OnlineAlbumDataManager getInstance(Context ctx) {
		if (OnlineAlbumDataManager.sManager == null) {
			OnlineAlbumDataManager.sManager = new OnlineAlbumDataManager(ctx);
		}
		return OnlineAlbumDataManager.sManager;
	}
}
