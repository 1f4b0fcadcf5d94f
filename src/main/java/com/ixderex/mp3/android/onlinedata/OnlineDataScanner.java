/*
 * Runs one online music-data request per instance on a background thread and delivers the result
 * to a listener on the UI thread, using Android's AsyncTask. The constructor fixes a numeric data
 * type, a string map of request parameters and a listener. doInBackground chooses a handler by the
 * range the type falls in. That handler reads its parameters from the map, parses the numeric
 * ones, calls one OnlineDataController method and returns the fetched object as the R result.
 * onPostExecute switches on the same type again, casts the listener and the result to what that
 * type expects and calls one completion method, so a type constant must be handled in both
 * switches or its listener never hears back.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;

import java.util.ArrayList;
import java.util.Map;

/**
 * A class to handle online request scan. Also typed as AsyncTask for data
 * callback which are running in different thread.
 * 
 * @param <L> Listener
 * @param <R> Return result type
 * @see OnlineCustomDataManager.OnlineCustomDataResultListener
 * @see OnlineAlbumDataManager.OnlineAlbumDataResultListener
 */
class OnlineDataScanner<L, R> extends AsyncTask<Void, Void, R> {
    private static final String TAG = "OnlineDataScanner";

    /* Data type for my ting accounts */
    public static final int DATA_TYPE_MYTING_BASE = 0;
    /**
     * My-ting types occupy 1 to 14 above base 0. doInBackground sends every value below
     * DATA_TYPE_TINGPLAZA_BASE (20) to its unsupported branch, so a task built with any of these
     * constants returns null. onPostExecute has no case for them either, so the listener is not
     * called at all.
     */
    public static final int DATA_TYPE_TING_USR_BASE_INFO = DATA_TYPE_MYTING_BASE + 1;
    public static final int DATA_TYPE_TING_FAV_SONGS_LIST = DATA_TYPE_MYTING_BASE + 2;
    public static final int DATA_TYPE_TING_FAV_ALBUMS_LIST = DATA_TYPE_MYTING_BASE + 3;
    public static final int DATA_TYPE_TING_FAV_DIY_ALBUMS_LIST = DATA_TYPE_MYTING_BASE + 4;
    public static final int DATA_TYPE_TING_FAV_ALBUM_ITEM = DATA_TYPE_MYTING_BASE + 5;
    public static final int DATA_TYPE_TING_SONG_ADD_FAV = DATA_TYPE_MYTING_BASE + 6;
    public static final int DATA_TYPE_TING_SONG_CANCEL_FAV = DATA_TYPE_MYTING_BASE + 7;
    public static final int DATA_TYPE_TING_ALBUM_ADD_FAV = DATA_TYPE_MYTING_BASE + 8;
    public static final int DATA_TYPE_TING_ALBUM_CANCEL_FAV = DATA_TYPE_MYTING_BASE + 9;
    public static final int DATA_TYPE_TING_USR_BASE_NEED_ACTIVE = DATA_TYPE_MYTING_BASE + 10;
    /**
     * Value 11 is skipped: after +10 the sequence resumes at +12, so
     * DATA_TYPE_TING_CUSTOM_SONGS_LIST equals 12 and the count of 14 my-ting constants covers the
     * values 1 to 10 and 12 to 14.
     */
    public static final int DATA_TYPE_TING_CUSTOM_SONGS_LIST = DATA_TYPE_MYTING_BASE + 12;
    public static final int DATA_TYPE_TING_CUSTOM_SONGS_LIST_ITEM = DATA_TYPE_MYTING_BASE + 13;
    public static final int DATA_TYPE_TING_USR_CUSTOM_LIST_COUNT = DATA_TYPE_MYTING_BASE + 14;
    
