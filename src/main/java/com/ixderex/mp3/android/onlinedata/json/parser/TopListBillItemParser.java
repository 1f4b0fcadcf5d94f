/*
 * Builds one TopListSongsData by reading the list code and handing every element of the song array
 * to TopListSongItemParser through ListParser.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * One entry of "bill_list": a top list's code under "type" and its songs under "song_list".
 */
public class TopListBillItemParser extends Parser<TopListSongsData> {

	@Override
	public TopListSongsData parseInner(JSONObject data) throws ParserException {
		try {
			TopListSongsData result = new TopListSongsData();
			result.setType(data.optString("type"));
			// optJSONArray yields null when "song_list" is absent or is not an array, and that
			// null goes straight to ListParser.
			result.setItems(new ListParser<TopListSongData>().parseJsonObjectArray(
					data.optJSONArray("song_list"), new TopListSongItemParser()));
			return result;
		} catch (Exception e) {
			// Any exception is printed and leaves as a ParserException carrying its message.
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}
}
