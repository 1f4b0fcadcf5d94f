/*
 * Copies one radio song (id, title, artist, thumbnail, copy type) into a RadioChannelSongData.
 * Both RadioArtistChannelParser and RadioPublicChannelParser use it for their "songlist" arrays,
 * so a key change here affects both.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class RadioChannelSongDataParser extends Parser<RadioChannelSongData> {

    public RadioChannelSongDataParser() {
    }

    @Override
    public RadioChannelSongData parseInner(JSONObject json) throws ParserException {
        try {
            RadioChannelSongData data = new RadioChannelSongData();
            // The id key is "songid" here, whereas the new-song and search parsers read "song_id".
            data.mSongId = json.optString("songid");
            data.mSongTitle = json.optString("title");
            data.mArtist = json.optString("artist");
            data.mThumb = json.optString("thumb");
            data.mSongCopyType = json.optString("copy_type");
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