    /* Data type for ting plaza page */
    public static final int DATA_TYPE_TINGPLAZA_BASE = 20;
    /**
     * Plaza types run from 21 to 43. doInBackground selects handleTingPlaza for any type from 20
     * up to 99. For example, DATA_TYPE_TOP_ITEM is 20 + 7 = 27, which lands there and matches its
     * case. A new plaza constant must stay below DATA_TYPE_RADIO_BASE (100), or it would be routed
     * to handleRadioData instead.
     */
    public static final int DATA_TYPE_NEW_SONGS_LIST = DATA_TYPE_TINGPLAZA_BASE + 1;
    public static final int DATA_TYPE_TOP_LIST = DATA_TYPE_TINGPLAZA_BASE + 2;
    public static final int DATA_TYPE_HOT_SINGERS_LIST = DATA_TYPE_TINGPLAZA_BASE + 3;
    public static final int DATA_TYPE_ALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 4;
    public static final int DATA_TYPE_OFFICIALALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 5;
    public static final int DATA_TYPE_OFFICIALALBUMS_ITEM = DATA_TYPE_TINGPLAZA_BASE + 6;
    public static final int DATA_TYPE_TOP_ITEM = DATA_TYPE_TINGPLAZA_BASE + 7;
    public static final int DATA_TYPE_ALBUM_ITEM = DATA_TYPE_TINGPLAZA_BASE + 8;
    public static final int DATA_TYPE_HOT_SINGER_ALBUM_LIST = DATA_TYPE_TINGPLAZA_BASE + 9;
    public static final int DATA_TYPE_HOT_SINGER_SONG_LIST = DATA_TYPE_TINGPLAZA_BASE + 10;
    public static final int DATA_TYPE_NEW_ALBUM_LIST = DATA_TYPE_TINGPLAZA_BASE + 11;
    public static final int DATA_TYPE_NEW_ALBUM_ITEM = DATA_TYPE_TINGPLAZA_BASE + 12;
    public static final int DATA_TYPE_SEARCH_RESULT = DATA_TYPE_TINGPLAZA_BASE + 13;
    public static final int DATA_TYPE_DIYALBUMS_LIST = DATA_TYPE_TINGPLAZA_BASE + 14;
    public static final int DATA_TYPE_DIYALBUMS_ITEM = DATA_TYPE_TINGPLAZA_BASE + 15;
    public static final int DATA_TYPE_SEARCH_SUGGESTION_RESULT = DATA_TYPE_TINGPLAZA_BASE + 16;
    public static final int DATA_TYPE_SONG_DETAIL_RESULT = DATA_TYPE_TINGPLAZA_BASE + 17;
    public static final int DATA_TYPE_SEARCH_LYRIC_RESULT = DATA_TYPE_TINGPLAZA_BASE + 18;
    public static final int DATA_TYPE_SEARCH_SINGER_PHOTO_RESULT = DATA_TYPE_TINGPLAZA_BASE + 19;
    public static final int DATA_TYPE_SEARCH_ALBUM_PICTURE_RESULT = DATA_TYPE_TINGPLAZA_BASE + 20;
    public static final int DATA_TYPE_SINGER_DETAIL_RESULT = DATA_TYPE_TINGPLAZA_BASE + 21;
    public static final int DATA_TYPE_TOP_ITEM_DESC = DATA_TYPE_TINGPLAZA_BASE + 22;
    public static final int DATA_TYPE_HD_SONG_LIST = DATA_TYPE_TINGPLAZA_BASE + 23;
    
    /* Data type for ting plaza radio channel */
    public static final int DATA_TYPE_RADIO_BASE = 100;
    /**
     * Radio types start at 101, and every value at or above 100 goes to handleRadioData. That
     * method has cases only for 101 to 103, so DATA_TYPE_PERSONAL_CHANNEL (104) and any larger
     * value end in its default with a null result.
     */
    public static final int DATA_TYPE_RADIO_LIST = DATA_TYPE_RADIO_BASE + 1;
    public static final int DATA_TYPE_PUBLIC_CHANNEL = DATA_TYPE_RADIO_BASE + 2;
    public static final int DATA_TYPE_ARTIST_CHANNEL = DATA_TYPE_RADIO_BASE + 3;
    public static final int DATA_TYPE_PERSONAL_CHANNEL = DATA_TYPE_RADIO_BASE + 4;

    /* Data types */
    private int mDataType;

    /* Extra data params */
    private Map<String, String> mExtras;

    /**
     * Kept as the generic L and cast to a concrete listener interface only in onPostExecute, where
     * the interface is chosen by mDataType. The constructor accepts any object, so a mismatch
     * between listener and data type shows up only when the result is delivered.
     */
    private L mListener;

