/*
 * Fetches music catalogue data over HTTP: radio channels, search and suggestions, charts, hot
 * singers with their albums and songs, album lists, recommended lists, and song and singer
 * details. Each request builds a parameter map and hands it to an OnlineDataManager created in the
 * constructor. Several list methods first derive a cache key from the base URL plus
 * AbstractHttpApi.buildParamsString(params) and answer from a static OnlineDataCache shared by all
 * controllers. The count methods read totals only from those caches, so a count is 0 until a
 * matching list call has stored a page. The lyric and image methods find a song in
 * NowPlaylistSingleton by id range, try local files, then get a link and download it with a
 * DefaultHttpClient into a folder checked by isInsideFolder. Page sizes for list requests pass
 * through getPageSize before they are sent.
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
import com.ixderex.mp3.android.utils.CollectionUtil;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.FilenameUtils;
import com.ixderex.mp3.android.utils.MusicUtils;
import com.ixderex.mp3.android.utils.NowPlaylistSingleton;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 在线模块数据Controller
 *
 */
class OnlineDataController {
    private static final String TAG = "OnlineDataController";

    public static final int WIDTH = 120;
    public static final int HEIGHT = 120;
    public static boolean mUserFavChangeForHomepage = true; // 首页标记
    public static boolean mUserFavChangeForSongList = false; // 歌单标记
    public static boolean mUserFavChangeForAlbumList = false; // 专辑标记
    public static final String FOREIGN_IP_ERROR_CODE = "22463";
    /**
     * These maps and the OnlineDataCache fields below are static and created lazily on first use.
     * Every controller instance reads and fills the same entries.
     */
    private static HashMap<Long, SingerDetails> mCachedSingerDetails; // 缓存 歌手信息
    /**
     * Written only by cacheSongDetail and read only by getSongDetailFromCache; getSongDetail and
     * getSongDetailFromUrl go to the manager without touching it.
     */
    private static HashMap<Long, SongDetail> mCachedSongDetails; // 缓存 歌曲信息
    /**
     * Entry limits for the two detail maps, enforced in cacheSingerDetails and cacheSongDetail by
     * clearing the whole map rather than evicting single entries.
     */
    private static final int MAX_SINGER_DETAILS_CACHE_COUNT = 200;
    private static final int MAX_SONG_DETAILS_CACHE_COUNT = 100;

    /**
     * Capacity handed to the constructor of every OnlineDataCache below; each cache is created on
     * its first use with this value.
     */
    public static final int CACHE_TOTAL_COUNT = 200; // 缓存容量
    /**
     * Like the other OnlineDataCache fields, keyed by the full request URL including its parameter
     * string, so each tag, page number and page size combination occupies its own entry.
     */
    private static OnlineDataCache<TopListSongsData> mCachedTopListItems;// 缓存：排行榜 歌曲信息
    private static OnlineDataCache<AlbumListData> mCachedAlbumItems; // 缓存：专辑 信息
    private static OnlineDataCache<AlbumListItemData> mCachedAlbumSongItems; // 缓存：专辑
                                                                               // 歌曲信息
    private static OnlineDataCache<HotArtistListData> mCachedSingerList; // 缓存：热门歌手
                                                                           // 信息
    private static OnlineDataCache<HotArtistAlbumListData> mCachedSingerAlbumItems;// 缓存：热门歌手专辑
                                                                                     // 信息
    private static OnlineDataCache<HotArtistSongListData> mCachedSingerSongItems; // 缓存：热门歌手热门歌曲
                                                                                    // 信息
    private static OnlineDataCache<NewSongListData> mCachedNewSongPushList; // 缓存：最新歌曲推荐
                                                                              // 信息
    private static OnlineDataCache<NewAlbumListData> mCachedNewAlbumPushList; // 缓存：最新专辑推荐
                                                                                // 信息
    private static OnlineDataCache<OfficialDiyListData> mCachedRecommendAlbumList; // 缓存：编辑推荐
                                                                                     // 信息
    private static OnlineDataCache<OfficialDiyListItemData> mCachedRecommendAlbumListItems; // 缓存：编辑推荐item
                                                                                              // 信息

    private Context mContext;

    /**
     * Receives every remote list and detail request. It is created in the constructor with the
     * same context, one per controller, while the caches are shared by all controllers.
     */
    OnlineDataManager mOnlineDataManager;

    /**
     * All endpoint constants below start with this prefix. The path-style ones end in "?" so that
     * a parameter string can be appended to form the cache keys used by the list methods.
     */
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";
    // 版本检测
    public static final String APP_UPDATE_URL = "http://ting.baidu.com/mobile/app/ting-android.apk";
    public static final String CHECK_APP_VERSION_URL = URL_PRE
            + "method=baidu.ting.user.checkSuggestVersion&format=json&from=android&version=1.6.0";

    // 推荐新歌曲
    public static final String GET_NEW_SONG_LIST_URL = URL_PRE + "plaza/newarrival" + "?";
    // 推荐新专辑
    public static final String GET_NEW_ALBUM_LIST_URL = URL_PRE + "plaza/recommendalbum" + "?";
    // 专辑
    public static final String GET_ALBUM_LIST_URL = URL_PRE + "album/albumlist" + "?";
    /**
     * Base of the cache key in getAlbumItems; a caller of getCachedAlbumSongCount must build its
     * key from this constant and the same albumid parameter to hit an entry.
     */
    public static final String GET_ALBUM_ITEM_URL = URL_PRE + "album/info" + "?";
    // 编辑推荐专辑
    public static final String GET_OFFICIALDIY_LIST_URL = URL_PRE + "officialdiy/diylist" + "?";
    public static final String GET_OFFICIALDIY_ITEM_URL = URL_PRE + "officialdiy/songlist" + "?";
    // 用户歌单（我的收藏）
    public static final String GET_DIYALBUM_LIST_URL = URL_PRE + "method=baidu.ting.diy.getDiyList&format=json";
    public static final String GET_DIYALBUM_ITEM_URL = URL_PRE + "method=baidu.ting.diy.getDiy&format=json&with_song=1";
    // 排行榜
    public static final String GET_TOP_LIST_URL = URL_PRE + "billboard/catalog" + "?";
    /**
     * Used by getTopItems only to form the cache key; the manager call receives the tag and
     * parameters, not this URL.
     */
    public static final String GET_TOP_ITEM_URL = URL_PRE + "billboard/billlist" + "?";
    public static final String GET_TOP_DESC_URL = URL_PRE + "plaza/columnDesc" + "?";
    // 热门歌手列表
    public static final String GET_HOT_SINGERS_URL = URL_PRE + "artist/artistlist" + "?";
    // 歌手专辑
    public static final String GET_SINGER_ALBUMS_URL = URL_PRE + "artist/albumlist" + "?";
    // 歌手歌曲
    public static final String GET_SINGER_SONGS_URL = URL_PRE + "artist/songlist" + "?";
    // 歌手详情
    public static final String GET_SINGER_DETAILS_URL = URL_PRE + "artist/info" + "?";

