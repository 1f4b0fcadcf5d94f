/*
 * Turns one JSON object describing a song file into a SongUrlDetail by copying five fields as
 * strings. SongDetailParser applies it to each element of the "url" array. Missing keys become
 * empty strings, and any exception is rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * 歌曲各种解析 解析对象
 */
public class SongUrlParser extends Parser<SongUrlDetail> {

    @Override
    public SongUrlDetail parseInner(JSONObject obj) throws ParserException {
        try {
            SongUrlDetail sud = new SongUrlDetail();
            
            // optString converts numeric JSON values to text, so bitrate and size are kept as
            // strings here.
            sud.mFileBitrate = obj.optString("file_bitrate");
            sud.mFileLink = obj.optString("file_link");
            sud.mFileExt = obj.optString("file_extension");
            sud.mFileSize = obj.optString("file_size");
            sud.mIsUditionUrl = obj.optString("is_udition_url");
            return sud;
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