    /**
     * Built once per task from the constructor's context. Every network fetch in the two handlers
     * goes through this instance, and all of those calls happen inside doInBackground on the
     * AsyncTask worker thread.
     */
    private OnlineDataController mOnlineDataController;

    /**
     * Written by cancelTask, which may run on a different thread from the worker, and read once by
     * doInBackground. The volatile modifier makes that write visible to the worker thread.
     */
    private volatile boolean mCancel = false;

    /**
     * The extras map is stored by reference, not copied. Changes the caller makes before the
     * worker reads it are therefore seen, and clearData empties the caller's own map. The
     * controller is created here, on whichever thread constructs the task.
     */
    public OnlineDataScanner(Context context, L listener, int type, Map<String, String> extras) {
        mDataType = type;
        mExtras = extras;
        mOnlineDataController = new OnlineDataController(context);
        mListener = listener;
    }
    
    /**
     * Only sets the flag and does not call AsyncTask.cancel. The flag is tested once at the start
     * of doInBackground, so a request already past that test runs to completion and its listener
     * is still called. When the test does catch it, the null result still goes to onPostExecute,
     * and any type with a case there delivers null to its listener.
     */
    public void cancelTask() {
        mCancel = true;
    }
    
    /**
     * Empties and then drops the extras map. It is called only on the cancel path of
     * doInBackground, and after it runs, every handler case that tests mExtras for null would
     * return null.
     */
    private void clearData() {
        if (mExtras != null) {
            mExtras.clear();
            mExtras = null;
        }
    }

    @Override
    protected R doInBackground(Void... params) {
        R retData = null;
        LogUtil.d(TAG, "+++in run(),datatype = " + mDataType);
        
        // Cancellation is honoured only at this point, before any parameter parsing or network
        // work begins. Nothing later in the task checks the flag again.
        if (mCancel) {
            LogUtil.d(TAG, "+++Scan aborted");
            clearData();
            return null;
        }

        // Range dispatch: values 20 to 99 are plaza types, 100 and above are radio types, and
        // anything below 20 is unsupported. The base values 20 and 100 fall inside these ranges
        // but match no case in the handlers, so they come back as null.
        if (mDataType >= DATA_TYPE_TINGPLAZA_BASE && mDataType < DATA_TYPE_RADIO_BASE) {
            retData = handleTingPlaza();
        } else if (mDataType >= DATA_TYPE_RADIO_BASE) {
            retData = handleRadioData();
        } else {
            // Reached for every my-ting type (0 to 14) and for any negative value.
            LogUtil.d(TAG, "Unsupport Type!!!!!!!!");
            retData = null;
        }

        // This value becomes onPostExecute's argument on the UI thread. A null here can mean
        // cancelled, unsupported, missing extras or a null fetch, and the listener receives the
        // same null in each case.
        return retData;
    }
    
