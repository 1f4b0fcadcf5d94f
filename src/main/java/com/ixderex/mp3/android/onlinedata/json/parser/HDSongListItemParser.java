/*
 * Maps one JSON song object to an HDSongItemData field by field, using optString, so a missing key
 * yields an empty string rather than null.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * HD歌曲列表项
 * 
 * @className HDSongListItemParser
 */
public class HDSongListItemParser extends Parser<HDSongItemData> {

	@Override
	public HDSongItemData parseInner(JSONObject obj)
			throws ParserException {
		try {
			// A new object is built for every call, so no state carries over between list
			// elements.
			HDSongItemData sid = new HDSongItemData();
			// The keys differ from the field names: "title" fills song_title and "author" fills
			// artist.
			sid.song_id = obj.optString("song_id");
			sid.song_title = obj.optString("title");
			sid.artist_id = obj.optString("artist_id");
			sid.artist = obj.optString("author");
			sid.album_id = obj.optString("album_id");
			sid.album_title = obj.optString("album_title");
			return sid;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and then rewrapped, and only its message is carried into
			// the ParserException.
			throw new ParserException(e.getLocalizedMessage());
		}

	}

}
