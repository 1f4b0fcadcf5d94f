/*
 * Builds a SongDetail from a JSON object. The optional "songurl" object supplies a list of file
 * entries, each parsed by SongUrlParser. The optional "songinfo" object supplies string fields
 * copied onto the result. Any exception is printed and rethrown as ParserException carrying its
 * message.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲详细信息 解析对象
 */
public class SongDetailParser extends Parser<SongDetail> {

    private final boolean DEBUG = false;
    private final String TAG = "SongDetailParser";

    @Override
    public SongDetail parseInner(JSONObject obj) throws ParserException {
        try {
            SongDetail sd = new SongDetail();
            
            // When "songurl" is present it must hold a "url" array; otherwise getJSONObject or
            // getJSONArray throws and the whole parse fails.
            if(obj.has("songurl")) {
                JSONArray array = obj.getJSONObject("songurl").getJSONArray("url");
                List<SongUrlDetail> songs = new ListParser<SongUrlDetail>().parseJsonObjectArray(array, new SongUrlParser());
                sd.setItems(songs);
            }
            
            JSONObject songinfo = obj.optJSONObject("songinfo");
            
            // If songinfo is missing or not an object, the result carries only the URL items, if
            // any.
            if(songinfo == null) {
                return sd;
            }
            
            // optString returns "" for a missing key, so absent fields become empty strings rather
            // than null.
            sd.mSongId = songinfo.optString("song_id");
            sd.mPicBig = songinfo.optString("pic_big");
            sd.mPicSmall = songinfo.optString("pic_small");
            sd.mLrcLink = songinfo.optString("lrclink");
            sd.mTingUid = songinfo.optString("ting_uid");
            sd.mTitle = songinfo.optString("title");
            sd.mAuthor = songinfo.optString("author");
            sd.mAlbumId = songinfo.optString("album_id");
            sd.mAlbumTitle = songinfo.optString("album_title");
            sd.mPublishTime = songinfo.optString("publishtime");
            sd.mFileDuration = songinfo.optString("file_duration");
            sd.mCopyType = songinfo.optString("copy_type");
            return sd;
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
