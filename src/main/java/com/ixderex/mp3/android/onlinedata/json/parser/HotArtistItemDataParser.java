/*
 * Maps one artist object into a HotArtistItemData: identifiers, name, song and album totals, and
 * four avatar image sizes, all as strings from optString. HotArtistListParser applies it per
 * element of the artist array.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class HotArtistItemDataParser extends Parser<HotArtistItemData> {

	@Override
	public HotArtistItemData parseInner(JSONObject obj) throws ParserException {
		try {
			HotArtistItemData haid = new HotArtistItemData();
			haid.mTingUid = obj.optString("ting_uid");
			haid.mName = obj.optString("name");
			haid.mSongsTotal = obj.optString("songs_total");
			// The key is plural albums_total while the field is mAlbumTotal.
			haid.mAlbumTotal = obj.optString("albums_total");
			haid.mAvatarBig = obj.optString("avatar_big");
			haid.mAvatarMiddle = obj.optString("avatar_middle");
			haid.mAvatarSmall = obj.optString("avatar_small");
			haid.mAvatarMini = obj.optString("avatar_mini");
			haid.mArtistId = obj.optString("artist_id");

			return haid;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}

	}

}
