/*
 * Maps one track object of an album's songlist into an AlbumListItemSongData, copying nine fields
 * as strings; AlbumInfoDataParser and AlbumListItemDataParser apply it per array element through
 * ListParser.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class AlbumListItemSongDataParser extends
		Parser<AlbumListItemSongData> {

	@Override
	public AlbumListItemSongData parseInner(JSONObject obj)
			throws ParserException {
		// Every read uses optString, so a missing key yields an empty string; any exception is
		// printed and rethrown as ParserException.
		try {
			AlbumListItemSongData alisd = new AlbumListItemSongData();
			alisd.mSongId = obj.optString("song_id");

			alisd.mTitle = obj.optString("title");

			alisd.mTingUid = obj.optString("ting_uid");

			alisd.mAuthor = obj.optString("author");

			alisd.mAlbumId = obj.optString("album_id");

			alisd.mAlbumTitle = obj.optString("album_title");

			alisd.mPicBig = obj.optString("pic_big");

			alisd.mPicSmall = obj.optString("pic_small");

			alisd.mSongCopyType = obj.optString("copy_type");

			return alisd;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
