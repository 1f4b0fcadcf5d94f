/*
 * Maps one album object of an artist's album list into a HotArtistAlbumItemData, copying eight
 * string fields; HotArtistAlbumListParser applies it to each element of albumlist. It reads the
 * same album keys as AlbumListItemDataParser except info, publishcompany, the error fields and
 * songlist.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistAlbumItemDataParser extends
		Parser<HotArtistAlbumItemData> {

	@Override
	public HotArtistAlbumItemData parseInner(JSONObject obj)
			throws ParserException {
		try {
			HotArtistAlbumItemData haaid = new HotArtistAlbumItemData();
			haaid.mAlbumId = obj.optString("album_id");

			haaid.mTitle = obj.optString("title");

			haaid.mAuthor = obj.optString("author");

			haaid.mSongsTotal = obj.optString("songs_total");

			haaid.mPublishTime = obj.optString("publishtime");

			haaid.mPicSmall = obj.optString("pic_small");

			haaid.mPicBig = obj.optString("pic_big");

			haaid.mArtistTingUid = obj.optString("artist_ting_uid");
			return haaid;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
