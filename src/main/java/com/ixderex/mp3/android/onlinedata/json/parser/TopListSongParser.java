/*
 * Parses the songs of one top list: the type set beforehand picks the "billboard" object, whose
 * "song_list" array is parsed item by item with TopListSongItemParser into a TopListSongsData.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜详细内容的解析
 * 
 */
public class TopListSongParser extends Parser<TopListSongsData> {

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 设置类型
	 * 
	 * @param type
	 *            以参数名字作为类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public TopListSongsData parseInner(JSONObject data) throws ParserException {
		TopListSongsData resultData = new TopListSongsData();
		// The key is built by concatenation, so type "1" reads "billboard1" and an unset type
		// reads "billboardnull".
		JSONObject infoObj = data.optJSONObject("billboard" + type);
		JSONArray list = null;
		// When that object is missing, list stays null and is still passed to ListParser; no
		// exception is caught in this method.
		if (infoObj != null) {
			list = infoObj.optJSONArray("song_list");
		}
		resultData.setItems(new ListParser<TopListSongData>()
				.parseJsonObjectArray(list, new TopListSongItemParser()));
		return resultData;
	}

}