    // 曲库搜索
    public static final String SEARCH_URL = URL_PRE + "search/common?";
    // 高品质歌曲列表
    public static final String HD_SONGS_URL = URL_PRE + "hot/highsonglist" + "?";
    // 歌词搜索
    public static final String SEARCH_LYRIC_URL = URL_PRE + "search/lyrics" + "?";
    // 搜索提示
    public static final String SEARCH_SUGGESTION_URL = URL_PRE + "search/suggestion" + "?";

    // 歌手头像
    public static final String SINGER_PHOTO_URL = URL_PRE + "search/photo" + "?";

    // 获取我的音乐账户信息
    public static final String URL_GET_TING_USR_INFO = URL_PRE
            + "method=baidu.ting.user.getUserBaseInfo&format=json";
    // 获取我的收藏
    public static final String URL_GET_TING_FAV_ALBUMS = URL_PRE
            + "method=baidu.ting.favorite.getFavoriteAlbum&format=json&listId=0&order=0";
    // 获取我的歌单
    public static final String URL_GET_TING_FAV_SONGS = URL_PRE
            + "method=baidu.ting.favorite.getFavoriteSong&format=json&listId=0&order=0";
    // 收藏/取消收藏歌曲
    public static final String URL_MYTING_ADD_FAV_SONG = URL_PRE
            + "method=baidu.ting.favorite.addSongFavorite&format=json&listId=0";
    public static final String URL_MYTING_CANCEL_FAV_SONG = URL_PRE
            + "method=baidu.ting.favorite.delSongFavorite&format=json&listId=0";
    // 收藏/取消收藏专辑
    public static final String URL_MYTING_ADD_FAV_ALBUM = URL_PRE
            + "method=baidu.ting.favorite.addAlbumFavorite&format=json&listId=0";
    public static final String URL_MYTING_CANCEL_FAV_ALBUM = URL_PRE
            + "method=baidu.ting.favorite.delAlbumFavorite&format=json&listId=0";
    // 自定义歌单
    public static final String URL_GET_TING_CUSTOM_SONGS = URL_PRE
            + "method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=json";
    public static final String URL_GET_TING_CUSTOM_SONGS_ITEM = URL_PRE
            + "method=ting.baidu.diy.getPlaylist&with_song=1&format=json";

    // 电台
    public static final String RADIO_LIST_URL = URL_PRE + "radio/catalog" + "?";
    // 公共频道
    public static final String PUBLIC_CHANNEL_URL = URL_PRE + "radio/songlist" + "?";
    // 名人频道
    public static final String ARTIST_CHANNEL_URL = URL_PRE + "radio/artistsonglist" + "?";
    // 私人频道
    public static final String PERSONAL_CHANNEL_URL = URL_PRE + "method=baidu.ting.radio.serv&format=json";
    // 增加听龄
    public static final String ADD_TING_AGE_URL = URL_PRE + "method=baidu.ting.user.listenAge&format=json";

    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_IMAGE = "album_image";
    public static final String ALBUM_PUBLISHTIME = "album_publishtime";
    public static final String ALBUM_SONGS_TOTAL = "album_songs_total";
    public static final String ALBUM_AUTHOR = "album_author";

    public static final String ALBUM_TYPE = "album";
    public static final String DIYALBUM_TYPE = "diy";
    // 分页需要
    public static final String PAGE_NO = "page_no";
    /**
     * Request parameter names shared by the paged calls; the value sent under PAGE_SIZE is always
     * the getPageSize result, not the caller's raw number.
     */
    public static final String PAGE_SIZE = "page_size";
    public static final String ALBUMS_TOTAL = "albums_total";
    public static final String SONGS_TOTAL = "songs_total";
    // 专辑
    public static final String COMPANY = "company";
    public static final String AREA = "area";
    public static final String PUBLISH_TIME = "publish_time";

    /**
     * Keeps the context for logging and HTTP clients and builds a manager bound to it. The static
     * caches are left as they are, so a new controller starts with whatever earlier controllers
     * stored.
     */
    public OnlineDataController(Context context) {
        mContext = context;
        mOnlineDataManager = new OnlineDataManager(context);
    }

    /**
     * Does nothing; the constructor alone prepares the controller.
     */
    public void init() {
    }

    // 电台
    /**
     * <p>
     * Description: 获取电台列表
     * </p>
     */
    public RadioListData getRadioListFromUrl() {
        // No parameters are sent and nothing is cached here; the call goes straight to the
        // manager.
        return mOnlineDataManager.getRadioList();
    }

    /**
     * <p>
     * Description: 获取公共频道列表
     * </p>
     * 
     * @param id
     *            频道id
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页条数(10~100)
     * @return
     */
    public RadioPublicChannelData getPublicChannelListFromUrl(long id, int pageNo,
            int pageSize) {
        // A page size out of range is adjusted before sending, for example -1 becomes 10 and 500
        // becomes 100.
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        // The channel id goes under "channelid", whereas the artist channel uses "artist_id" and
        // the singer endpoints use "artistid"; each endpoint keeps its own spelling.
        params.put("channelid", id + "");
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");
        return mOnlineDataManager
                .getRadioPublicChannel(params);
    }

    /**
     * <p>
     * Description: 获取名人频道列表
     * </p>
     * 
     * @param id
     *            歌手id
     * @param page
     *            页码
     * @param pageSize
     *            每页条数(10~100)
     * @return
     */
    public RadioArtistChannelData getArtistChannelListFromUrl(long id, int page,
            int pageSize) {
        // Unlike the public channel call, this one passes the base URL to the manager together
        // with the parameters.
        String baseUrl = ARTIST_CHANNEL_URL;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artist_id", id + "");
        params.put(PAGE_NO, page + "");
        params.put(PAGE_SIZE, rn + "");
        return mOnlineDataManager
                .getRadioArtistChannel(baseUrl, params);
    }

    /**
     * <p>
     * Description: 获取歌词
     * </p>
     * 
     * @param trackTitle
     *            歌曲名
     * @param artist
     *            歌手名
     * @return String 歌词的链接地址
     */
    public String searchSongLyric(String trackTitle, String artist) {
        String lyricLink = null;
        // Both title and artist are required; if either is null or empty, no request is made and
        // null is returned.
        if (!StringUtils.isEmpty(trackTitle) && !StringUtils.isEmpty(artist)) {

            String baseUrl = SEARCH_LYRIC_URL;
            int pageSize = 1;
            // getPageSize(1) returns 1 unchanged, because only values of 0 or below and of 100 or
            // above are adjusted, so a single result is requested from page 1.
            int rn = getPageSize(pageSize);
            HashMap<String, String> params = new HashMap<String, String>();
            // Title and artist are joined with "$$$" into one query string.
            params.put("query", trackTitle + "$$$" + artist);
            params.put(PAGE_NO, "1");
            params.put(PAGE_SIZE, rn + "");

            LyricLinksData lld = null;
            lld = mOnlineDataManager.getLyricLinks(baseUrl, params);

            // Only the first link is used. Null comes back when the manager returns nothing or an
            // empty list, the same value as for missing input.
            if (lld != null) {
                List<LyricLink> lls = lld.getItems();
                if (lls != null && lls.size() != 0) {
                    lyricLink = lls.get(0).mLyricLink;
                }
            }

            LogUtil.d(TAG, "+++getLyricLink,lyricLink:" + lyricLink);
            return lyricLink;
        }
        return null;
    }