    @SuppressWarnings("unchecked")
    private R handleTingPlaza() {
        /* NOTE: When passed result cannot cast to R type, return result null */
        R result = null;
        
        // Each case follows one pattern. It returns null if its extras are absent, reads string
        // parameters, parses the numeric ones and calls one controller method. Its object is then
        // handed back as R. An early return skips the break but yields the same null the switch
        // would.
        switch(mDataType) {
            case DATA_TYPE_NEW_SONGS_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_NEW_SONGS_LIST");
                // Missing extras short-circuit to null before any parsing. onPostExecute still has
                // a case for this type, so the listener is called with null.
                if (mExtras == null) {
                    return null;
                }
                // pageNo must be a decimal integer string. A missing key yields null, and
                // Integer.parseInt(null) throws NumberFormatException, which neither this method
                // nor doInBackground catches.
                String pageNo = mExtras.get("pageNo");
                NewSongListData newSongList = mOnlineDataController.getNewSongList(Integer.parseInt(pageNo));
                try {
                    // Hands the fetched object on as the generic result. Its real class is tested
                    // later by the matching cast in onPostExecute, which expects NewSongListData
                    // for this type.
                    result = (R) newSongList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                
                break;
            }
            case DATA_TYPE_ALBUMS_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_DIYALBUMS_LIST");
                if (mExtras == null) {
                    return null;
                }
                // Both page and pageNo are parsed with Integer.parseInt and passed in that order.
                // For example, extras {page=1, pageNo=20} become getAlbumList(1, 20).
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                AlbumListData albumList = mOnlineDataController.getAlbumList(Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) albumList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_OFFICIALALBUMS_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_DIYALBUMS_LIST");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // Same two parameters as the album list, sent to getOfficialAlbumList.
                // OfficialDiyListData is exactly the class onPostExecute casts to for this type.
                OfficialDiyListData officialAlbumList = mOnlineDataController.getOfficialAlbumList(Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) officialAlbumList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_OFFICIALALBUMS_ITEM:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_DIYALBUMS_ITEM");
                if (mExtras == null) {
                    return null;
                }
                // code is passed as a string without parsing. A missing key therefore sends null
                // to the controller rather than throwing here.
                String code = mExtras.get("code");
                OfficialDiyListItemData officialAlbumItem = mOnlineDataController.getOfficialAlbumItem(code);
                try {
                    result = (R) officialAlbumItem;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                
                break;
            }
            case DATA_TYPE_HOT_SINGERS_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_HOT_SINGERS_LIST");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // Reads page and pageNo like the album lists. Its result is delivered through
                // OnlineSingerDataResultListener rather than the custom data listener.
                HotArtistListData hotSingerList = mOnlineDataController.getHotArtistList(Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) hotSingerList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_ALBUM_ITEM:
            // Two types share this fetch. mDataType (28 or 32) is forwarded, so getAlbumItems
            // receives which one was requested. onPostExecute likewise groups both onto
            // onGetAlbumSongListComplete.
            case DATA_TYPE_NEW_ALBUM_ITEM:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_ALBUM_ITEM");
                if (mExtras == null) {
                    return null;
                }
                // id stays a string here, unlike the singer album case, which parses its id as an
                // int.
                String id = mExtras.get("id");
                AlbumListItemData albumItem = mOnlineDataController.getAlbumItems(id, mDataType);
                try {
                    result = (R) albumItem;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_TOP_ITEM:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_TOP_ITEM");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // tag is not parsed. It is forwarded to getTopItems and later recorded on the
                // returned data.
                String tag = mExtras.get("tag");
                // Parsing happens before the controller call, so a malformed page value aborts
                // with NumberFormatException before any request is made.
                int pageint = Integer.parseInt(page);
                int pageintNo = Integer.parseInt(pageNo);
                TopListSongsData topListSongs = mOnlineDataController.getTopItems(pageint, pageintNo, tag);
                
                // setType records the request's tag on the fetched data. The null check skips this
                // when the fetch gave nothing, and that null still reaches the listener.
                if (null != topListSongs) {
                    topListSongs.setType(tag);
                }
                
                try {
                    result = (R) topListSongs;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_HOT_SINGER_ALBUM_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_HOT_SINGER_ALBUM_LIST");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // The artist id comes from key "id" and is parsed as an int, and the arguments go
                // in the order id, page, pageNo. For example, {id=7, page=1, pageNo=30} becomes
                // getHotArtistAlbumList(7, 1, 30).
                String id = mExtras.get("id");
                HotArtistAlbumListData singerAlbumList = mOnlineDataController.getHotArtistAlbumList(Integer.parseInt(id), Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) singerAlbumList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_HOT_SINGER_SONG_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_HOT_SINGER_SONG_LIST");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // This case reads the artist from key tinguid, not id, and passes it as an
                // unparsed string, followed by the parsed page and pageNo.
                String id = mExtras.get("tinguid");
                HotArtistSongListData singerSongList = mOnlineDataController.getHotArtistSongList(id, Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) singerSongList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_NEW_ALBUM_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_NEW_SONGS_LIST");
                if (mExtras == null) {
                    return null;
                }
                // Only pageNo is read for new albums, as for the new songs list; any page entry in
                // the map is ignored.
                String pageNo = mExtras.get("pageNo");
                NewAlbumListData newAlbumList = mOnlineDataController.getNewAlbumList(Integer.parseInt(pageNo));
                try {
                    result = (R) newAlbumList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_SEARCH_RESULT:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_SEARCH_RESULT");
                if (mExtras == null) {
                    return null;
                }
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                // query may be absent. Both a null value and a whitespace-only value stop the case
                // without a request.
                String query = mExtras.get("query");
                if (query == null)
                    return null;
                // Trimming happens before the emptiness test. So "  " becomes "" and returns null,
                // while "  abc " is sent as "abc".
                query = query.trim();
                if (TextUtils.isEmpty(query)) {
                    return null;
                }
                // Only the trimmed query is sent. Because page and pageNo are parsed after the
                // query checks, an empty query returns null even when page is malformed.
                SearchResultData searchResult = mOnlineDataController.searchKeywordForList(query, Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) searchResult;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_SEARCH_SUGGESTION_RESULT:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_SEARCH_SUGGESTION_RESULT");
                if (mExtras == null) {
                    return null;
                }
                // Unlike the search case, the query is neither trimmed nor checked. Null or blank
                // text is passed to searchSuggestionList as it is.
                String query = mExtras.get("query");
                // The suggestion list is handed back as R, and onPostExecute casts it to
                // ArrayList<String> for onGetSearchSuggestionComplete.
                ArrayList<String> suggestions = mOnlineDataController.searchSuggestionList(query);
                try {
                    result = (R) suggestions;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_SEARCH_LYRIC_RESULT:
            {
                if (mExtras == null) {
                    return null;
                }
                // Song and singer names are passed unparsed and unchecked. The controller's String
                // result is later delivered to onSearchLyricComplete.
                String query_song = mExtras.get("query_song");
                String query_singer = mExtras.get("query_singer");
                String lyricLink = mOnlineDataController.searchSongLyric(query_song, query_singer);
                try {
                    result = (R) lyricLink;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_SEARCH_SINGER_PHOTO_RESULT:
            {
                if (mExtras == null) {
                    return null;
                }
                // Uses key query, the same key as the search cases, and returns the controller's
                // String as the result.
                String query = mExtras.get("query");
                String photoUrl = mOnlineDataController.searchSingerPhoto(query);
                try {
                    result = (R) photoUrl;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_SEARCH_ALBUM_PICTURE_RESULT:
            {
                if (mExtras == null) {
                    return null;
                }
                // Takes query_album and query_singer. The singer key is the same one the lyric
                // case uses.
                String query_album = mExtras.get("query_album");
                String query_singer = mExtras.get("query_singer");
                String pictureUrl = mOnlineDataController.searchAlbumPicture(query_album, query_singer);
                try {
                    result = (R) pictureUrl;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_SONG_DETAIL_RESULT:
            {
                if (mExtras == null) {
                    return null;
                }
                // songId is parsed with Long.parseLong, so values beyond int range are accepted. A
                // missing or non-numeric value throws NumberFormatException.
                String song_id = mExtras.get("songId");
                SongDetail songDetail = mOnlineDataController.getSongDetail(Long.parseLong(song_id));
                try {
                    result = (R) songDetail;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_SINGER_DETAIL_RESULT:
            {
                if (mExtras == null) {
                    return null;
                }
                // tinguid is parsed as a long here, while the singer song list case passes the
                // same key as a string.
                String id = mExtras.get("tinguid");
                SingerDetails singerDetails = mOnlineDataController.getSingerDetails(Long.parseLong(id));
                try {
                    result = (R) singerDetails;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_TOP_ITEM_DESC:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_TOP_DESC");
                // Needs no extras, so there is no null check. The fetch runs even when extras are
                // absent or were cleared.
                TopListDescData topListDesc = mOnlineDataController.getTopDescItems();
                try {
                    result = (R) topListDesc;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            case DATA_TYPE_HD_SONG_LIST:
            {
                // Also independent of extras; the data type alone selects this fetch.
                HDSongListData hdSongList = mOnlineDataController.getHDSongListFromUrl();
                try {
                    result = (R) hdSongList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                break;
            }
            default:
            {
                // Reached by plaza values without a case here: DATA_TYPE_TOP_LIST (22),
                // DATA_TYPE_DIYALBUMS_LIST (34), DATA_TYPE_DIYALBUMS_ITEM (35) and the base value
                // 20 itself.
                LogUtil.d(TAG, "Not supported request Data Type in async task when request Plaza data!!!");
                result = null;
                break;
            }
                
        }
        
        // Every case that breaks arrives here with its fetched object, or with null when the
        // controller returned none.
        return result;
    }
    
    @SuppressWarnings("unchecked")
    private R handleRadioData() {
        R result = null;
        
        // Follows the same pattern as handleTingPlaza for types 100 and above. Of its three cases,
        // only the radio list reads no extras.
        switch(mDataType) {
            case DATA_TYPE_RADIO_LIST:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_RADIO_LIST");
                // Takes no parameters, so this case works even when extras are null.
                RadioListData radioList = mOnlineDataController.getRadioListFromUrl();
                try {
                    result = (R) radioList;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }
                
                break;
            }
            case DATA_TYPE_PUBLIC_CHANNEL:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_PUBLIC_CHANNEL");
                // The map is read here without a null test, so callers must supply extras with
                // channelId (parsed as a long) and page and pageNo (ints). For example,
                // {channelId=5, page=0, pageNo=20} becomes getPublicChannelListFromUrl(5L, 0, 20).
                String channelId = mExtras.get("channelId");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                RadioPublicChannelData publicChannel = mOnlineDataController.getPublicChannelListFromUrl(Long.parseLong(channelId), Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) publicChannel;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            case DATA_TYPE_ARTIST_CHANNEL:
            {
                LogUtil.d(TAG, "+++DATA_TYPE_ARTIST_CHANNEL");
                // Same keys and parsing as the public channel case, sent to
                // getArtistChannelListFromUrl instead.
                String channelId = mExtras.get("channelId");
                String page = mExtras.get("page");
                String pageNo = mExtras.get("pageNo");
                RadioArtistChannelData artistChannel = mOnlineDataController.getArtistChannelListFromUrl(Long.parseLong(channelId), Integer.parseInt(page), Integer.parseInt(pageNo));
                try {
                    result = (R) artistChannel;
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "Returned result type doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                    result = null;
                }

                break;
            }
            default:
            {
                // Catches 100, 104 and any larger value. As the last case, it needs no break.
                LogUtil.d(TAG, "Not supported request Data Type in async task when request radio data!!!");
                result = null;
            }
        }
        
        return result;
    }

    /**
     * Runs on the UI thread after doInBackground returns. Each case casts mListener to the
     * interface for that type and casts result to the class its fetch produced, then calls one
     * completion method. A wrong listener is caught by the outer catch, so no callback runs. A
     * wrong result class is caught by the inner catch, leaving typedResult null, which the
     * listener still receives.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(R result) {
        switch (mDataType) {
            // Pairs with the new songs fetch. The classes cast to here must match the object that
            // fetch case returns, or the listener receives null.
            case DATA_TYPE_NEW_SONGS_LIST:
                try {
                    // Because L erases to Object, this cast is checked at run time. A listener of
                    // another interface throws ClassCastException here, and the outer catch
                    // handles it.
                    OnlineCustomDataManager.OnlineCustomDataResultListener listenerNS = (OnlineCustomDataManager.OnlineCustomDataResultListener) mListener;
                    NewSongListData typedResult = null;
                    try {
                        typedResult = (NewSongListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    // The listener is called even when typedResult is still null. That happens
                    // when the fetch returned null or when the result had another type.
                    listenerNS.onGetNewSongExpressListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_NEW_ALBUM_LIST:
                try {
                    OnlineCustomDataManager.OnlineCustomDataResultListener listenerAL = (OnlineCustomDataManager.OnlineCustomDataResultListener) mListener;
                    NewAlbumListData typedResult = null;
                    try {
                        typedResult = (NewAlbumListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    // The listener is called even when typedResult is null, as it is after an
                    // early return in the fetch.
                    listenerAL.onGetNewAlbumListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            // Official album item and official album list both use OnlineCustomDataResultListener
            // and report through its recommend album callbacks.
            case DATA_TYPE_OFFICIALALBUMS_ITEM:
                try {
                    OnlineCustomDataManager.OnlineCustomDataResultListener listenerAL = (OnlineCustomDataManager.OnlineCustomDataResultListener) mListener;
                    OfficialDiyListItemData typedResult = null;
                    try {
                        typedResult = (OfficialDiyListItemData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listenerAL.onGetRecommendAlbumSongListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_OFFICIALALBUMS_LIST:
                try {
                    OnlineCustomDataManager.OnlineCustomDataResultListener listenerAL = (OnlineCustomDataManager.OnlineCustomDataResultListener) mListener;
                    OfficialDiyListData typedResult = null;
                    try {
                        typedResult = (OfficialDiyListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listenerAL.onGetRecommendAlbumListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            // Both album item types, and DATA_TYPE_ALBUMS_LIST below, use OnlineAlbumDataManager's
            // listener. The new and official album lists use OnlineCustomDataManager's instead.
            case DATA_TYPE_NEW_ALBUM_ITEM:
            case DATA_TYPE_ALBUM_ITEM:
                try {
                    OnlineAlbumDataManager.OnlineAlbumDataResultListener listener = (OnlineAlbumDataManager.OnlineAlbumDataResultListener) mListener;
                    AlbumListItemData typedResult = null;
                    try {
                        typedResult = (AlbumListItemData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetAlbumSongListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            // The three hot singer types and the singer detail type all expect
            // OnlineSingerDataResultListener, each with its own completion method.
            case DATA_TYPE_HOT_SINGERS_LIST:
                try {
                    OnlineSingerDataManager.OnlineSingerDataResultListener listener = (OnlineSingerDataManager.OnlineSingerDataResultListener) mListener;
                    HotArtistListData typedResult = null;
                    try {
                        typedResult = (HotArtistListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetHotSingerListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            case DATA_TYPE_HOT_SINGER_ALBUM_LIST:
                try {
                    OnlineSingerDataManager.OnlineSingerDataResultListener listener = (OnlineSingerDataManager.OnlineSingerDataResultListener) mListener;
                    HotArtistAlbumListData typedResult = null;
                    try {
                        typedResult = (HotArtistAlbumListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetSingerAlbumListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_HOT_SINGER_SONG_LIST:
                try {
                    OnlineSingerDataManager.OnlineSingerDataResultListener listener = (OnlineSingerDataManager.OnlineSingerDataResultListener) mListener;
                    HotArtistSongListData typedResult = null;
                    try {
                        typedResult = (HotArtistSongListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetSingerSongListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_ALBUMS_LIST:
                try {
                    OnlineAlbumDataManager.OnlineAlbumDataResultListener listener = (OnlineAlbumDataManager.OnlineAlbumDataResultListener) mListener;
                    AlbumListData typedResult = null;
                    try {
                        typedResult = (AlbumListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetAlbumListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            // The data given to onGetTopListComplete already carries the tag set during the fetch.
            // DATA_TYPE_TOP_ITEM_DESC uses the same listener interface.
            case DATA_TYPE_TOP_ITEM:
                try {
                    OnlineTopListDataManager.OnlineTopListDataResultListener listener = (OnlineTopListDataManager.OnlineTopListDataResultListener) mListener;
                    TopListSongsData typedResult = null;
                    try {
                        typedResult = (TopListSongsData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetTopListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_TOP_ITEM_DESC:
                try {
                    OnlineTopListDataManager.OnlineTopListDataResultListener listener = (OnlineTopListDataManager.OnlineTopListDataResultListener) mListener;
                    TopListDescData typedResult = null;
                    try {
                        typedResult = (TopListDescData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetTopListDescComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            // Search, suggestion, lyric, singer photo and album picture all share
            // OnlineSearchDataResultListener. The last three deliver a plain String.
            case DATA_TYPE_SEARCH_RESULT:
                try {
                    OnlineSearchDataManager.OnlineSearchDataResultListener listener = (OnlineSearchDataManager.OnlineSearchDataResultListener) mListener;
                    SearchResultData typedResult = null;
                    try {
                        typedResult = (SearchResultData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onSearchSongComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_SEARCH_SUGGESTION_RESULT:
                try {
                    OnlineSearchDataManager.OnlineSearchDataResultListener listener = (OnlineSearchDataManager.OnlineSearchDataResultListener) mListener;
                    ArrayList<String> typedResult = null;
                    try {
                        // Because of erasure, this cast checks only that the object is an
                        // ArrayList; the element type is not verified here.
                        typedResult = (ArrayList<String>) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetSearchSuggestionComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            // Song detail is the only type that uses OnlineSongDetailsDataResultListener.
            case DATA_TYPE_SONG_DETAIL_RESULT:
                try {
                    OnlineSongDetailsDataManager.OnlineSongDetailsDataResultListener listener = (OnlineSongDetailsDataManager.OnlineSongDetailsDataResultListener) mListener;
                    SongDetail typedResult = null;
                    try {
                        typedResult = (SongDetail) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetSongDetailComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            case DATA_TYPE_SINGER_DETAIL_RESULT:
                try {
                    OnlineSingerDataManager.OnlineSingerDataResultListener listener = (OnlineSingerDataManager.OnlineSingerDataResultListener) mListener;
                    SingerDetails typedResult = null;
                    try {
                        typedResult = (SingerDetails) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetSingerDetailsComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            case DATA_TYPE_SEARCH_LYRIC_RESULT:
                try {
                    OnlineSearchDataManager.OnlineSearchDataResultListener listener = (OnlineSearchDataManager.OnlineSearchDataResultListener) mListener;
                    String typedResult = null;
                    try {
                        typedResult = (String) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onSearchLyricComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            case DATA_TYPE_SEARCH_SINGER_PHOTO_RESULT:
                try {
                    OnlineSearchDataManager.OnlineSearchDataResultListener listener = (OnlineSearchDataManager.OnlineSearchDataResultListener) mListener;
                    String typedResult = null;
                    try {
                        typedResult = (String) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onSearchSingerPhotoComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            case DATA_TYPE_SEARCH_ALBUM_PICTURE_RESULT:
                try {
                    OnlineSearchDataManager.OnlineSearchDataResultListener listener = (OnlineSearchDataManager.OnlineSearchDataResultListener) mListener;
                    String typedResult = null;
                    try {
                        typedResult = (String) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onSearchAlbumPictureComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                break;
            // The three radio cases use OnlineRadioDataResultListener. DATA_TYPE_PERSONAL_CHANNEL
            // has no case here and falls to the default.
            case DATA_TYPE_RADIO_LIST:
                try {
                    OnlineRadioDataManager.OnlineRadioDataResultListener listener = (OnlineRadioDataManager.OnlineRadioDataResultListener) mListener;
                    RadioListData typedResult = null;
                    try {
                        typedResult = (RadioListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetRadioListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_PUBLIC_CHANNEL:
                try {
                    OnlineRadioDataManager.OnlineRadioDataResultListener listener = (OnlineRadioDataManager.OnlineRadioDataResultListener) mListener;
                    RadioPublicChannelData typedResult = null;
                    try {
                        typedResult = (RadioPublicChannelData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetPublicChannelListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }

                break;
            case DATA_TYPE_ARTIST_CHANNEL:
                try {
                    OnlineRadioDataManager.OnlineRadioDataResultListener listener = (OnlineRadioDataManager.OnlineRadioDataResultListener) mListener;
                    RadioArtistChannelData typedResult = null;
                    try {
                        typedResult = (RadioArtistChannelData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetArtistChannelListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                
                break;
            // HD songs use their own listener interface from OnlineHighQualityManager, matching
            // the extras-free fetch above.
            case DATA_TYPE_HD_SONG_LIST:
                try {
                    OnlineHighQualityManager.HDSongsListListener listener = (OnlineHighQualityManager.HDSongsListListener) mListener;
                    HDSongListData typedResult = null;
                    try {
                        typedResult = (HDSongListData) result;
                    } catch (ClassCastException e) {
                        LogUtil.d(TAG, "passed result doesn't match the expected type to return!!!!");
                    }
                    listener.onGetHDSongsListComplete(typedResult);
                } catch (ClassCastException e) {
                    LogUtil.d(TAG, "passed listener doesn't match the expected type!!!!");
                    LogUtil.d(TAG, "exception message is: " + e.getMessage());
                }
                
                break;
            default:
                // Types without a case here include every my-ting type, the plaza types with no
                // fetch case and DATA_TYPE_PERSONAL_CHANNEL. For these the listener is never
                // called, so a caller waiting on it gets no completion.
                LogUtil.d(TAG, "Not supported request Data Type in async task when request Plaza data!!!");
                return;
        }
    }
}
