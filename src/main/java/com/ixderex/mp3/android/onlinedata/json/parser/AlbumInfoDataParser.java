/*
 * Builds one AlbumListItemData from an album-detail response: optional error code and message from
 * the top level, album fields from a nested albumInfo object, and tracks from a top-level songlist
 * array, each handed to AlbumListItemSongDataParser through ListParser. Any exception raised while
 * reading is printed and rethrown as a ParserException carrying only its message.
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

/**
 * 专辑详情API
 * 
 * @ClassName: AlbumInfoDataParser
 */
public class AlbumInfoDataParser extends Parser<AlbumListItemData> {

	@Override
	public AlbumListItemData parseInner(JSONObject obj) throws ParserException {
		try {
			AlbumListItemData alid = new AlbumListItemData();
			// The has() guards leave the error fields untouched when the keys are absent; if
			// error_code is present but not numeric, optInt stores 0.
			if (obj.has("error_code")) {
				alid.setErrorCode(obj.optInt("error_code"));
			}
			if (obj.has("error_msg")) {
				alid.setErrorDescription(obj.optString("error_msg"));
			}
			// optJSONObject gives null when albumInfo is missing or not an object, so the album
			// fields then stay as the constructor set them rather than becoming empty strings.
			JSONObject album = obj.optJSONObject("albumInfo");
			if (album != null) {
				alid.mAlbumId = album.optString("album_id");

				alid.mTitle = album.optString("title");

				alid.mAuthor = album.optString("author");

				alid.mSongsTotal = album.optString("songs_total");

				alid.mPublishTime = album.optString("publishtime");

				alid.mPicSmall = album.optString("pic_small");

				alid.mPicBig = album.optString("pic_big");

				alid.mArtistTingUid = album.optString("artist_ting_uid");

				alid.mInfo = album.optString("info");

				alid.mPublishCompany = album.optString("publishcompany");
			}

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
