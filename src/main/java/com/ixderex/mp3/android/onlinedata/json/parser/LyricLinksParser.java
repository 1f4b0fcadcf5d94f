/*
 * Parses a lyric search response into LyricLinksData: the query string, paging totals from a
 * nested pages object, and the entries of lrcys_list, each mapped by LyricLinkParser through
 * ListParser. Exceptions are printed and rethrown as ParserException with their message.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌词解析
 * 
 * @ClassName: LyricLinksParser
 * 
 * @Description:歌词解析器
 */
public class LyricLinksParser extends Parser<LyricLinksData> {

	@Override
	public LyricLinksData parseInner(JSONObject obj) throws ParserException {
		try {
			LyricLinksData llsd = new LyricLinksData();
			llsd.mQuery = obj.optString("query");
			JSONObject pages = obj.optJSONObject("pages");
			// When pages is absent or not an object, mTotal and mRnNum keep their constructor
			// values instead of becoming empty strings, so they can differ from how a missing
			// query is stored.
			if (pages != null) {
				llsd.mTotal = pages.optString("total");
				llsd.mRnNum = pages.optString("rn_num");
			}
			JSONArray array = obj.optJSONArray("lrcys_list");
			List<LyricLink> lls = new ListParser<LyricLink>()
					.parseJsonObjectArray(array, new LyricLinkParser());
			llsd.setItems(lls);
			return llsd;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
