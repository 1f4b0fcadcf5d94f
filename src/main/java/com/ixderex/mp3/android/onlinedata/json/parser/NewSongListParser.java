/*
 * Turns a new-songs response into a NewSongListData: ListParser runs NewSongItemDataParser over
 * each element of the "song_list" array, and the resulting list is stored on the data object.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSongListParser extends Parser<NewSongListData> {

    @Override
    public NewSongListData parseInner(JSONObject json) throws ParserException {
        try {
            NewSongListData data = new NewSongListData();
            // optJSONArray returns null when "song_list" is missing or is not an array, and that
            // null goes straight into ListParser.
            JSONArray array = json.optJSONArray("song_list");
            List<NewSongItemData> items = new ListParser<NewSongItemData>().parseJsonObjectArray(array, new NewSongItemDataParser());
            data.setItems(items);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
