/*
 * Copies one radio channel's name, channel id, thumbnail, artist id and avatar into a
 * RadioChannelData. RadioCatalogItemParser uses it for each "channellist" element.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class RadioChannelDataParser extends Parser<RadioChannelData> {

    public RadioChannelDataParser() {
    }

    @Override
    public RadioChannelData parseInner(JSONObject json) throws ParserException {
        try {
            RadioChannelData data = new RadioChannelData();
            data.mName = json.optString("name");
            // Keys here are lowercase without separators ("channelid", "artistid"), unlike the
            // snake_case keys of the search parsers. An absent key leaves an empty string.
            data.mChannelId = json.optString("channelid");
            data.mThumb = json.optString("thumb");
            data.mArtistId = json.optString("artistid");
            data.mAvatar = json.optString("avatar");
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
