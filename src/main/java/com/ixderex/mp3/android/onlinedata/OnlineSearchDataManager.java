/*
 * Gives callers five kinds of online music lookup: keyword song search, search suggestions, lyric
 * link, singer photo and album picture. Each lookup has a blocking form that calls the shared
 * OnlineDataController and returns its result. Each also has a non-blocking form that packs its
 * arguments into a map of string extras, tags them with an OnlineDataScanner data-type code, and
 * runs a new scanner with the caller's listener. One instance is shared through getInstance, so
 * all calls use the same controller and Context.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineSearchDataManager {
	/**
	 * Created lazily by getInstance and never reset by this class.
	 */
	private static OnlineSearchDataManager mInstance = null;
	private OnlineDataController mOdc;
	private Context mContext;
	private OnlineDataManager mOnlineDataManager;
	private OnlineSearchDataManager() {

	}

	/**
	 * Lazy, synchronized creation. The Context from the first call builds the controller and is
	 * kept; contexts passed on later calls are ignored.
	 */
	static synchronized OnlineSearchDataManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OnlineSearchDataManager(context);
		}
		return mInstance;
	}

	private OnlineSearchDataManager(Context context) {
		mOdc = new OnlineDataController(context);
		mContext = context;

	}

	/**
	 * 根据关键字搜索歌曲(同步方式)
	 * 
	 * @param String
	 *            keyword 关键字
	 * @param int page 页码
	 * @param int pageSize 每页显示数量
	 * @return SearchResultData
	 */
	public SearchResultData searchSongSync(String keyword, int page, int pageSize) {
		// Null, or a keyword that is only whitespace (for example "  " trims to ""), gives null
		// without calling the controller. Otherwise the trimmed text is sent.
		if (keyword == null)
			return null;
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword))
			return null;
		// Page size is capped at 100, so a request for 250 asks for 100. Smaller, zero or negative
		// sizes and the page number pass through unchanged.
		if (pageSize > 100)
			pageSize = 100;
		return mOdc.searchKeywordForList(keyword, page, pageSize);
	}

	/**
	 * 根据关键字搜索歌曲(异步方式)
	 * 
	 * @param String
	 *            keyword 关键字
	 * @param int pageNo 页码
	 * @param int pageSize 每页显示数量
	 * @param OnlineSearchDataResultListener
	 *            listener
	 */
	public void searchSongAsync(String keyword, final int pageNo, int pageSize,
			OnlineSearchDataResultListener listener) {
		final int dataType = OnlineDataScanner.DATA_TYPE_SEARCH_RESULT;
		HashMap<String, String> extras = new HashMap<String, String>();
		if (pageSize > 100)
			pageSize = 100;
		extras.put("query", keyword);
		extras.put("page", String.valueOf(pageNo));
		// The key pageNo carries the page size and page carries the page number. The singer and
		// top-list managers use the same pairing.
		extras.put("pageNo", String.valueOf(pageSize));
		OnlineDataScanner<OnlineSearchDataResultListener, SearchResultData> mOnlineContentScanner = new OnlineDataScanner<OnlineSearchDataResultListener, SearchResultData>(
				mContext, listener, dataType, extras);
		// A fresh scanner is built for each call; nothing in this class keeps or cancels it.
		mOnlineContentScanner.execute();
	}

	/**
	 * 根据关键字获取提示词(同步方式)
	 * 
	 * @param String
	 *            keyword 关键字
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getSearchSuggestionSync(String keyword) {
		// The keyword goes straight to the controller with no null, trim or empty check.
		return mOdc.searchSuggestionList(keyword);
	}

	/**
	 * 根据关键字获取提示词(异步方式)
	 * 
	 * @param String
	 *            keyword 关键字
	 * @param OnlineSearchDataResultListener
	 *            listener
	 */
	public void getSearchSuggestionAsync(String keyword, OnlineSearchDataResultListener listener) {
		// Only the keyword goes into the extras, under query. The data-type code is what separates
		// this request from the song search, which uses the same key.
		final int dataType = OnlineDataScanner.DATA_TYPE_SEARCH_SUGGESTION_RESULT;
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("query", keyword);
		OnlineDataScanner<OnlineSearchDataResultListener, ArrayList<String>> mOnlineContentScanner = new OnlineDataScanner<OnlineSearchDataResultListener, ArrayList<String>>(
				mContext, listener, dataType, extras);
		mOnlineContentScanner.execute();
	}

	/**
	 * 根据歌曲名、歌手名,搜索歌词(同步方式)
	 * 
	 * @param String
	 *            songName 歌曲名称
	 * @param String
	 *            songArtist 歌手名称
	 * @return 歌词的网络url
	 */
	public String searchLyricSync(String songName, String songArtist) {

		String lyricLink = null;

		lyricLink = mOdc.searchSongLyric(songName, songArtist);
		if (!TextUtils.isEmpty(lyricLink)) {
			if (!lyricLink.startsWith("http://")) {
				lyricLink = "http://music.example" + lyricLink;
			}
		}
		return lyricLink;
	}

	/**
	 * 根据歌曲名、歌手名,查找歌词(异步方式)
	 * 
	 * @param String
	 *            songName 歌曲名
	 * @param String
	 *            songArtist歌手名
	 * @param OnlineSearchDataResultListener
	 *            listener
	 */
	public void searchLyricAsync(String songName, String songArtist, OnlineSearchDataResultListener listener) {
		HashMap<String, String> extras = new HashMap<String, String>();
		final int dataType = OnlineDataScanner.DATA_TYPE_SEARCH_LYRIC_RESULT;
		// Song and singer go under separate keys. The host prefixing done in searchLyricSync does
		// not happen in this form.
		extras.put("query_song", songName);
		extras.put("query_singer", songArtist);
		OnlineDataScanner<OnlineSearchDataResultListener, String> mOnlineContentScanner = new OnlineDataScanner<OnlineSearchDataResultListener, String>(
				mContext, listener, dataType, extras);
		mOnlineContentScanner.execute();
	}

	/**
	 * 根据歌手名,搜索歌手头像(同步方式)
	 * 
	 * @param String
	 *            singerName 歌手名称
	 * @return 歌手头像的网络url
	 */
	public String searchSingerPhotoSync(String singerName) {
		return mOdc.searchSingerPhoto(singerName);
	}

	/**
	 * 根据歌手名,查找歌手头像(异步方式)
	 * 
	 * @param String
	 *            singerName 歌手名
	 * @param OnlineSearchDataResultListener
	 *            listener
	 */
	public void searchSingerPhotoAsync(String singerName, OnlineSearchDataResultListener listener) {
		HashMap<String, String> extras = new HashMap<String, String>();
		final int dataType = OnlineDataScanner.DATA_TYPE_SEARCH_SINGER_PHOTO_RESULT;
		// The singer name uses query, the same key as the song search; the data type keeps the two
		// requests apart.
		extras.put("query", singerName);
		OnlineDataScanner<OnlineSearchDataResultListener, String> mOnlineContentScanner = new OnlineDataScanner<OnlineSearchDataResultListener, String>(
				mContext, listener, dataType, extras);
		mOnlineContentScanner.execute();
	}

	/**
	 * 根据专辑名、歌手名,搜索专辑图片(同步方式)
	 * 
	 * @param String
	 *            AlbumName 专辑名
	 * @param String
	 *            singerName 歌手名
	 * @return 专辑图片的网络url
	 */
	public String searchAlbumPictureSync(String AlbumName, String singerName) {
		return mOdc.searchAlbumPicture(AlbumName, singerName);
	}

	/**
	 * 根据专辑名、歌手名,查找专辑图片(异步方式)
	 * 
	 * @param String
	 *            albumName 专辑名
	 * @param String
	 *            singerName 歌手名
	 * @param OnlineSearchDataResultListener
	 *            listener
	 */
	public void searchAlbumPictureAsync(String albumName, String singerName, OnlineSearchDataResultListener listener) {
		HashMap<String, String> extras = new HashMap<String, String>();
		final int dataType = OnlineDataScanner.DATA_TYPE_SEARCH_ALBUM_PICTURE_RESULT;
		// Keys are query_singer and query_album; put order has no effect, because a HashMap keeps
		// no order.
		extras.put("query_singer", singerName);
		extras.put("query_album", albumName);
		OnlineDataScanner<OnlineSearchDataResultListener, String> mOnlineContentScanner = new OnlineDataScanner<OnlineSearchDataResultListener, String>(
				mContext, listener, dataType, extras);
		mOnlineContentScanner.execute();
	}

	/**
	 * One listener type is passed to all five async lookups, so an implementation must supply
	 * every callback even when it starts only one kind of request.
	 */
	public interface OnlineSearchDataResultListener {
		public void onSearchSongComplete(SearchResultData searchResult);

		public void onGetSearchSuggestionComplete(ArrayList<String> searchSuggestionList);

		public void onSearchLyricComplete(String songLyric);

		public void onSearchSingerPhotoComplete(String songPhoto);

		public void onSearchAlbumPictureComplete(String albumPicture);
	}

}
