/*
 * Fetches a song's detail record over HTTP by id. getSongDetail rejects negative ids and supplies
 * the base endpoint. requestSongDetail then adds the id as the songid query parameter, sends a GET
 * through the parser API, and parses the UTF-8 response into a SongInfo. Every failure path yields
 * null instead of throwing.
 */
package com.ixderex.mp3.android.download;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.download.SongDetailInfo.SongInfo;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * this API takes a song id and returns its detailed info. more
 * importantly serves the download urls
 */
class SongInfoApi {
    /**
     * Each instance creates its own client, and the parser API built in the constructor sends
     * every request through it.
     */
    private final DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
    private ParserHttpApi parserApi;

    Context context;

    public SongInfoApi(Context ctx) {
        context = ctx;
        parserApi = new ParserHttpApi(httpClient, "1");
    }

    public SongInfo getSongDetail(long songId) {
        // Zero is accepted; only negative ids return null, and they do so before any network call.
        if (songId < 0) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://openapi.baidu.com/rest/2.0/music/song/info?");

        return requestSongDetail(urlBuilder.toString(), songId);
    }

    public SongInfo requestSongDetail(String urlString, long songId) {
        if (StringUtils.isEmpty(urlString)) {
            return null;
        }

        if (parserApi == null) {
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", Long.toString(songId));
        HttpGet request = parserApi.createHttpGet(context, urlString, params);
        SongInfo songDetail = null;
        LogUtil.d("OnlineSongDetail", "song detail request:" + urlString);
        try {
            // Any exception, including a failed cast, is logged with the URL and swallowed, so
            // callers see null just as for a blank URL.
            songDetail = (SongInfo) parserApi.doHttpRequest(context, request, new SongInfoParser(),
                    "UTF-8");
        } catch (IOException e) {
            LogUtil.d("OnlineSongDetail", "+++getSongDetail by url = " + urlString + " : "
                    + e.getMessage());
        } catch (Exception e) {
            LogUtil.d("OnlineSongDetail", "+++getSongDetail by url = " + urlString + " : "
                    + e.getMessage());
        }

        return songDetail;
    }

}
