/*
 * Parses a public radio channel reply. It reads "error_code", then takes the channel name and id
 * from the nested "channelinfo" object and turns its "songlist" array into RadioChannelSongData
 * entries with RadioChannelSongDataParser. It follows the same steps as RadioArtistChannelParser,
 * but reads "channelinfo" instead of "result" and fills no artist, avatar or count fields.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelSongData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioPublicChannelParser extends Parser<RadioPublicChannelData> {

    public RadioPublicChannelParser() {
    }

    @Override
    public RadioPublicChannelData parseInner(JSONObject json) throws ParserException {
        try {
            RadioPublicChannelData data = new RadioPublicChannelData();
            data.mErrorCode = json.optString("error_code");
            JSONObject radioInfo = json.optJSONObject("channelinfo");
            // A reply without a "channelinfo" object returns early with only the error code set.
            // The channel name, channel id and items stay unset.
            if (radioInfo == null) {
                return data;
            }
            data.mChannelName = radioInfo.optString("channel");
            data.mChannelId = radioInfo.optString("channelid");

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
