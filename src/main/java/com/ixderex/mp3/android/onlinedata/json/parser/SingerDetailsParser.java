/*
 * Fills a SingerDetails from one JSON object by copying eleven keys into string fields, counts
 * included, without checking any value.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * 歌手详情 解析对象. The singer's keys sit at the top level of the reply; missing keys give "".
 */
public class SingerDetailsParser extends Parser<SingerDetails> {

	@Override
	public SingerDetails parseInner(JSONObject obj) throws ParserException {
		try {
			SingerDetails sd = new SingerDetails();
			// Numbers stay text here: optString turns a JSON number into its string form, so a
			// numeric 12 under albums_total becomes "12".
			sd.mArtistId = obj.optString("artist_id");
			sd.mTingUid = obj.optString("ting_uid");
			sd.mName = obj.optString("name");
			sd.mArea = obj.optString("area");
			sd.mCompany = obj.optString("company");
			sd.mIntro = obj.optString("intro");
			sd.mAvatarBig = obj.optString("avatar_big");
			sd.mAvatarMiddle = obj.optString("avatar_middle");
			sd.mAvatarSmall = obj.optString("avatar_small");
			sd.mAlbumsTotal = obj.optString("albums_total");
			sd.mSongsTotal = obj.optString("songs_total");
			return sd;
		} catch (Exception e) {
			// Any exception is printed and rethrown as a ParserException that holds only the
			// message.
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}
}
