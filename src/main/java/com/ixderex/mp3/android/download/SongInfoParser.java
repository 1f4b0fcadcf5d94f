/*
 * Turns one song-detail JSON object into a SongInfo by filling the URL list first and then the
 * metadata. parseInner exposes the same routine through the generic Parser contract, so a list
 * parser can apply it to each element.
 */
package com.ixderex.mp3.android.download;

import com.ixderex.mp3.android.download.SongDetailInfo.SongInfo;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a SongInfo from a song-detail JSON object. File links come from "songurl.url" and
 * metadata comes from "songinfo".
 */
class SongInfoParser extends Parser{
	
	
	private final boolean debug = false;
	private final String tag = "SongDetailParser";
		
	public SongInfo parseSongDetail(JSONObject json) throws ParserException {
		
		try {
			// The object is created before any key is read, so the early return without "songinfo"
			// and the full path hand back the same object.
			SongInfo songDetail = new SongInfo();
			
			// "songurl" is optional. If it is present, it must be an object holding a "url" array,
			// or the getters throw and the whole parse fails.
			if (json.has("songurl")) {
				JSONObject songurlJSONObject = json.getJSONObject("songurl"); 
				JSONArray urlArray = songurlJSONObject.getJSONArray("url");
				ListParser listParser = new ListParser();
				// Each element of the array is parsed by the given FileUrlParser, and the
				// resulting list replaces the empty default urls.
				songDetail.setUrls(listParser.parseJsonObjectArray(urlArray, new FileUrlParser()));
			}
			
			
			// Without "songinfo", the result carries only the URL list, if any, and every metadata
			// field is left unset.
			JSONObject songinfoJSONObject = json.optJSONObject("songinfo");
			if (songinfoJSONObject == null) {
				return songDetail;
			}

			// optString gives "" for a missing key, so absent fields become empty strings rather
			// than null.
			songDetail.songId = songinfoJSONObject.optString("song_id");
			songDetail.picBig = songinfoJSONObject.optString("pic_big");
			songDetail.picSmall = songinfoJSONObject.optString("pic_small");
			songDetail.lrcLink = songinfoJSONObject.optString("lrclink");
			songDetail.tingUid = songinfoJSONObject.optString("ting_uid");
			songDetail.title = songinfoJSONObject.optString("title");
			songDetail.author = songinfoJSONObject.optString("author");
			songDetail.albumId = songinfoJSONObject.optString("album_id");
			songDetail.albumTitle = songinfoJSONObject.optString("album_title");
			songDetail.publishTime = songinfoJSONObject.optString("publishtime");
			songDetail.fileDuration = songinfoJSONObject.optString("file_duration");
			songDetail.copyType = songinfoJSONObject.optString("copy_type");

			
			return songDetail;
		} catch (Exception e) {
			// Every exception, whether a JSONException or a runtime error, is printed and then
			// rethrown as a ParserException that carries only its message text.
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}		
	}
	

	
	@Override
	public BaseObject parseInner(JSONObject json) throws ParserException {
		// Any caller that holds this object as a plain Parser gets the same SongInfo that
		// parseSongDetail builds.
		return parseSongDetail(json);
	}

}
