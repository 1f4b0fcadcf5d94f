/*
 * Parses an artist's song list: songnums goes into mSongNums as a string and each songlist element
 * is mapped by HotArtistSongItemDataParser through ListParser before setItems stores the list.
 * Errors are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistSongListParser extends Parser<HotArtistSongListData> {

	@Override
	public HotArtistSongListData parseInner(JSONObject obj)
			throws ParserException {
		try {
			HotArtistSongListData hasld = new HotArtistSongListData();

			hasld.mSongNums = obj.optString("songnums");
			// Unlike AlbumInfoDataParser, songlist is read without a has() check, so ListParser
			// receives null when the key is missing.
			JSONArray array = obj.optJSONArray("songlist");
			List<HotArtistSongItemData> haids = new ListParser<HotArtistSongItemData>()
					.parseJsonObjectArray(array,
							new HotArtistSongItemDataParser());
			hasld.setItems(haids);

			return hasld;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
