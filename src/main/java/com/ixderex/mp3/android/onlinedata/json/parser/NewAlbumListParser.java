/*
 * Parses a new-album response into NewAlbumListData by stepping down through optional wrapper
 * objects to a list array, mapping each element with NewAlbumItemDataParser through ListParser.
 * Failures are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAlbumListParser extends Parser<NewAlbumListData> {

	@Override
	public NewAlbumListData parseInner(JSONObject obj) throws ParserException {
		try {
			NewAlbumListData nald = new NewAlbumListData();
			// Descend through any wrapper objects present to reach the list
			if(obj.has("plaze_album_list")){
				// Each check runs on the object reached so far, in the fixed order
				// plaze_album_list, RM, album_list:
				// {"plaze_album_list":{"RM":{"album_list":{"list":[…]}}}} descends three levels,
				// while {"list":[…]} is read directly. getJSONObject throws when a present key
				// holds a non-object, ending in ParserException.
				obj = obj.getJSONObject("plaze_album_list");
			}
			if(obj.has("RM")){
				obj = obj.getJSONObject("RM");
			}
			if(obj.has("album_list")){
				obj = obj.getJSONObject("album_list");
			}
			JSONArray array = obj.optJSONArray("list");
			List<NewAlbumItemData> naids = new ListParser<NewAlbumItemData>()
					.parseJsonObjectArray(array, new NewAlbumItemDataParser());
			nald.setItems(naids);
			
			return nald;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}

	}

}
