/*
 * Parses an artist radio channel reply. The top-level "error_code" is read first. The "result"
 * object then supplies the channel name, artist id, avatar and song count, and ListParser turns
 * its "songlist" array into songs with RadioChannelSongDataParser.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioArtistChannelParser extends Parser<RadioArtistChannelData> {

    public RadioArtistChannelParser() {
    }

    @Override
    public RadioArtistChannelData parseInner(JSONObject json) throws ParserException {
        try {
            RadioArtistChannelData data = new RadioArtistChannelData();
            data.mErrorCode = json.optString("error_code");
            JSONObject radioInfo = json.optJSONObject("result");
            // When "result" is absent or is not an object, an error reply still yields a non-null
            // object. Only the error code is set, and the channel fields and items stay unset.
            if (radioInfo == null) {
                return data;
            }
            data.mChannelName = radioInfo.optString("channel");
            data.mArtistId = radioInfo.optString("artistid");
            data.mAvatar = radioInfo.optString("avatar");
            // count is kept as the string the reply carries; it is not converted to a number.
            data.mCount = radioInfo.optString("count");
            JSONArray array = radioInfo.optJSONArray("songlist");
            List<RadioChannelSongData> rcsds = new ListParser<RadioChannelSongData>().parseJsonObjectArray(array, new RadioChannelSongDataParser());
            data.setItems(rcsds);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
