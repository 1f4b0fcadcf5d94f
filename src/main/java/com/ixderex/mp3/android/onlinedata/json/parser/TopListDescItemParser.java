/*
 * Copies four string keys of a JSON object into a TopListDescItemData; a missing key gives an
 * empty string, not null.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * One entry of "desc": a top list's code, name, description and picture.
 */
public class TopListDescItemParser extends Parser<TopListDescItemData> {

	@Override
	public TopListDescItemData parseInner(JSONObject data) throws ParserException {
		try {
			TopListDescItemData result = new TopListDescItemData();
			result.mType = data.optString("type");
			result.mName = data.optString("name");
			result.mDesc = data.optString("desc");
			result.mPic = data.optString("pic");
			return result;
		} catch (Exception e) {
			// Any exception leaves as a ParserException with only its message.
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}
}
