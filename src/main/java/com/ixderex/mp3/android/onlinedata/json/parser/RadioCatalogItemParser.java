/*
 * Parses one radio catalog category: its "title" and "cid" strings, plus the "channellist" array,
 * which ListParser expands into the category's channels with RadioChannelDataParser.
 * RadioListParser calls it for each entry of "catalog".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioCatalogItemParser extends Parser<RadioItemData> {

    public RadioCatalogItemParser() {
    }

    @Override
    public RadioItemData parseInner(JSONObject json) throws ParserException {
        try {
            RadioItemData data = new RadioItemData();
            data.mTitle = json.optString("title");
            data.mCid = json.optString("cid");

            // A missing "channellist" makes optJSONArray return null, which is handed to
            // ListParser as is. The title and cid are already filled by then.
            JSONArray array = json.optJSONArray("channellist");
            List<RadioChannelData> rcds = new ListParser<RadioChannelData>().parseJsonObjectArray(array, new RadioChannelDataParser());
            data.setItems(rcds);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