    /**
     * <p>
     * Description: 搜索建议
     * </p>
     * 
     * @param query
     *            搜索的文字
     * @return
     */
    public ArrayList<String> searchSuggestionList(String query) {
        // Returns null without a request for a null or empty query, and null when the manager
        // gives no result; otherwise the result's mItems list is returned as it is.
        if (StringUtils.isEmpty(query)) {
            return null;
        }

        String BASE_URL = SEARCH_SUGGESTION_URL;
        SearchSuggestionData result = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", query);
        result = mOnlineDataManager.getSearchSuggestionResult(BASE_URL, params);
        if (result == null) {
            return null;
        }
        return result.mItems;
    }

    private int mSearchTotal = 0;

    /**
     * <p>
     * Description: 搜索接口
     * </p>
     * 
     * @param query
     *            搜索关键字
     * @param pageNo
     *            搜索页数，自1始
     * @param pageSize
     *            搜索每页的项目
     * @return 搜索结果
     */
    public SearchResultData searchKeywordForList(String query, int pageNo,
            int pageSize) {
        if (StringUtils.isEmpty(query)) {
            return null;
        }

        LogUtil.d(TAG, "+++searchKeywordForList,query:" + query + ",pageNo:"
                + pageNo + ",pageSize:" + pageSize);
        // The flag is true only for page 1, and its negation is passed to getSearchResult, so page
        // 1 is requested with false and every later page with true.
        boolean parseall = false;
        if (pageNo == 1) {
            parseall = true;
        }

        String BASE_URL = SEARCH_URL;
        SearchResultData result = null;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", query);
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");
        result = mOnlineDataManager.getSearchResult(BASE_URL, !parseall, params);
        // A search log is sent for every request made, before the null check. It reports success
        // only when a result came back with a non-empty item list.
        OnlineDataLog.createInstance(mContext).sendSearchLog(mContext,
                result != null && !CollectionUtil.isEmpty(result.mItems));
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * Strips opening and closing em tags. The dot matches any one character, so both "<em>" and
     * "</em>" are removed; for example "a<em>b</em>" becomes "ab". Null or empty input returns an
     * empty string.
     */
    private String filterEmTag(String filterString) {
        if (StringUtils.isEmpty(filterString)) {
            return "";
        }

        return filterString.replaceAll("(<.em>)|(<em>)", "");
    }

    public int getSearchTotal() {
        return mSearchTotal;
    }

    // /////////////////////////////歌手详细信息(增加缓存不需要经常刷新)//////////////////////////////////
    public SingerDetails getSingerDetails(long tingUid) {
        // Only negative ids are rejected. An id of 0 is requested, but cacheSingerDetails stores
        // only positive keys, so 0 is fetched again on every call.
        if (tingUid < 0) {
            return null;
        }

        String BASE_URL = GET_SINGER_DETAILS_URL;
        SingerDetails sd = null;
        HashMap<String, String> params = new HashMap<String, String>();

        // The parameter map is built before the cache check and is used only on a miss.
        params.put("artistid", tingUid + "");

        // The cache lookup also creates the map on first use, which cacheSingerDetails below
        // depends on.
        sd = getCacheSingerDetails(tingUid);
        if (sd != null) {
            return sd;
        }

        // A null result is not cached, so a failed lookup is retried by the next call for the same
        // singer.
        sd = mOnlineDataManager.getSingerDetails(BASE_URL, params);
        if (sd != null) {
            cacheSingerDetails(tingUid, sd);
        }
        return sd;
    }

    /**
     * Creates the shared map lazily and returns null on a miss. cacheSingerDetails does not create
     * the map, so it relies on this method having run first, as getSingerDetails ensures.
     */
    private SingerDetails getCacheSingerDetails(long tingUid) {
        if (mCachedSingerDetails == null) {
            mCachedSingerDetails = new HashMap<Long, SingerDetails>();
        }

        return mCachedSingerDetails.get(tingUid);
    }

    /**
     * Zero or negative keys and null values are ignored. With 200 singers stored, caching one more
     * clears all of them and leaves a single entry, so the map never holds more than 200; the
     * clear also happens when the key being put is already present.
     */
    private void cacheSingerDetails(long key, SingerDetails value) {
        if (key > 0 && value != null) {
            if (mCachedSingerDetails.size() >= MAX_SINGER_DETAILS_CACHE_COUNT) {
                mCachedSingerDetails.clear();
            }
            mCachedSingerDetails.put(key, value);
        }
    }

    // /////////////////////////////////获得歌曲的详细信息///////////////////////////////////
    public SongDetail getSongDetail(long songId) {
        // Sends the same request as getSongDetailFromUrl. Neither method reads or fills
        // mCachedSongDetails, so every call goes to the manager. Negative ids return null; 0 is
        // sent.
        if (songId < 0) {
            return null;
        }

        // The song detail endpoint has no constant and is built inline from URL_PRE here and in
        // getSongDetailFromUrl.
        String BASE_URL = URL_PRE + "song/info?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", songId + "");

        return mOnlineDataManager.getSongDetail(BASE_URL, params);
    }

    public SongDetail getSongDetailFromUrl(long songId) {
        if (songId < 0) {
            return null;
        }

        String BASE_URL = URL_PRE + "song/info?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", songId + "");

