/*
 * Parses an artist-list response: nums goes into mNum and every element of the artist array
 * becomes a HotArtistItemData through HotArtistItemDataParser and ListParser, stored with
 * setItems. Any exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistListParser extends Parser<HotArtistListData> {

	@Override
	public HotArtistListData parseInner(JSONObject obj) throws ParserException {

		try {
			HotArtistListData hald = new HotArtistListData();

			hald.mNum = obj.optString("nums");
			// The array key is the singular artist; an absent or non-array value comes back from
			// optJSONArray as null.
			JSONArray array = obj.optJSONArray("artist");
			List<HotArtistItemData> haids = new ListParser<HotArtistItemData>()
					.parseJsonObjectArray(array, new HotArtistItemDataParser());
			hald.setItems(haids);
			return hald;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}

	}
}
