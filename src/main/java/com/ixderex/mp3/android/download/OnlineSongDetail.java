/*
 * Fetches full details for a song id with an HTTP GET on a fixed endpoint and parses the reply
 * into a SongDetail with SongDetailParser. Any failure returns null instead of throwing.
 */
package com.ixderex.mp3.android.download;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;
import com.ixderex.mp3.android.onlinedata.json.parser.SongDetailParser;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用于根据歌曲id获取歌曲完整的信息，包括歌曲的下载链接，专辑id等信息。
 */
class OnlineSongDetail {
	private static final String TAG = "OnlineSongDetail";

	private ParserHttpApi mHttpApi;
	Context mContext;
	/**
	 * Each instance makes its own client and hands it to mHttpApi in the constructor.
	 */
	private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();

	public OnlineSongDetail(Context c) {
		mContext = c;
		mHttpApi = new ParserHttpApi(mHttpClient, "1");
	}

	/**
	 * Negative ids give null without a request; zero and positive ids are sent.
	 */
	public SongDetail getSongDetail(long id) {

		if (id < 0) {
			return null;
		}
		return getSongDetail(SONG_DETAIL_URL, id);
	}
	
	private static final String SONG_DETAIL_URL = "http://openapi.baidu.com/rest/2.0/music/song/info?";


	/**
	 * The id goes as the songid query parameter; IOException and any other exception are logged
	 * and turned into null, so callers must check for null.
	 */
	public SongDetail getSongDetail(String url, long id) {

		if (StringUtils.isEmpty(url)) {
			return null;
		}
		if (mHttpApi == null) {
			return null;
		}
		
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("songid", Long.toString(id));

		HttpGet httpget = mHttpApi.createHttpGet(mContext, url, params);
		
		SongDetail ret = null;
		LogUtil.d(TAG, "song detail request:" + url);

		try {
			ret = (SongDetail) mHttpApi.doHttpRequest(mContext, httpget,
					new SongDetailParser(), "UTF-8");
		} catch (IOException e) {
			ret = null;
			LogUtil.d(TAG, "+++getSongDetail by url = " + url + " : "
					+ e.getMessage());
		} catch (Exception e) {
			ret = null;
			LogUtil.d(TAG, "+++getSongDetail by url = " + url + " : "
					+ e.getMessage());
		}
		return ret;
	}
}
