/*
 * Turns one JSON object describing a song file into a SongUrlDetail, and parseInner overrides the
 * Parser hook so that it returns this same result.
 */
package com.ixderex.mp3.android.download;

import com.ixderex.mp3.android.download.SongDetailInfo.SongUrlDetail;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONObject;

class FileUrlParser extends Parser{
	
	public SongUrlDetail parseFileUrl(JSONObject json) throws ParserException {
		try {
			SongUrlDetail file_url = new SongUrlDetail();
			
			// optString gives a default instead of throwing when a key is absent, so missing
			// fields never reach the catch. All values stay strings, unconverted.
			file_url.fileBitrate = json.optString("file_bitrate");
			file_url.fileLink = json.optString("file_link");
			file_url.fileExtension = json.optString("file_extension");
			file_url.fileSize = json.optString("file_size");	
			file_url.isAuditionUrl = json.optString("is_udition_url");
			
			return file_url;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is carried over; the original stack trace is printed, not chained.
			throw new ParserException(e.getLocalizedMessage());
		}				
	}
	
	
	@Override
	public BaseObject parseInner(JSONObject json) throws ParserException {
		return parseFileUrl(json);
	}

}
