/*
 * Builds a TopListDescData by passing each element of the "desc" array to TopListDescItemParser
 * through ListParser and storing the resulting list as its items.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopListDescParser extends Parser<TopListDescData> {

	@Override
	public TopListDescData parseInner(JSONObject data) throws ParserException {
		try {
			TopListDescData result = new TopListDescData();

			// optJSONArray yields null when "desc" is absent or not an array, and that null is
			// handed to ListParser as is.
			JSONArray array = data.optJSONArray("desc");

			result.setItems(new ListParser<>()
					.parseJsonObjectArray(array, new TopListDescItemParser()));

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException();
		}
	}

}
