/*
 * Maps one album entry of a new-album list into a NewAlbumItemData, copying nine string fields
 * through optString, so missing keys give empty strings; NewAlbumListParser applies it per list
 * element. Exceptions are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class NewAlbumItemDataParser extends Parser<NewAlbumItemData> {

	@Override
	public NewAlbumItemData parseInner(JSONObject obj) throws ParserException {
		try {
			NewAlbumItemData naid = new NewAlbumItemData();
			naid.mAlbumId = obj.optString("album_id");
			
			// Both artist_id and artist_ting_uid are read and kept in separate fields.
			naid.mArtistId = obj.optString("artist_id");
			
			naid.mAuthor = obj.optString("author");
			
			naid.mTitle = obj.optString("title");
			
			naid.mSongsTotal = obj.optString("songs_total");
			
			naid.mPublishTime = obj.optString("publishtime");
			
			naid.mPicSmall = obj.optString("pic_small");
			
			naid.mPicBig = obj.optString("pic_big");
			
			naid.mArtistTingUid = obj.optString("artist_ting_uid");
			
			return naid;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}

	}

}
