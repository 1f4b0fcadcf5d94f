/*
 * Maps one song object of an artist's songlist into a HotArtistSongItemData, copying nine string
 * fields with the same keys AlbumListItemSongDataParser reads; HotArtistSongListParser applies it
 * per element. Missing keys yield empty strings, and exceptions are printed and rethrown as
 * ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistSongItemDataParser extends
		Parser<HotArtistSongItemData> {

	@Override
	public HotArtistSongItemData parseInner(JSONObject obj)
			throws ParserException {
		try {
			HotArtistSongItemData halid = new HotArtistSongItemData();
			halid.mSongId = obj.optString("song_id");

			halid.mTitle = obj.optString("title");

			halid.mTingUid = obj.optString("ting_uid");

			halid.mAuthor = obj.optString("author");

			halid.mAlbumId = obj.optString("album_id");

			halid.mAlbumTitle = obj.optString("album_title");

			halid.mPicBig = obj.optString("pic_big");

			halid.mPicSmall = obj.optString("pic_small");

			halid.mSongCopyType = obj.optString("copy_type");

			return halid;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}

	}

}
