/*
 * Fetches four kinds of online list data: new songs, new albums, recommended albums and the songs
 * of one recommended album. Each async method packs its arguments into a string map with a
 * data-type constant and starts an OnlineDataScanner, which reports through an
 * OnlineCustomDataResultListener. Each sync method calls the shared OnlineDataController on the
 * calling thread and returns its result. getInstance keeps one instance per process, so every call
 * shares one controller, and releaseCacheData acts on that controller.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;

import java.util.HashMap;

public class OnlineCustomDataManager {

	private static final String TAG = "OnlineCustomDataManager";
	/**
	 * Created once in the constructor with the first context; every sync method and
	 * releaseCacheData use it.
	 */
	private OnlineDataController mDataController;
	private static OnlineCustomDataManager sManager;

	/**
	 * One listener type serves all four async requests, and each request has its own completion
	 * callback.
	 */
	public interface OnlineCustomDataResultListener {

		/**
		 * 所有数据请求完毕回调.
		 */

		public void onGetNewSongExpressListComplete(NewSongListData data);

		public void onGetNewAlbumListComplete(NewAlbumListData data);

		public void onGetRecommendAlbumListComplete(OfficialDiyListData data);

		public void onGetRecommendAlbumSongListComplete(
				OfficialDiyListItemData data);
	}

	protected OnlineCustomDataManager(Context ctx) {
		this.mDataController = new OnlineDataController(ctx);
	}

	/**
	 * 获取新歌速递列表（单次），异步调用.
	 * 
	 * @param listener
	 *            接口回调监听器.
	 */
	public void getNewSongExpressListAsync(Context ctx, int sum,
			OnlineCustomDataResultListener listener) {
		int type = OnlineDataScanner.DATA_TYPE_NEW_SONGS_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		// Counts above 100 are lowered to 100, so a request for 250 songs goes out as pageNo=100;
		// the count travels under the pageNo key.
		if (100 < sum) {
			sum = 100;
		}
		params.put("pageNo", String.valueOf(sum));
		OnlineDataScanner<OnlineCustomDataResultListener, NewSongListData> mOnlineContentScanner = new OnlineDataScanner<OnlineCustomDataResultListener, NewSongListData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取新歌速递列表（单次），同步调用.
	 */
	public NewSongListData getNewSongExpressListSync(Context ctx, int sum) {

		// The controller gets sum unchanged, and the ctx argument is not used here.
		return this.mDataController.getNewSongList(sum);
	}

	/**
	 * 获取所有新碟上架列表（单次），异步调用.
	 * 
	 * @param listener
	 *            接口回调监听器.
	 */
	public void getNewAlbumListAsync(Context ctx, int sum,
			OnlineCustomDataResultListener listener) {
		int type = OnlineDataScanner.DATA_TYPE_NEW_ALBUM_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		// sum is sent as given; no upper bound is applied in this method.
		params.put("pageNo", String.valueOf(sum));
		OnlineDataScanner<OnlineCustomDataResultListener, NewAlbumListData> mOnlineContentScanner = new OnlineDataScanner<OnlineCustomDataResultListener, NewAlbumListData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取新碟上架列表（单次），同步调用.
	 */
	public NewAlbumListData getNewAlbumListSync(Context ctx, int sum) {

		return this.mDataController.getNewAlbumList(sum);
	}

	// ***********************************推荐专辑数据接口*****************************************************//
	/**
	 * 获取推荐专辑列表，异步调用
	 */
	public void getRecommendAlbumListAsync(Context ctx, int iPageNum,
			int iPageSize, OnlineCustomDataResultListener listener) {

		int type = OnlineDataScanner.DATA_TYPE_OFFICIALALBUMS_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the page size is capped: iPageNum 3 with iPageSize 250 is sent as page=3 and
		// pageNo=100.
		if (100 < iPageSize) {
			iPageSize = 100;
		}
		params.put("page", String.valueOf(iPageNum));
		params.put("pageNo", String.valueOf(iPageSize));

		OnlineDataScanner<OnlineCustomDataResultListener, OfficialDiyListData> mOnlineContentScanner = new OnlineDataScanner<OnlineCustomDataResultListener, OfficialDiyListData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取推荐专辑列表，同步调用
	 */
	public OfficialDiyListData getRecommendAlbumListSync(Context ctx,
			int iPageNum, int iPageSize) {

		// Both values reach the controller unchanged, without the cap that the async variant
		// applies.
		return this.mDataController.getOfficialAlbumList(
				iPageNum, iPageSize);
	}

	// ***********************************专辑歌曲列表数据接口*****************************************************//
	/**
	 * 获取推荐专辑下的歌曲列表 ,异步调用
	 */
	public void getRecommendAlbumSongListAsync(Context ctx, String strCode,
			OnlineCustomDataResultListener listener) {

		int type = OnlineDataScanner.DATA_TYPE_OFFICIALALBUMS_ITEM;
		HashMap<String, String> params = new HashMap<String, String>();
		// The album code is the only request parameter; a null strCode is stored in the map as is.
		params.put("code", strCode);
		OnlineDataScanner<OnlineCustomDataResultListener, OfficialDiyListItemData> mOnlineContentScanner = new OnlineDataScanner<OnlineCustomDataResultListener, OfficialDiyListItemData>(
				ctx, listener, type, params);
		mOnlineContentScanner.execute();
	}

	/**
	 * 获取推荐专辑下的歌曲列表 ,同步调用
	 */
	public OfficialDiyListItemData getRecommendAlbumSongListSync(Context ctx,
			String strCode) {

		return this.mDataController
				.getOfficialAlbumItem(strCode);
	}

	/**
	 * 释放缓存的专集相关数据.
	 */
	public void releaseCacheData() {
		// Delegates to the shared controller, so the effect reaches every user of this singleton.
		this.mDataController.releaseAlbumCacheData();
	}

	/**
	 * Only the first call creates the manager; later calls return the same instance and ignore
	 * their ctx, so the controller stays bound to the first context. Synchronization keeps
	 * concurrent first calls from building two instances.
	 */
	protected static synchronized OnlineCustomDataManager getInstance(
			Context ctx) {
		if (OnlineCustomDataManager.sManager == null) {
			OnlineCustomDataManager.sManager = new OnlineCustomDataManager(ctx);
		}
		return OnlineCustomDataManager.sManager;
	}
}
