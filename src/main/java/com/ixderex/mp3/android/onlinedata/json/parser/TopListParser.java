/*
 * Builds a TopListData by parsing each element of the "bill_list" array with TopListBillItemParser
 * through ListParser and storing the list as its items.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜的解析
 * 
 */
public class TopListParser extends Parser<TopListData> {

	@Override
	public TopListData parseInner(JSONObject data) throws ParserException {
		try {
			TopListData result = new TopListData();

			// optJSONArray yields null when "bill_list" is absent or not an array; that null goes
			// straight to ListParser.
			JSONArray array = data.optJSONArray("bill_list");

			result.setItems(new ListParser<>().parseJsonObjectArray(array,
					new TopListBillItemParser()));

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException();
		}
	}

}