        return mOnlineDataManager.getSongDetail(BASE_URL, params);
    }

    /**
     * Never makes a request: it creates the shared map on first use and returns the stored detail
     * or null.
     */
    public SongDetail getSongDetailFromCache(long songId) {
        if (mCachedSongDetails == null) {
            mCachedSongDetails = new HashMap<Long, SongDetail>();
        }
        SongDetail sd = mCachedSongDetails.get(songId);

        LogUtil.d(TAG,
                "+++getSongDetailFromCache,is null?" + (sd == null));

        return sd;
    }

    /**
     * Unlike cacheSingerDetails, this creates the map itself, so it does not depend on a prior
     * lookup. At 100 entries the whole map is cleared before the put, leaving one entry.
     */
    private void cacheSongDetail(long key, SongDetail value) {
        if (key > 0 && value != null) {
            if (mCachedSongDetails == null) {
                mCachedSongDetails = new HashMap<Long, SongDetail>();
            }
            if (mCachedSongDetails.size() >= MAX_SONG_DETAILS_CACHE_COUNT) {
                mCachedSongDetails.clear();
            }

            mCachedSongDetails.put(key, value);
        }
    }

    // //////////////////////////////////////最新歌曲推荐(增加缓存)
    // ///////////////////////////////////////

    public NewSongListData getNewSongList(int limit) {
        String baseUrl = GET_NEW_SONG_LIST_URL;

        NewSongListData nsld = null;
        // Only the clamped size is sent, so limits 0 and 10 produce the same request and the same
        // cache key.
        int rn = getPageSize(limit);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PAGE_SIZE, rn + "");
        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);

        if (mCachedNewSongPushList == null) {
            mCachedNewSongPushList = new OnlineDataCache<NewSongListData>(
                    CACHE_TOTAL_COUNT);
        }

        // 总是从网络获取，结果仅写入缓存
        LogUtil.d(TAG, "+++getNewSongList from http,url: " + cachedUrl);
        nsld = mOnlineDataManager.getNewSongList(baseUrl, params);
        if (nsld != null) {
            mCachedNewSongPushList.cacheItemsByKeyUrl(cachedUrl, nsld, false);
            return nsld;
        }
        return null;
    }

    // /////////////////////////////////////最新专辑推荐(增加缓存)////----------///

    public NewAlbumListData getNewAlbumList(int limit){
        String baseUrl = GET_NEW_ALBUM_LIST_URL;

        NewAlbumListData nald = null;
        // The key is formed from the clamped size alone, as in getNewSongList, and the cache is
        // read before the manager is asked.
        int rn = getPageSize(limit);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PAGE_SIZE, rn + "");
        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);

        if (mCachedNewAlbumPushList == null) {
            mCachedNewAlbumPushList = new OnlineDataCache<NewAlbumListData>(
                    CACHE_TOTAL_COUNT);
        }
        nald = mCachedNewAlbumPushList.getItemsByKeyUrl(cachedUrl);
        if (nald != null) {
            LogUtil.d(TAG, "+++getNewAlbumList from cache,url: " + cachedUrl);
            return nald;
        }

        LogUtil.d(TAG, "+++getNewAlbumList from http,url: " + cachedUrl);
        // A page fetched here is returned directly; this method does not store it in the cache.
        nald = mOnlineDataManager.getNewAlbumList(baseUrl, params);
        return nald;
    }

    // ///-----//////////////////////////排行榜列表////////////////////////----///
    public TopListSongsData getTopItems(int pageNo, int pageSize, String tag) {
        TopListSongsData tlsds = null;
        // A null or empty tag returns null with no request and no cache access.
        if (StringUtils.isEmpty(tag)) {
            return tlsds;
        }

        String baseUrl = GET_TOP_ITEM_URL;
        tlsds = null;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", tag);
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");

        String cachedUrl = null;
        // The key covers type, page number and clamped size, so each chart page is cached
        // separately.
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedTopListItems == null) {
            mCachedTopListItems = new OnlineDataCache<TopListSongsData>(
                    CACHE_TOTAL_COUNT);
        }
        tlsds = mCachedTopListItems.getItemsByKeyUrl(cachedUrl);
        if (tlsds != null) {
            return tlsds;

        }

        // Only non-null results are cached; after a null result the next call asks the manager
        // again.
        tlsds = mOnlineDataManager.getTopItems(tag, params);
        if (tlsds != null) {
            mCachedTopListItems.cacheItemsByKeyUrl(cachedUrl, tlsds, false);
            return tlsds;
        }
        return null;
    }

    // 排行榜描述
    public TopListDescData getTopDescItems() {
        // No parameters and no caching; each call is passed straight to the manager.
        String baseUrl = GET_TOP_DESC_URL;
        return mOnlineDataManager.getTopDescItems(baseUrl);
    }

    /*
     * 构建 热门歌手列表
     */
    public HotArtistListData getHotArtistList(int pageNo, int pageSize) {
        String baseUrl = GET_HOT_SINGERS_URL;
        HotArtistListData hald = null;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        // Order is fixed at "1" and is part of the cache key, so changing it here starts a fresh
        // set of cached pages.
        params.put("order", "1");
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");

        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedSingerList == null) {
            mCachedSingerList = new OnlineDataCache<HotArtistListData>(
                    CACHE_TOTAL_COUNT);
        }
        hald = mCachedSingerList.getItemsByKeyUrl(cachedUrl);
        if (hald != null) {
            LogUtil.d(TAG, "+++getHotArtistList from cache,url: " + cachedUrl);
            return hald;
        }

        LogUtil.d(TAG, "+++getHotArtistList from http,url: " + cachedUrl);
        hald = mOnlineDataManager.getHotArtistList(baseUrl, params);
        if (hald != null) {
            mCachedSingerList.cacheItemsByKeyUrl(cachedUrl, hald, false);
            return hald;
        }
        return null;
    }

    /*
     * 缓存中热门歌手总数
     */
    public int getHotArtistListCount() {
        // All pages of the hot artist list share one cache, and the total is read from whichever
        // page the map iterator yields first. It is 0 when the cache was never created or holds no
        // entries.
        if (mCachedSingerList != null && mCachedSingerList.getItems().size() != 0) {
            Iterator<HotArtistListData> it = mCachedSingerList.getItems().values().iterator();
            return it.next().getTotalCount();
        }
        return 0;
    }

    // //////////热门歌手专辑列表////////////////////////----///
    public HotArtistAlbumListData getHotArtistAlbumList(int artistId, int pageNo,
            int pageSize) {
        HotArtistAlbumListData haald = null;

        String baseUrl = GET_SINGER_ALBUMS_URL;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        // The artist id is part of the cache key, so each artist's pages are separate entries in
        // one shared cache.
        params.put("artistid", artistId + "");
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");

        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedSingerAlbumItems == null) {
            mCachedSingerAlbumItems = new OnlineDataCache<HotArtistAlbumListData>(
                    CACHE_TOTAL_COUNT);
        }
        haald = mCachedSingerAlbumItems.getItemsByKeyUrl(cachedUrl);
        if (haald != null) {
            LogUtil.d(TAG, "+++getHotArtistAlbumList from cache,url: "
                    + cachedUrl);
            return haald;
        }

        LogUtil.d(TAG, "+++getHotArtistAlbumList from http,url: " + cachedUrl);
        haald = mOnlineDataManager.getHotArtistAlbumList(baseUrl, params);
        if (haald != null) {
            mCachedSingerAlbumItems.cacheItemsByKeyUrl(cachedUrl, haald, false);
            return haald;
        }
        return null;
    }

    /*
     * 缓存中热门歌手专辑总数
     */
    public int getHotArtistAlbumListCount() {
        // No artist is selected here. Pages of all artists share this cache, so the total comes
        // from whichever cached page iterates first, and that page may belong to any artist
        // stored.
        if (mCachedSingerAlbumItems != null && mCachedSingerAlbumItems.getItems().size() != 0) {
            Iterator<HotArtistAlbumListData> it = mCachedSingerAlbumItems.getItems().values().iterator();
            return it.next().getTotalCount();
        }
        return 0;
    }

    // ///////////////////////热门歌手热门歌曲////////////----///
    public HotArtistSongListData getHotArtistSongList(String tingUid, int pageNo,
            int pageSize) {
        HotArtistSongListData hasld = null;

        // A null or empty uid returns null. The uid string is sent as given, without numeric
        // conversion.
        if (StringUtils.isEmpty(tingUid)) {
            return null;
        }

        String baseUrl = GET_SINGER_SONGS_URL;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", tingUid);
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");
        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedSingerSongItems == null) {
            mCachedSingerSongItems = new OnlineDataCache<HotArtistSongListData>(
                    CACHE_TOTAL_COUNT);
        }
        hasld = mCachedSingerSongItems.getItemsByKeyUrl(cachedUrl);
        if (hasld != null) {
            LogUtil.d(TAG, "+++getHotArtistSongList from cache,url: "
                    + cachedUrl);
            return hasld;
        }

        LogUtil.d(TAG, "+++getHotArtistSongList from http,url: " + cachedUrl);
        hasld = mOnlineDataManager.getHotArtistSongList(baseUrl, params);
        if (hasld != null) {
            mCachedSingerSongItems.cacheItemsByKeyUrl(cachedUrl, hasld, false);
            return hasld;
        }
        return null;
    }

    /*
     * 缓存中歌手热门歌曲总数
     */
    public int getHotArtistSongListCount(String tingUid) {
        if (mCachedSingerSongItems == null) {
            return 0;
        }
        if (StringUtils.isEmpty(tingUid)) {
            return 0;
        }
        // Pages are stored under their request URL, whose sorted params start with the artistid,
        // so any cached page of this singer gives the total. The method returns 0 when the cache
        // is missing, the uid is empty or no page of the singer is cached.
        String keyUrl = GET_SINGER_SONGS_URL + "artistid=" + StringUtils.urlEncode(tingUid) + "&";
        // Iteration holds the cache object's monitor and stops at the first matching page,
        // returning its total.
        synchronized (mCachedSingerSongItems) {
            for (Map.Entry<String, HotArtistSongListData> entry : mCachedSingerSongItems
                    .getItems().entrySet()) {
                // The uid is URL-encoded, and the trailing "&" in the prefix stops partial id
                // matches. For uid "12" the prefix ends in "artistid=12&", which does not match a
                // key containing "artistid=123&".
                if (entry.getKey().startsWith(keyUrl)) {
                    return entry.getValue().getTotalCount();
                }
            }
        }
        return 0;
    }

    // ///////////////////////专辑列表////////--------------//----///
    public AlbumListData getAlbumList(int pageNo, int pageSize) {
        String baseUrl = GET_ALBUM_LIST_URL;

        AlbumListData ald = null;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        // Order "0" and is_recommend "1" are fixed and take part in the cache key along with page
        // number and size.
        params.put("order", "0");
        params.put("is_recommend", "1");
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");

        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedAlbumItems == null) {
            mCachedAlbumItems = new OnlineDataCache<AlbumListData>(
                    CACHE_TOTAL_COUNT);
        }
        ald = mCachedAlbumItems.getItemsByKeyUrl(cachedUrl);
        if (ald != null) {
            LogUtil.d(TAG, "+++getAlbumList from cache,url: " + cachedUrl);
            return ald;
        }

        LogUtil.d(TAG, "+++getAlbumList from http,url: " + cachedUrl);
        ald = mOnlineDataManager.getAlbumList(baseUrl, params);
        if (ald != null) {
            mCachedAlbumItems.cacheItemsByKeyUrl(cachedUrl, ald, false);
            return ald;
        }
        return null;
    }

    /*
     * 缓存中专辑总数
     */
    public int getAlbumListCount() {
        // Same first-page rule as the other counts: the total of whichever cached album list page
        // iterates first, or 0 when there is no cache or it has no entries.
        if (mCachedAlbumItems != null && mCachedAlbumItems.getItems().size() != 0) {
            Iterator<AlbumListData> it = mCachedAlbumItems.getItems().values().iterator();
            return it.next().getTotalCount();
        }
        return 0;
    }

    // ////////////////////////////////专辑详细列表////////////////////----///
    public AlbumListItemData getAlbumItems(String albumId, int type) {
        AlbumListItemData alid = null;
        String baseUrl = GET_ALBUM_ITEM_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // A null albumId becomes the text "null" through string concatenation, and that text is
        // sent and used in the key.
        params.put("albumid", albumId + "");
        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedAlbumSongItems == null) {
            mCachedAlbumSongItems = new OnlineDataCache<AlbumListItemData>(
                    CACHE_TOTAL_COUNT);
        }
        // One entry per album id, shared by all controllers.
        alid = mCachedAlbumSongItems.getItemsByKeyUrl(cachedUrl);
        if (alid != null) {
            LogUtil.d(TAG, "+++getAlbumItems from cache,url: " + cachedUrl);
            return alid;
        }

        LogUtil.d(TAG, "+++getAlbumItems from http,url: " + cachedUrl);
        alid = mOnlineDataManager.getAlbumItem(baseUrl, params);
        if (alid != null) {
            mCachedAlbumSongItems.cacheItemsByKeyUrl(cachedUrl, alid, false);
            return alid;
        }
        return null;
    }
    
    /*
     * 获取缓存中专辑歌曲总数
     */
    public int getCachedAlbumSongCount(String keyUrl) {
        // Looks up an exact key without making a request. The key must match the one getAlbumItems
        // built from GET_ALBUM_ITEM_URL and the album id; any other string returns 0, as does a
        // cache that was never created.
        if(mCachedAlbumSongItems == null){
            return 0;
        }
        AlbumListItemData alid = mCachedAlbumSongItems.getItemsByKeyUrl(keyUrl);
        if (alid == null) {
            return 0;
        }
        return alid.getTotalCount();
        
    }

    // //////////////////////////编辑推荐列表//////////////////////////----///
    public OfficialDiyListData getOfficialAlbumList(int pageNo, int pageSize) {
        String baseUrl = GET_OFFICIALDIY_LIST_URL;

        OfficialDiyListData dld = null;
        int rn = getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PAGE_NO, pageNo + "");
        params.put(PAGE_SIZE, rn + "");

        // The list is fetched on every call; the cache is written for the count but never read.
        dld = mOnlineDataManager.getOfficialAlbumList(baseUrl, params);
        // The cache is created only once a non-null list arrives, so getOfficialAlbumListCount
        // returns 0 until then.
        if (dld != null) {
            if (mCachedRecommendAlbumList == null) {
                mCachedRecommendAlbumList = new OnlineDataCache<OfficialDiyListData>(
                        CACHE_TOTAL_COUNT);
            }
            mCachedRecommendAlbumList.cacheItemsByKeyUrl(
                    baseUrl + AbstractHttpApi.buildParamsString(params), dld, false);
        }
        return dld;

    }
    
    /*
     * 缓存中编辑推荐专辑总数
     */
    public int getOfficialAlbumListCount(){
        // Reads the total from whichever cached recommended list page iterates first.
        if(mCachedRecommendAlbumList == null || mCachedRecommendAlbumList.getItems().size() == 0){
            return 0;
        }
        
        Iterator<OfficialDiyListData> it = mCachedRecommendAlbumList.getItems().values().iterator(); 
        return it.next().getTotalCount();
    }

    // ////////////////////////编辑推荐专辑item//////////////////////----///
    public OfficialDiyListItemData getOfficialAlbumItem(String albumCodeName) {
        OfficialDiyListItemData dlid = null;
        String baseUrl = GET_OFFICIALDIY_ITEM_URL;

        HashMap<String, String> params = new HashMap<String, String>();
        // The code string is sent as given and also forms the cache key, giving one entry per
        // code.
        params.put("code", albumCodeName);
        String cachedUrl = null;
        cachedUrl = baseUrl + AbstractHttpApi.buildParamsString(params);
        if (mCachedRecommendAlbumListItems == null) {
            mCachedRecommendAlbumListItems = new OnlineDataCache<OfficialDiyListItemData>(
                    CACHE_TOTAL_COUNT);
        }
        dlid = mCachedRecommendAlbumListItems.getItemsByKeyUrl(cachedUrl);
        if (dlid != null) {
            LogUtil.d(TAG, "+++getDiyalbumItem from cache,url: " + cachedUrl);
            return dlid;
        }

        LogUtil.d(TAG, "+++getDiyalbumItem from http,url: " + cachedUrl);
        dlid = mOnlineDataManager.getOfficialAlbumItem(baseUrl, params);
        if (dlid != null) {
            mCachedRecommendAlbumListItems.cacheItemsByKeyUrl(cachedUrl, dlid,
                    false);

            return dlid;
        }
        return null;
    }

    // ////////////////////////////非数据逻辑相关/////////////////////////

    // //////////////////////本地获取歌词///////////////////////////
    public String getOnlineMusicLyricById(long id, boolean downloadOnline,
            boolean isNetworkAvail) {
        LogUtil.d(TAG, "+++getOnlineMusicLyricById by id= " + id);
        // Negative ids return an empty string without a lookup.
        if (id < 0) {
            return "";
        }
        BaiduMp3MusicFile baiduMp3MusicFile = null;
        // 在线歌曲的id范围
        if (id >= 60000L) {
            // Reached for ids of 60000 and above. Id 60000 is looked up, while 59999 falls through
            // to the empty result below and lies in the range of getMyfavMusicLyricById.
            NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
            baiduMp3MusicFile = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
            // An id missing from the current playlist yields an empty string, the same value as a
            // failed lyric lookup.
            if (baiduMp3MusicFile == null) {
                return "";
            }
            LogUtil.d(TAG, "+++getOnlineMusicLyricById baiduMp3MusicFile is null ? "
                    + (baiduMp3MusicFile == null));
            return getOnlineMusicLyricByOnlineItem(baiduMp3MusicFile,
                    downloadOnline, isNetworkAvail);
        }

        return "";
    }
    
    public String getMyfavMusicLyricById(long id, boolean downloadOnline,
            boolean isNetworkAvail) {
        LogUtil.d(TAG, "+++getMyfavMusicLyricById by id= " + id);
        if (id < 0) {
            return "";
        }
        BaiduMp3MusicFile baiduMp3MusicFile = null;
        // 我的收藏歌曲的id范围
        if (id >= 50000L && id < 60000L) {
            // The range is half-open: 50000 is accepted and 60000 is not, so each id is handled by
            // at most one of the two lyric methods.
            NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
            baiduMp3MusicFile = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
            if (baiduMp3MusicFile == null) {
                return "";
            }
            LogUtil.d(TAG, "+++getMyfavMusicLyricById baiduMp3MusicFile is null ? "
                    + (baiduMp3MusicFile == null));
            return getOnlineMusicLyricByOnlineItem(baiduMp3MusicFile,
                    downloadOnline, isNetworkAvail);
        }

        return "";
    }

    /**
     * 获得歌词 策略 1 在本地歌词目录下查找 <歌名>-<歌手> 歌词文件 2
     * 从baiduMp3MusicFile或歌曲详情获取歌词链接，否则网络搜索歌词链接 3 下载并保存
     */
    public String getOnlineMusicLyricByOnlineItem(BaiduMp3MusicFile bmmf,
            boolean downloadOnline, boolean isNetworkAvail) {
        // A null song returns an empty string.
        if (bmmf == null) {
            return "";
        }

        String song = bmmf.mTrackName;
        String singer = bmmf.mArtistName;
        String album = bmmf.mAlbumName;


        String lyricPath = "";
        // The same name built from title and singer is passed to downloadLyricFile as the file
        // name of a download.
        String findLyric = MusicUtils.buildLyricName(song, singer);
        lyricPath = MusicUtils.getLyricPath(findLyric);
        if (!isEmpty(lyricPath)) {
            LogUtil.d(TAG, "++findLyric in local,findLyric:" + findLyric);
            return lyricPath;
        }

        // A link already on the song object skips both the detail request and the search.
        String lyricUrl = bmmf.mLyricLink;

        LogUtil.d(TAG, "++findLyric from url,lyricUrl:" + lyricUrl);

        // Song detail is consulted only when the link is empty and mSongId is positive. The search
        // runs whenever there is still no link: no id, no detail, or a detail without a link.
        if ((isEmpty(lyricUrl)) && bmmf.mSongId > 0) {
            SongDetail sd = getSongDetail(bmmf.mSongId);
            if (sd != null) {
                // The detail's link, possibly empty, is stored on bmmf so that later calls on the
                // same object reuse a non-empty link without another request.
                bmmf.mLyricLink = sd.mLrcLink;
                lyricUrl = bmmf.mLyricLink;
            }
        }
        if (isEmpty(lyricUrl)) {
            // The search needs both title and singer; searchSongLyric returns null otherwise,
            // which ends the method with an empty string.
            lyricUrl = searchSongLyric(song, singer);
        }

        if (isEmpty(lyricUrl)) {
            return "";
        }

        // A download happens only when both flags are true.
        if (downloadOnline && isNetworkAvail) {
            lyricPath = downloadLyricFile(bmmf,
                    EnvironmentUtilities.getTingLyricPath(), findLyric,
                    lyricUrl);
            // downloadLyricFile signals failure with either null or an empty string; both become
            // an empty string here.
            if (isEmpty(lyricPath)) {
                return "";
            }
            return lyricPath;
        }

        // Without both flags, the method returns the empty value left by the local lookup, even
        // when a link was found. A link from the song detail stays on bmmf; a link from the search
        // is not kept.
        return lyricPath;
    }

    /**
     * <p>
     * Description: 下载歌词
     * </p>
     * 
     * @param bmmf
     *            歌曲对象
     * @param savePath
     *            存储目录
     * @param fileName
     *            歌词文件名（不含扩展名，扩展名取自url）
     * @param lyricUrl
     *            下载歌词url
     * @return 歌词存储地址
     */
    public String downloadLyricFile(BaiduMp3MusicFile bmmf, String savePath,
            String fileName, String lyricUrl) {
        // Return conventions differ: an empty file name gives null, a missing URL gives an empty
        // string, and a path outside the folder gives null. An HTTP failure gives an empty string
        // or null, depending on where it fails.
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        String url = "";
        if (!StringUtils.isEmpty(lyricUrl)) {
            url = lyricUrl;
        }
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // An empty save folder falls back to the lyric directory.
        if (StringUtils.isEmpty(savePath)) {
            savePath = EnvironmentUtilities.getTingLyricPath();
        }
        

        // The extension comes from the URL through FilenameUtils.getExtension and is appended
        // after a dot.
        String saveName = fileName + "."
                + FilenameUtils.getExtension(url);

        File saveToFile = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR + saveName);
        // The name is built from song and singer text, which may contain separators or ".."; a
        // name that resolves outside savePath returns null before any request is made.
        if (!isInsideFolder(savePath, saveToFile)) {
            return null;
        }
        // An existing file with the same name is reused without any network call, so a stale
        // file is returned as is.
        if (saveToFile.exists()) {
            return saveToFile.getAbsolutePath();
        }

        // The lyric log entry is opened before connecting. The failure branch ends both the
        // connect and the action and then sends the log; otherwise the action is ended and the
        // log sent once the copy is done or the request has failed.
        OnlineDataLog lc = OnlineDataLog.createInstance(mContext);
        // beginLyricAction returns the id that ties the later connect, action and send calls to
        // one log entry.
        long id = lc.beginLyricAction(bmmf);
        lc.beginLyricConnect(id);
        boolean connectSuccess = false;

        // A new client is created for each download.
        DefaultHttpClient mHttpClient = AbstractHttpApi
                .createHttpClientSimple2(mContext);

        String path = null;
        try {
            // Whitespace around the link is trimmed before the request.
            HttpGet httpGet = new HttpGet(url.trim());
            HttpResponse response = mHttpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            long len = resEntity.getContentLength();
            int statusCode = response.getStatusLine().getStatusCode();
            // A status of 200 is not enough: the entity must also declare a positive length.
            // Chunked responses, for which HttpEntity reports a negative length, and empty bodies
            // both take the failure branch and return an empty string.
            if ((statusCode == HttpStatus.SC_OK) && len >0) {
                lc.endLyricConnect(id, true);
                connectSuccess = true;
                // The file is created only after the response is accepted, so the failure branch
                // leaves no file behind.
                saveToFile.createNewFile();
                InputStream is = resEntity.getContent();
                FileOutputStream fos = new FileOutputStream(saveToFile);
                int i = 0;
                try {
                    // Copies one byte per read call until read returns -1.
                    while ((i = is.read()) != -1) {
                        fos.write(i);
                    }
                } finally {
                    fos.close();
                    is.close();
                }
                // path is set only after the copy loop has finished and both streams are closed.
                path = saveToFile.getAbsolutePath();
            } else {
                lc.endLyricConnect(id, false);
                lc.endLyricAction(id, false);
                lc.sendLyricLog(id);

                return "";
            }
        } catch (Exception e) {
            LogUtil.d(TAG,
                    "+++download lyric file error : " + e.getMessage());
            // Any failure in request or write returns null, which differs from the "" returned for
            // a non-200 or empty response. A partly written file is removed so that the next call
            // downloads again; a failed request ends the connect.
            path = null;
            if (connectSuccess) {
                saveToFile.delete();
            } else {
                // Reached when execute or reading the response threw before acceptance; a rejected
                // status has already ended the connect and returned above.
                lc.endLyricConnect(id, false);
            }
        }
        // Reached after a successful copy or after an exception; the action counts as successful
        // only when path was set.
        lc.endLyricAction(id, path != null);
        lc.sendLyricLog(id);

        return path;
    }

    /**
     * <p>
     * Description: 获得在线歌曲图片
     * </p>
     * 
     * @param id
     *            歌曲id
     * @param downloadOnline
     *            是否在线下载
     * @param isNetworkAvail
     *            网络是否可用
     * @return
     */
    public String getOnlineMusicImageById(long id, boolean downloadOnline,
            boolean isNetworkAvail) {
        LogUtil.d(TAG, "+++getOnlineMusicImage by id= " + id);

        BaiduMp3MusicFile baiduMp3MusicFile = null;
        // No separate check for negative ids is needed, as only ids of 60000 and above pass this
        // test.
        if (id >= 60000L) {
            NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
            baiduMp3MusicFile = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
            if (baiduMp3MusicFile == null) {
                return "";
            }
            LogUtil.d(TAG, "+++getOnlineMusicImageById baiduMp3MusicFile is null ? "
                    + (baiduMp3MusicFile == null));
            return getOnlineMusicImageByOnlineItem(baiduMp3MusicFile,
                    downloadOnline, isNetworkAvail);
        }

        return "";
    }
    
    /*
     * 获取 我的收藏歌曲 图片
     */
    public String getMyfavMusicImageById(long id, boolean downloadOnline,
            boolean isNetworkAvail) {
        LogUtil.d(TAG, "+++getMyfavMusicImageById by id= " + id);

        BaiduMp3MusicFile baiduMp3MusicFile = null;

        // Same half-open range as getMyfavMusicLyricById, 50000 through 59999.
        if (id >= 50000L && id < 60000L) {
            NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
            baiduMp3MusicFile = nowPlaylistSingleton.getBaiduMp3MusicFileById(id);
            if (baiduMp3MusicFile == null) {
                return "";
            }
            LogUtil.d(TAG, "+++getMyfavMusicImageById baiduMp3MusicFile is null ? "
                    + (baiduMp3MusicFile == null));
            return getOnlineMusicImageByOnlineItem(baiduMp3MusicFile,
                    downloadOnline, isNetworkAvail);
        }

        return "";
    }

    /**
     * 获得歌曲图片 策略 1 在本地查找 <歌名>-<专辑> 专辑图片
     * 2 在本地查找 <歌手> 歌手图片 3 从baiduMp3MusicFile的专辑图片链接下载并保存
     * 
     * @param bmmf
     *            歌曲对象
     * @param downloadOnline
     *            是否允许下载本地
     * @param isNetworkAvail
     *            网络是否可用
     * @return 本地封面图片地址
     */
    public String getOnlineMusicImageByOnlineItem(BaiduMp3MusicFile bmmf,
            boolean downloadOnline, boolean isNetworkAvail) {
        // A null song returns an empty string.
        if (bmmf == null) {
            return "";
        }

        String song = bmmf.mTrackName;
        String singer = bmmf.mArtistName;
        String album = bmmf.mAlbumName;

        String findPath = "";
        // The method first looks for a file named from title and album, then for one named for the
        // singer. Either hit returns without network use, whatever the flags.
        String findAlbum = MusicUtils.buildAlbumImageName(song, album);
        findPath = MusicUtils.getAlbumImagePath(findAlbum);
        if (!isEmpty(findPath)) {
            return findPath;
        }
        String findArtist = singer;
        findPath = MusicUtils.getSingerImagePath(findArtist);
        if (!isEmpty(findPath)) {
            return findPath;
        }

        // A download happens only with both flags true and a non-empty image link on bmmf. The
        // file is named after the album image name from above and saved in the image music
        // directory.
        if (isEmpty(findPath) && downloadOnline && isNetworkAvail) {
            String imgUrl = bmmf.mAlbumImage;
            LogUtil.d(TAG, "+++getOnlineMusicImageByOnlineItem,imgUrl:"
                    + imgUrl);
            if (!isEmpty(imgUrl)) {
                findPath = downloadAlbumImageFile(
                        EnvironmentUtilities.getImageMusicPath(), findAlbum,
                        imgUrl);
                if (!isEmpty(findPath)) {
                    return findPath;
                }
                // A failed download returns an empty string rather than null.
                return "";
            }


        }

        // Without a download or a link, the empty result of the singer lookup is returned as
        // getSingerImagePath gave it, null or an empty string.
        return findPath;
    }

    /**
     * <p>
     * Description: 下载歌曲图片
     * </p>
     * 
     * @param savePath
     *            存储目录
     * @param fileName
     *            图片文件名（不含扩展名）
     * @param url
     *            下载图片url
     * @return 图片存储地址
     */
    public String downloadAlbumImageFile(String savePath, String fileName,
            String url) {

        // A missing url or name returns null before a client is created; an empty folder falls
        // back to the image music directory.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)) {
            return null;
        }

        if (StringUtils.isEmpty(savePath)) {
            savePath = EnvironmentUtilities.getImageMusicPath();
        }


        DefaultHttpClient mHttpClient = AbstractHttpApi
                .createHttpClientSimple2(mContext);

        String path = null;
        try {
            // Every exception from writeToFile becomes a null return, including its own
            // IOException for a name outside the folder or a non-200 status.
            path = writeToFile(fileName + "."
                    + FilenameUtils.getExtension(url), url, savePath,
                    mHttpClient);

        } catch (Exception e) {
            LogUtil.d(TAG,
                    "+++download album image file error" + e.getMessage());
            path = null;
        }

        return path;
    }

    /**
     * Same as downloadAlbumImageFile, except that the client comes from createHttpClientSimple
     * with the passed context instead of createHttpClientSimple2 with the controller's context.
     */
    public String downloadSingerImageFile(Context context, String savePath,
            String fileName, String url) {

        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)) {
            return null;
        }

        if (StringUtils.isEmpty(savePath)) {
            savePath = EnvironmentUtilities.getImageMusicPath();
        }


        DefaultHttpClient mHttpClient = AbstractHttpApi
                .createHttpClientSimple(context);

        String path = null;
        try {
            path = writeToFile(fileName + "."
                    + FilenameUtils.getExtension(url), url, savePath,
                    mHttpClient);
            
        } catch (Exception e) {
            LogUtil.d(TAG, "+++download singer image file error"
                    + e.getMessage());
            path = null;
        }
        return path;
    }

    /**
     * Shared by both image downloads. Returns the absolute path after a full copy or when the file
     * already exists, and otherwise throws; the calling methods turn the exception into null.
     */
    protected String writeToFile(String saveName, String url, String savePath,
            DefaultHttpClient mHttpClient) throws IOException,
            ClientProtocolException, FileNotFoundException {
        
        File saveToFile = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR
                + saveName);
        // Same containment rule as the lyric download, but reported as an exception so that
        // callers handle it like any other failure.
        if (!isInsideFolder(savePath, saveToFile)) {
            throw new IOException("file name leaves folder: " + saveName);
        }
        // An existing file short-circuits the download, so a download that failed must not
        // leave its file behind.
        if (saveToFile.exists()) {
            return saveToFile.getAbsolutePath();
        }

        // The file is created before the request is executed. It is removed again when the
        // request fails, the status is not 200 or the copy fails.
        saveToFile.createNewFile();
        InputStream is = null;
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            HttpGet httpGet = new HttpGet(url.trim());
            HttpResponse response = mHttpClient.execute(httpGet);
            // A non-200 status is turned into an IOException so that it follows the same cleanup
            // as a failed request.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("image request failed: " + response.getStatusLine());
            }
            HttpEntity resEntity = response.getEntity();
            is = resEntity.getContent();
            fos = new FileOutputStream(saveToFile);
            int i = 0;
            // Reads to the end of the stream. Unlike the lyric download, no content length is
            // required, so chunked bodies are saved and an empty body leaves a zero-byte file.
            while ((i = is.read()) != -1) {
                fos.write(i);
            }
            saved = true;
        } finally {
            // The streams are closed before the delete, so the file is no longer open when it is
            // removed.
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
            if (!saved) {
                saveToFile.delete();
            }
        }
        return saveToFile.getAbsolutePath();
    }

    /**
     * True for null or a zero-length string; a string of spaces counts as non-empty.
     */
    private boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check. A
     * separator is appended to the folder so that a sibling sharing its prefix fails: for folder
     * "/a/lyric", "/a/lyric2/x.lrc" is rejected while "/a/lyric/x.lrc" passes. The folder itself
     * also fails, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // //////////////////////////缓存动态数据相关//////////////////////////////////

 // 释放排行榜列表缓存
    public void releaseToplistCacheData() {
        // Releases only the chart cache. The null check covers a cache that was never created
        // because no chart page was requested.
        if (mCachedTopListItems!=null) {
        	mCachedTopListItems.releaseData();
		}
    }

    // 释放专辑列表缓存
    public void releaseAlbumCacheData() {
    	// Releases album list pages and album song items together. No release method here covers
    	// the new song, new album and two recommended list caches, or the two detail maps.
    	if (mCachedAlbumItems != null) {
    		mCachedAlbumItems.releaseData();
		}
		
		if (mCachedAlbumSongItems != null) {
			mCachedAlbumSongItems.releaseData();
		}
	}

    // 释放热门歌手缓存
    public void releaseSingerCacheData() {
    	// Releases the hot artist list and both per-artist caches, the three caches read by the
    	// singer count methods.
    	if (mCachedSingerList != null) {
			mCachedSingerList.releaseData();
		}
		if (mCachedSingerAlbumItems != null) {
			mCachedSingerAlbumItems.releaseData();
		}
		if (mCachedSingerSongItems != null) {
			mCachedSingerSongItems.releaseData();
		}
    }

    
    
	/**
	 * <p>Description: 搜索歌手图片</p>
	 * @param singerName 歌手名
	 * @return 歌手图片地址
	 */
	public String searchSingerPhoto(String singerName) {	

		// A null or empty name returns null without a request. The query is sent with type "0";
		// searchAlbumPicture uses the same endpoint with type "1".
		if(TextUtils.isEmpty(singerName)) {
			return null;
		}
		
		String baseUrl = SINGER_PHOTO_URL;
		String query = singerName;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("type", "0");


		// Only the first item's picture URL is returned. Null comes back for no result, an empty
		// list or a null first item.
		PersonPhotoListItemData photoList = mOnlineDataManager.getLocalPersonalPhotoList(baseUrl, params);
		if(photoList != null && photoList.mItems != null && photoList.mItems.size() > 0) {
			PersonPhotoItemData itemD = photoList.mItems.get(0);
			if(itemD != null) {
				return itemD.mPicUrl;
			}
		}		
		
		return null;
	}
	
	/**
	 * <p>Description: 搜索专辑图片</p>
	 * @param albumName 专辑名
	 * @param singerName 歌手名
	 * @return 专辑封面图片地址
	 */
	public String searchAlbumPicture(String albumName, String singerName) {
		if (!TextUtils.isEmpty(albumName)
				&& !TextUtils.isEmpty(singerName)) {

			String baseUrl = SINGER_PHOTO_URL;
			// Album and singer are joined with "$$", two characters, unlike the "$$$" used in
			// searchSongLyric.
			String query = albumName + "$$" + singerName;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("query", query);
			params.put("type", "1");

			PersonPhotoListItemData photoList = mOnlineDataManager
					.getLocalPersonalPhotoList(baseUrl, params);

			if (photoList != null && photoList.mItems != null
					&& photoList.mItems.size() > 0) {
				PersonPhotoItemData itemD = photoList.mItems.get(0);
				if (itemD != null) {
					return itemD.mPicUrl;
				}
			}
		}
		return null;
	}
    
    public HDSongListData getHDSongListFromUrl() {
        String baseUrl = HD_SONGS_URL;
        // No parameters and no caching.
        return mOnlineDataManager.getHDSongList(baseUrl);
    }

    // ========================生成网络请求参数的方法================================
    // 每页条数限制在 10~100 之间（非正数取 10）
    public int getPageSize(int size) {
        // Only the ends are adjusted: 0 or -5 gives 10, 150 or 100 gives 100, and values from 1 to
        // 99 pass unchanged, so 5 stays 5.
        int rn = 0;
        rn = size;
        if (rn <= 0) {
            rn = 10;
        } else if (rn >= 100) {
            rn = 100;
        }
        return rn;
    }
}
