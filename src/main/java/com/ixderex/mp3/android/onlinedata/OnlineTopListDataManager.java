/*
 * Loads chart song lists and chart descriptions, each either as a blocking call on the
 * OnlineDataController or through an OnlineDataScanner run with the caller's listener. The
 * EXTRA_TYPE constants are the chart codes callers pass as topListType. They travel under tag in
 * the async extras and as the last controller argument in the blocking form.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;

import java.util.HashMap;

public class OnlineTopListDataManager {
    @SuppressWarnings("unused")
    private static final String TAG = "OnlineTopListDataManager";

    /**
     * Chart codes are numeric strings that do not form a contiguous range: 3, 4, 5, 9 and 15 are
     * absent. Nothing here checks a code, so an unlisted one is still sent unchanged.
     */
    public static final String EXTRA_TYPE_NEW_SONGS = "1";
    public static final String EXTRA_TYPE_HOT_SONGS = "2";
    public static final String EXTRA_TYPE_ROCK_SONGS = "11";
    public static final String EXTRA_TYPE_JAZ_SONGS = "12";
    public static final String EXTRA_TYPE_BALLADRY_SONGS = "13";
    public static final String EXTRA_TYPE_FILM_SONGS = "14";
    public static final String EXTRA_TYPE_KTV_SONGS = "6";
    public static final String EXTRA_TYPE_HEGEMONY_SONGS = "7";
    public static final String EXTRA_TYPE_BILLBOARD_SONGS = "8";
    public static final String EXTRA_TYPE_DANCE_MUSIC = "10";
    public static final String EXTRA_TYPE_UP_FAST_CHINESE_SONGS = "16";
    public static final String EXTRA_TYPE_UP_FAST_WESTEN_SONGS = "17";
    public static final String EXTRA_TYPE_HITTO_CHINESE_SONGS = "18";

    private OnlineDataController mDataController;
    private static OnlineTopListDataManager sManager;

    protected OnlineTopListDataManager(Context context) {
        mDataController = new OnlineDataController(context);
    }

    public void getTopListAsync(Context context, String topListType, int pageNo, int pageSize,
            OnlineTopListDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_TOP_ITEM;
        HashMap<String, String> extras = new HashMap<String, String>();
        // page carries the page number and pageNo the page size, matching the other managers;
        // sizes are not capped here.
        extras.put("page", String.valueOf(pageNo));
        extras.put("pageNo", String.valueOf(pageSize));
        extras.put("tag", topListType);
        OnlineDataScanner<OnlineTopListDataResultListener, TopListSongsData> asyncScanner = new OnlineDataScanner<OnlineTopListDataResultListener, TopListSongsData>(
                context, listener, dataType, extras);
        asyncScanner.execute();
    }

    public TopListSongsData getTopListSync(Context context, String topListType, int pageNo,
            int pageSize) {
        // The argument order differs from the async form: page number, page size, then the chart
        // code. Context is unused.
        return mDataController.getTopItems(pageNo, pageSize, topListType);
    }

    public void getTopListDescAsync(Context context, OnlineTopListDataResultListener listener) {
        final int dataType = OnlineDataScanner.DATA_TYPE_TOP_ITEM_DESC;
        // Descriptions take no parameters, so the extras map is null rather than empty.
        OnlineDataScanner<OnlineTopListDataResultListener, TopListSongsData> asyncScanner = new OnlineDataScanner<OnlineTopListDataResultListener, TopListSongsData>(
                context, listener, dataType, null);
        asyncScanner.execute();
    }

    public TopListDescData getTopListDescSync(Context context) {
        return mDataController.getTopDescItems();
    }

    public void releaseCacheData() {
        // Delegates to the controller's chart-cache release.
        mDataController.releaseToplistCacheData();
    }

    public interface OnlineTopListDataResultListener {

        public void onGetTopListComplete(TopListSongsData topList);

        public void onGetTopListDescComplete(TopListDescData topListDesc);

    }

    /**
     * Lazy, synchronized singleton; the first call's Context builds the controller, and later
     * Contexts are ignored.
     */
    protected static synchronized OnlineTopListDataManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new OnlineTopListDataManager(context);
        }
        return sManager;
    }

}
