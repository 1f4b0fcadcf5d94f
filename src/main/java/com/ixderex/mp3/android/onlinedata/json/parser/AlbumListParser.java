/*
 * Parses an album-list response: nums is kept as a string in mNum, and each object of the
 * albumList array becomes an AlbumListItemData through AlbumListItemDataParser and ListParser.
 * Failures are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListParser extends Parser<AlbumListData> {

	@Override
	public AlbumListData parseInner(JSONObject obj) throws ParserException {
		try {
			AlbumListData ald = new AlbumListData();
			ald.mNum = obj.optString("nums");
			// There is no has() check, so a missing or non-array albumList reaches ListParser as
			// null.
			JSONArray array = obj.optJSONArray("albumList");
			List<AlbumListItemData> haids = new ListParser<AlbumListItemData>()
					.parseJsonObjectArray(array, new AlbumListItemDataParser());
			ald.setItems(haids);
			return ald;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
