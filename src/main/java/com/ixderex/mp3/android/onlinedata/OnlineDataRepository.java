/*
 * Builds requests for the music open API and hands them to OnlineDataFetcher: each public method
 * fills a parameter map, clamps page sizes through clampPageSize and passes the endpoint URL and
 * map to the fetcher. Many list methods first read a static ObjectCache keyed by the URL plus
 * AbstractHttpApi.buildParamsString of the map. Because these caches are static, every repository
 * instance shares them, and the clear methods reset them for all callers at once. Singer details
 * use their own static HashMap, which is emptied once it reaches 200 entries.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class OnlineDataRepository {

	public static boolean sCacheEnabled = true;
	public static boolean sLogEnabled = false;
	public static boolean sForceRefresh = false;
	/**
	 * Performs the actual requests and parsing; built once per repository from the same context.
	 */
	OnlineDataFetcher mApi;
	private Context mContext;

	/**
	 * Each cache starts null and is created by the first method that needs it; being static, it
	 * outlives any single repository instance.
	 */
	private static ObjectCache<TopListSongsData> topListSongsCache;
	private static ObjectCache<AlbumListData> albumListCache;
	private static ObjectCache<AlbumListItemData> albumListItemCache;
	private static ObjectCache<HotArtistListData> hotArtistListCache;
	private static ObjectCache<HotArtistAlbumListData> hotArtistAlbumListCache;
	private static ObjectCache<HotArtistSongListData> hotArtistSongListCache;
	private static ObjectCache<NewSongListData> newSongListCache;
	private static ObjectCache<NewAlbumListData> newAlbumListCache;
	private static ObjectCache<OfficialDiyListData> officialDiyListCache;
	private static ObjectCache<OfficialDiyListItemData> officialDiyListItemCache;

	/**
	 * Keyed by singer id. getCachedSingerDetails creates it, and cacheSingerDetails does not, so
	 * the lookup must run before any store.
	 */
	private static HashMap<Long, SingerDetails> singerDetailsCache;

	public OnlineDataRepository(Context context) {
		this.mContext = context;
		mApi = new OnlineDataFetcher(context);
	}

	public RadioListData getRadioList() {
		return mApi.getRadioList();
	}

	/**
	 * No cache here: every call reaches the fetcher with the channel id, page number and clamped
	 * page size.
	 */
	public RadioPublicChannelData getRadioPublicChannel(long channelId, int pageNo, int pageSize) {
		pageSize = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channelid", channelId + "");
		params.put("page_no", pageNo + "");
		params.put("page_size", pageSize + "");
		return mApi.getRadioPublicChannel(params);
	}

	/**
	 * Not cached; each call sends the artist id, page number and clamped page size to the artist
	 * radio endpoint.
	 */
	public RadioArtistChannelData getRadioArtistChannel(long artistId, int pageNo, int pageSize) {
		String url = "http://openapi.baidu.com/rest/2.0/music/radio/artistsonglist?";
		pageSize = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artist_id", artistId + "");
		params.put("page_no", pageNo + "");
		params.put("page_size", pageSize + "");
		return mApi.getRadioArtistChannel(url, params);
	}

	/**
	 * Returns the first lyric link only, or null when either name is empty, the fetch returns null
	 * or the item list is empty.
	 */
	public String getLyricLink(String songName, String artistName) {
		String lyricLink = null;
		if (!StringUtils.isEmpty(songName) && !StringUtils.isEmpty(artistName)) {
			String url = "http://openapi.baidu.com/rest/2.0/music/search/lyrics?";
			// clampPageSize leaves 1 unchanged, and only one result is needed since just item 0 is
			// read.
			int page_size = clampPageSize(1);
			HashMap<String, String> params = new HashMap<String, String>();
			// Song and artist are joined with a triple-dollar separator, e.g. song "A" and artist
			// "B" give the query "A$$$B".
			params.put("query", new StringBuilder(songName).append("$$$")
					.append(artistName).toString());
			params.put("page_no", 1 + "");
			params.put("page_size", page_size + "");
			LyricLinksData obj = null;
			obj = mApi.getLyricLinks(url, params);
			if (obj != null) {
				List<LyricLink> items = obj.getItems();
				if (items != null && items.size() != 0) {
					lyricLink = items.get(0).mLyricLink;
				}
			}
			LogUtil.d("OnlineDataController", "+++getLyricLink" + ",lyricLink:" + lyricLink);
		}
		return lyricLink;
	}
	
	/**
	 * Returns the fetched item list as is, with no caching; an empty query or a null fetch result
	 * gives null.
	 */
	public ArrayList<String> getSearchSuggestions(String query) {
		if (StringUtils.isEmpty(query)) {
			return null;
		}
		SearchSuggestionData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/search/suggestion?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		obj = mApi.getSearchSuggestion(url, params);
		if (obj == null) {
			return null;
		}
		return obj.mItems;
	}

	private int mPageCount = 0;
	/**
	 * Not cached in this class; the page number only decides the flag passed to the fetcher.
	 */
	public SearchResultData searchResults(String query, int pageNo, int pageSize) {
		if (StringUtils.isEmpty(query)) {
			return null;
		}
		LogUtil.d("OnlineDataController", "+++searchKeywordForList" + ",query:" + query + ",pageNo:"
				+ pageNo + ",pageSize:" + pageSize);
		boolean refresh = false;
		if (pageNo == 1) {
			refresh = true;
		}
		SearchResultData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/search/common?";
		pageSize = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("page_no", pageNo + "");
		params.put("page_size", pageSize + "");
		// The flag is false for page 1 and true for every later page, so only the first page is
		// requested as a refresh.
		obj = mApi.getSearchResult(url, !refresh, params);
		if (obj == null) {
			return null;
		}
		return obj;
	}

	/**
	 * Negative ids return null at once. A cached entry is returned without any request; otherwise
	 * the fetched result is stored, except for id 0, which cacheSingerDetails refuses, so id 0 is
	 * fetched on every call.
	 */
	public SingerDetails getSingerDetails(long singerId) {
		if (singerId < 0) {
			return null;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/artist/info?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artistid", singerId + "");
		// This lookup also creates the map on first use, which the store below depends on.
		SingerDetails singerDetails = getCachedSingerDetails(singerId);
		if (singerDetails != null) {
			return singerDetails;
		}
		singerDetails = mApi.getSingerDetails(url, params);
		if (singerDetails != null) {
			cacheSingerDetails(singerId, singerDetails);
		}
		return singerDetails;
	}

	private SingerDetails getCachedSingerDetails(long singerId) {
		if (singerDetailsCache == null) {
			singerDetailsCache = new HashMap<Long, SingerDetails>();
		}
		return singerDetailsCache.get(singerId);
	}

	private void cacheSingerDetails(long singerId, SingerDetails sd) {
		// A null result is never stored, so a failed fetch is retried on the next call for that
		// id.
		if (singerId <= 0 || sd == null) {
			return;
		}

		// Drop everything once the cache holds 200 entries
		if (singerDetailsCache.size() >= 200) {
			// The whole map is dropped rather than one entry, so after 200 stored singers the next
			// new one leaves the map holding only itself.
			singerDetailsCache.clear();
		}

		// Add this detail to the cache
		singerDetailsCache.put(singerId, sd);
	}

	/**
	 * Negative ids return null; other ids, including 0, always go to the fetcher, since nothing is
	 * cached.
	 */
	public SongDetail getSongDetail(long songId) {
		if (songId < 0) {
			return null;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/song/info?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songid", songId + "");
		return mApi.getSongDetail(url, params);
	}

	/**
	 * Only the clamped page size is sent, so the cache key differs between calls by that size
	 * alone: pagesize 0, -5 and 10 all clamp to 10 and share one entry.
	 */
	public NewSongListData getNewSongList(int pagesize) {
		NewSongListData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/plaza/newarrival?";
		int page_size = clampPageSize(pagesize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (newSongListCache == null) {
			newSongListCache = new ObjectCache<NewSongListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = newSongListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getNewSongList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getNewSongList from http" + ",url: " + key);
		obj = mApi.getNewSongList(url, params);
		if (obj != null) {
			// Only non-null results are stored, so a failed request leaves no entry and is tried
			// again next time.
			newSongListCache.put(key, obj, false);
		} else {
			return null;
		}

		return obj;
	}
	
	/**
	 * Builds its key the same way as getNewSongList; on a hit it returns the cached object, and on
	 * a miss it returns the fetcher's result straight away.
	 */
	public NewAlbumListData getNewAlbumList(int pagesize) {
		NewAlbumListData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?";
		int page_size = clampPageSize(pagesize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (newAlbumListCache == null) {
			newAlbumListCache = new ObjectCache<NewAlbumListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = newAlbumListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getNewAlbumList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getNewAlbumList from http" + ",url: " + key);
		return mApi.getNewAlbumList(url, params);
	}

	/**
	 * An empty type returns null before any cache lookup or request. The fetcher receives the type
	 * instead of the URL, but the URL still starts the cache key.
	 */
	public TopListSongsData getTopListSongs(int pageNo, int pageSize, String type) {
		TopListSongsData obj = null;
		if (StringUtils.isEmpty(type)) {
			return obj;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
		int page_size = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		// The key includes type, page number and clamped size, so each page of each chart type has
		// its own entry.
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (topListSongsCache == null) {
			topListSongsCache = new ObjectCache<TopListSongsData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = topListSongsCache.get(key);
		if (obj != null) {
			return obj;
		}
		obj = mApi.getTopListSongs(type, params);

		if (obj != null) {
			topListSongsCache.put(key, obj, false);
		} else {
			return null;
		}

		return obj;
	}

	/**
	 * Sends only the URL, with no parameters and no caching.
	 */
	public TopListDescData getTopListDesc() {
		String url = "http://openapi.baidu.com/rest/2.0/music/plaza/columnDesc?";
		return mApi.getTopListDesc( url );
	}
	
	/**
	 * Cached per page number and clamped page size, and only non-null results are stored.
	 */
	public OfficialDiyListData getOfficialDiyList(int pageNo, int pageSize) {
		OfficialDiyListData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?";
		int page_size = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (officialDiyListCache == null) {
			officialDiyListCache = new ObjectCache<OfficialDiyListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = officialDiyListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getDiyalbumList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getDiyalbumList from http" + ",url: " + key);
		obj = mApi.getOfficialDiyList(url, params);
		if (obj != null) {
			officialDiyListCache.put(key, obj, false);
		} else {
			return null;
		}

		return obj;
	}

	/**
	 * Cached per code, with no paging parameters; the code is placed in the map without any
	 * emptiness check.
	 */
	public OfficialDiyListItemData getOfficialDiyListItem(String code) {
		OfficialDiyListItemData obj = null;

		String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (officialDiyListItemCache == null) {
			officialDiyListItemCache = new ObjectCache<OfficialDiyListItemData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = officialDiyListItemCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getDiyalbumItem from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getDiyalbumItem from http" + ",url: " + key);
		obj = mApi.getOfficialDiyListItem(url, params);
		if (obj != null) {
			officialDiyListItemCache.put(key, obj, false);
		} else {
			return null;
		}

		return obj;
	}

	/**
	 * order 0 and is_recommend 1 are fixed, so they appear in every key but never tell entries
	 * apart; only page number and clamped size do.
	 */
	public AlbumListData getAlbumList(int pageNo, int pageSize) {
		AlbumListData obj = null;

		String url = "http://openapi.baidu.com/rest/2.0/music/album/albumlist?";
		int page_size = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order", 0 + "");
		params.put("is_recommend", 1 + "");
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (albumListCache == null) {
			albumListCache = new ObjectCache<AlbumListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = albumListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getAlbumList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getAlbumList from http" + ",url: " + key);
		obj = mApi.getAlbumList(url, params);
		if (obj != null) {
			albumListCache.put(key, obj, false);
		} else {
			return null;
		}

		return obj;
	}

	/**
	 * pagesize is neither sent nor part of the key, so all page sizes for one album share an
	 * entry.
	 */
	public AlbumListItemData getAlbumListItems(String album_id, int pagesize) {
		AlbumListItemData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/album/info?";
		HashMap<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null album_id into the text "null" rather
		// than throwing.
		params.put("albumid", album_id + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (albumListItemCache == null) {
			albumListItemCache = new ObjectCache<AlbumListItemData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = albumListItemCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getAlbumItems from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getAlbumItems from http" + ",url: " + key);
		obj = mApi.getAlbumListItem(url, params);
		params = new HashMap<String, String>();
		if (obj != null) {
			albumListItemCache.put(key, obj, false);
		} else {
			return null;
		}
		return obj;
	}

	/**
	 * order is fixed at 1; entries differ by page number and clamped size.
	 */
	public HotArtistListData getHotArtistList(int pageNo, int pagesize) {
		HotArtistListData obj = null;
		String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
		int page_size = clampPageSize(pagesize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order", 1 + "");
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (hotArtistListCache == null) {
			hotArtistListCache = new ObjectCache<HotArtistListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = hotArtistListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getHotArtistList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getHotArtistList from http" + ",url: " + key);
		obj = mApi.getHotArtistList(url, params);
		if (obj != null) {
			hotArtistListCache.put(key, obj, false);
		} else {
			return null;
		}
		return obj;
	}

	/**
	 * The int artist id is sent unchecked; each artist, page and clamped size combination gets its
	 * own entry.
	 */
	public HotArtistAlbumListData getHotArtistAlbumList(int artistId, int pageNo, int pageSize) {
		HotArtistAlbumListData obj = null;

		String url = "http://openapi.baidu.com/rest/2.0/music/artist/albumlist?";
		int page_size = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artistid", artistId + "");
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (hotArtistAlbumListCache == null) {
			hotArtistAlbumListCache = new ObjectCache<HotArtistAlbumListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = hotArtistAlbumListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getHotArtistAlbumList from cache" + ",url: " + key);
			return obj;
		}

		LogUtil.d("OnlineDataController", "+++getHotArtistAlbumList from http" + ",url: " + key);
		obj = mApi.getHotArtistAlbumList(url, params);
		if (obj != null) {
			hotArtistAlbumListCache.put(key, obj, false);
		} else {
			return null;
		}
		return obj;
	}

	/**
	 * An empty artist id returns null before any cache lookup or request; otherwise it is cached
	 * like the other artist lists.
	 */
	public HotArtistSongListData getHotArtistSongList(String artistId, int pageNo, int pageSize) {
		HotArtistSongListData obj = null;
		if (StringUtils.isEmpty(artistId)) {
			return obj;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/artist/songlist?";
		int page_size = clampPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artistid", artistId);
		params.put("page_no", pageNo + "");
		params.put("page_size", page_size + "");
		String key = url + AbstractHttpApi.buildParamsString(params);
		if (hotArtistSongListCache == null) {
			hotArtistSongListCache = new ObjectCache<HotArtistSongListData>(OnlineDataController.CACHE_TOTAL_COUNT);
		}
		obj = hotArtistSongListCache.get(key);
		if (obj != null) {
			LogUtil.d("OnlineDataController", "+++getHotArtistSongList from cache" + ",url: " + key);
			return obj;
		}
		LogUtil.d("OnlineDataController", "+++getHotArtistSongList from http" + ",url: " + key);
		obj = mApi.getHotArtistSongList(url, params);
		if (obj != null) {
			hotArtistSongListCache.put(key, obj, false);
		} else {
			return null;
		}
		return obj;
	}

	/**
	 * Empties only the chart cache, for every instance since it is static; a cache never created
	 * stays null and is left alone.
	 */
	public void clearTopListCache() {
		if (topListSongsCache != null) {
			topListSongsCache.clear();
		}
	}

	/**
	 * Clears the album list and album detail caches; the new-album and new-song caches are not
	 * touched.
	 */
	public void clearAlbumCaches() {
		if (albumListCache != null) {
			albumListCache.clear();
		}
		if (albumListItemCache != null) {
			albumListItemCache.clear();
		}
	}

	/**
	 * Clears all three artist caches, so the next artist list, album list or song list call goes
	 * back to the fetcher.
	 */
	public void clearArtistCaches() {
		if (hotArtistListCache != null) {
			hotArtistListCache.clear();
		}
		if (hotArtistAlbumListCache != null) {
			hotArtistAlbumListCache.clear();
		}
		if (hotArtistSongListCache != null) {
			hotArtistSongListCache.clear();
		}
	}

	/**
	 * Photo search by artist name alone, marked with type 0. Returns the first item's picture URL,
	 * or null for an empty name, a null result, an empty list or a null first item.
	 */
	public String getPersonPhotoUrl(String artistName) {
		if (TextUtils.isEmpty(artistName)) {
			return null;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
		String query = artistName;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("type", 0 + "");
		PersonPhotoListItemData obj = mApi.getPersonPhotoList(url, params);
		if (obj != null) {
			if (obj.mItems != null && obj.mItems.size() > 0) {
				PersonPhotoItemData dataItem = obj.mItems.get(0);
				if (dataItem != null) {
					return dataItem.mPicUrl;
				}
			}
		}
		

		return null;
	}

	public String getPersonPhotoUrlByName(String artistName, String songName) {
		if (TextUtils.isEmpty(artistName) || TextUtils.isEmpty(songName)) {
			return null;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
		// Artist and song are joined with two dollar signs, unlike the three used for lyrics:
		// artist "B" and song "A" give "B$$A", sent with type 1.
		String query = new StringBuilder(artistName).append("$$").append(songName).toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("type", 1 + "");
		PersonPhotoListItemData obj = mApi.getPersonPhotoList(url, params);
		if (obj != null) {
			if (obj.mItems != null && obj.mItems.size() > 0) {
				PersonPhotoItemData dataItem = obj.mItems.get(0);
				if (dataItem != null) {
					return dataItem.mPicUrl;
				}
			}
		}
		return null;
	}
	
	/**
	 * Sends only the URL, with no parameters and no caching.
	 */
	public HDSongListData getHighSongList() {
		String url = "http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?";
		return mApi.getHDSongList( url );
	}

	/**
	 * Keeps sizes within 1 to 100: 0 or -3 become 10, 250 becomes 100 and 37 stays 37. Every paged
	 * request and its cache key use the clamped value.
	 */
	public int clampPageSize(int pageSize) {
		if (pageSize <= 0) {
			pageSize = 10;
		} else if (pageSize >= 100) {
			pageSize = 100;
		}
		return pageSize;
	}
}
