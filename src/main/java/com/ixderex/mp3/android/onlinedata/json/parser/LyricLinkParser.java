/*
 * Maps one lyric entry into a LyricLink holding song, singer and the lrclink value, each an empty
 * string when its key is missing; LyricLinksParser applies it to each element of lrcys_list.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.LyricLink;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

/**
 * 歌词解析
 * 
 * @ClassName: LyricLinkParser
 * 
 * @Description:JSON歌词解析
 */
public class LyricLinkParser extends Parser<LyricLink> {

	@Override
	public LyricLink parseInner(JSONObject obj) throws ParserException {
		try {
			LyricLink ll = new LyricLink();
			ll.mSong = obj.optString("song");
			ll.mSinger = obj.optString("singer");
			ll.mLyricLink = obj.optString("lrclink");
			return ll;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
