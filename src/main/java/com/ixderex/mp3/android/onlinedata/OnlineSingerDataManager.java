/*
 * Fetches hot singer lists and, for one singer, the album list, song list and details. Each query
 * has a blocking form that returns the OnlineDataController's result. Each also has an async form
 * that puts its arguments into string extras and runs an OnlineDataScanner with the caller's
 * listener and a data-type code. The async forms use the Context passed on each call. The blocking
 * forms ignore their Context argument and use the controller built from the Context of the first
 * getInstance call.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;

import java.util.HashMap;

public class OnlineSingerDataManager {
    @SuppressWarnings("unused")
    private static final String TAG = "OnlineSingerDataManager";

    /**
     * Built once in the constructor and shared by every blocking call and by releaseCacheData.
     */
    private OnlineDataController mDataController;
    private static OnlineSingerDataManager sManager;

    protected OnlineSingerDataManager(Context context) {
        mDataController = new OnlineDataController(context);
    }

    public void getHotSingerListAsync(Context context, int pageNo, int pageSize,
            OnlineSingerDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_HOT_SINGERS_LIST;
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("page", String.valueOf(pageNo));
        // As in the other managers, page holds the page number and pageNo holds the page size;
        // neither is checked or capped here.
        extras.put("pageNo", String.valueOf(pageSize));
        OnlineDataScanner<OnlineSingerDataResultListener, HotArtistListData> asyncScanner = new OnlineDataScanner<OnlineSingerDataResultListener, HotArtistListData>(
                context, listener, dataType, extras);
        asyncScanner.execute();
    }

    public HotArtistListData getHotSingerListSync(Context context, int pageNo, int pageSize) {
        // Context is unused here; the page arguments reach the controller unchanged.
        return mDataController.getHotArtistList(pageNo, pageSize);
    }

    public void getSingerAlbumListAsync(Context context, int singerId, int pageNo, int pageSize,
            OnlineSingerDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_HOT_SINGER_ALBUM_LIST;
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("page", String.valueOf(pageNo));
        extras.put("pageNo", String.valueOf(pageSize));
        // The album lookup sends the singer id under id, while the song and detail lookups use
        // tinguid. The id becomes decimal text, so 42 is sent as "42".
        extras.put("id", singerId + "");
        OnlineDataScanner<OnlineSingerDataResultListener, HotArtistAlbumListData> asyncScanner = new OnlineDataScanner<OnlineSingerDataResultListener, HotArtistAlbumListData>(
                context, listener, dataType, extras);
        asyncScanner.execute();
    }

    public HotArtistAlbumListData getSingerAlbumListSync(Context context, int singerId,
            int pageNo, int pageSize) {
        return mDataController.getHotArtistAlbumList(singerId, pageNo,
                pageSize);
    }

    public void getSingerSongListAsync(Context context, int singerId, int pageNo, int pageSize,
            OnlineSingerDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_HOT_SINGER_SONG_LIST;
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("page", String.valueOf(pageNo));
        extras.put("pageNo", String.valueOf(pageSize));
        extras.put("tinguid", "" + singerId);
        OnlineDataScanner<OnlineSingerDataResultListener, HotArtistSongListData> asyncScanner = new OnlineDataScanner<OnlineSingerDataResultListener, HotArtistSongListData>(
                context, listener, dataType, extras);
        asyncScanner.execute();
    }

    public HotArtistSongListData getSingerSongListSync(Context context, int singerId, int pageNo,
            int pageSize) {
        // The controller takes the singer id as text here but as an int in getSingerDetails.
        return mDataController.getHotArtistSongList(String.valueOf(singerId),
                pageNo, pageSize);
    }

    public void getSingerDetailsAsync(Context context, int singerId,
            OnlineSingerDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_SINGER_DETAIL_RESULT;
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("tinguid", "" + singerId);
        OnlineDataScanner<OnlineSingerDataResultListener, SingerDetails> asyncScanner = new OnlineDataScanner<OnlineSingerDataResultListener, SingerDetails>(
                context, listener, dataType, extras);
        asyncScanner.execute();
    }

    public SingerDetails getSingerDetailsSync(Context context, int singerId) {
        return mDataController.getSingerDetails(singerId);
    }

    /**
     * Delegates to the controller's singer-cache release; what gets freed is decided there.
     */
    public void releaseCacheData() {
        mDataController.releaseSingerCacheData();
    }

    /**
     * Shared by all four async queries, so an implementation must provide every callback.
     */
    public interface OnlineSingerDataResultListener {

        public void onGetHotSingerListComplete(HotArtistListData hotSingerList);

        public void onGetSingerAlbumListComplete(HotArtistAlbumListData albumList);

        public void onGetSingerSongListComplete(HotArtistSongListData songList);

        public void onGetSingerDetailsComplete(SingerDetails singerDetails);

    }

    /**
     * Lazy, synchronized singleton; only the first call's Context reaches the controller. The
     * constructor is protected, so subclasses or same-package code can still create separate
     * instances, each with its own controller.
     */
    protected static synchronized OnlineSingerDataManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new OnlineSingerDataManager(context);
        }
        return sManager;
    }

}
