/*
 * Parses an artist's album list: albumnums goes into mNum as a string and each albumlist element
 * is mapped by HotArtistAlbumItemDataParser through ListParser, then stored with setItems. Errors
 * are printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotArtistAlbumListParser extends Parser<HotArtistAlbumListData> {

	@Override
	public HotArtistAlbumListData parseInner(JSONObject obj)
			throws ParserException {

		try {
			HotArtistAlbumListData haald = new HotArtistAlbumListData();
			// Keys here are lower-case albumnums and albumlist, unlike nums and albumList in
			// AlbumListParser, so a key change in one parser does not carry over to the other.
			haald.mNum = obj.optString("albumnums");
			JSONArray array = obj.optJSONArray("albumlist");
			List<HotArtistAlbumItemData> haids = new ListParser<HotArtistAlbumItemData>()
					.parseJsonObjectArray(array,
							new HotArtistAlbumItemDataParser());
			haald.setItems(haids);
			return haald;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
