/*
 * Turns a response whose result array holds song objects into an HDSongListData, each element
 * parsed by HDSongListItemParser through ListParser and stored with setItems. Nothing else is read
 * from the top-level object; errors are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HD歌曲列表
 * 
 * @className HDSongListParser
 */
public class HDSongListParser extends Parser<HDSongListData> {

	@Override
	public HDSongListData parseInner(JSONObject obj) throws ParserException {
		try{			
			HDSongListData hdsl = new HDSongListData();
			// optJSONArray gives null when result is absent or not an array.
			JSONArray array = obj.optJSONArray("result");
			List<HDSongItemData> haids = new ListParser<HDSongItemData>()
					.parseJsonObjectArray(array, new HDSongListItemParser());
			hdsl.setItems(haids);
			return hdsl;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
