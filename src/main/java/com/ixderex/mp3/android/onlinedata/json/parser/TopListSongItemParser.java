/*
 * Copies one song entry of a top list from a JSON object into a TopListSongData, reading every
 * field as a string under its JSON key.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class TopListSongItemParser extends Parser<TopListSongData> {

	@Override
	public TopListSongData parseInner(JSONObject data)
			throws ParserException {
		try {
			TopListSongData result = new TopListSongData();

			// optString gives an empty string for a missing key and the string form of other
			// values, so a numeric rank_change of 3 is stored as "3" and no field is left null.
			result.mAutoId = data.optString("auto_id");
			result.mSongId = data.optString("song_id");
			result.mTitle = data.optString("title");
			result.mAuthor = data.optString("author");
			result.mAlbumId = data.optString("album_id");
			result.mAlbumTitle = data.optString("album_title");
			result.mUpdateDate = data.optString("update_date");
			result.mLrcLink = data.optString("lrclink");
			result.mPicBig = data.optString("pic_big");
			result.mPicSmall = data.optString("pic_small");

			// The second group reads the artist, song title, copy type, new flag and rank change
			// keys into their own fields.
			result.mArtistName = data.optString("artist_name");
			result.mArtistId = data.optString("artist_id");
			result.mSongTitle = data.optString("song_title");
			result.mSongId = data.optString("song_id");
			result.mSongCopyType = data.optString("copy_type");
			result.mSongIsNew = data.optString("is_new");
			result.mSongRank = data.optString("rank_change");

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
