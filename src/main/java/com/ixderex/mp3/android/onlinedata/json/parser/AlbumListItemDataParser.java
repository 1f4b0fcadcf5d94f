/*
 * Builds one AlbumListItemData from a flat album object, reading error fields, album fields and an
 * optional songlist straight from the object given; AlbumListParser applies it to each element of
 * albumList. Tracks go through ListParser with AlbumListItemSongDataParser, and any exception is
 * printed and rethrown as a ParserException with its message.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListItemDataParser extends Parser<AlbumListItemData> {

	@Override
	public AlbumListItemData parseInner(JSONObject obj) throws ParserException {
		try {
			AlbumListItemData alid = new AlbumListItemData();
			if (obj.has("error_code")) {
				alid.setErrorCode(obj.optInt("error_code"));
			}
			if (obj.has("error_msg")) {
				alid.setErrorDescription(obj.optString("error_msg"));
			}
			// Album keys are read at this level, not under albumInfo as in AlbumInfoDataParser;
			// optString stores an empty string for each missing key.
			alid.mAlbumId = obj.optString("album_id");

			alid.mTitle = obj.optString("title");

			alid.mAuthor = obj.optString("author");

			alid.mSongsTotal = obj.optString("songs_total");

			alid.mPublishTime = obj.optString("publishtime");

			alid.mPicSmall = obj.optString("pic_small");

			alid.mPicBig = obj.optString("pic_big");

			alid.mArtistTingUid = obj.optString("artist_ting_uid");

			alid.mInfo = obj.optString("info");

			alid.mPublishCompany = obj.optString("publishcompany");
			// songlist is checked first, so album entries without it get no item list set here.
			if (obj.has("songlist")) {
				JSONArray array = obj.optJSONArray("songlist");
				List<AlbumListItemSongData> haisds = new ListParser<AlbumListItemSongData>()
						.parseJsonObjectArray(array,
								new AlbumListItemSongDataParser());
				alid.setItems(haisds);
			}
			return alid;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
