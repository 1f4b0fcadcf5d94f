/*
 * Maps one song object into a DiyalbumListItemSongData, copying twenty fields as strings,
 * including lyric link, duration, composer and other metadata beyond what
 * AlbumListItemSongDataParser reads. Missing keys become empty strings through optString, and any
 * exception is printed and rethrown as ParserException.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.DiyalbumListItemSongData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class DiyalbumListItemSongDataParser extends
		Parser<DiyalbumListItemSongData> {

	@Override
	public DiyalbumListItemSongData parseInner(JSONObject obj)
			throws ParserException {
		try {
			DiyalbumListItemSongData dalisd = new DiyalbumListItemSongData();
			dalisd.mSongId = obj.optString("song_id");

			dalisd.mTitle = obj.optString("title");

			dalisd.mTingUid = obj.optString("ting_uid");

			dalisd.mAuthor = obj.optString("author");

			dalisd.mAlbumId = obj.optString("album_id");

			dalisd.mAlbumTitle = obj.optString("album_title");

			dalisd.mLanguage = obj.optString("language");

			dalisd.mPicBig = obj.optString("pic_big");

			dalisd.mPicSmall = obj.optString("pic_small");

			dalisd.mCountry = obj.optString("country");

			dalisd.mCompose = obj.optString("compose");

			dalisd.mSongWriting = obj.optString("songwriting");

			dalisd.mArea = obj.optString("area");

			dalisd.mPublishTime = obj.optString("publishtime");

			// file_duration and album_no stay strings here, so callers need to convert them before
			// any numeric use.
			dalisd.mFileDuration = obj.optString("file_duration");

			dalisd.mAlbumNo = obj.optString("album_no");

			dalisd.mLrcLink = obj.optString("lrclink");

			// The plural key versions feeds the singular field mVersion.
			dalisd.mVersion = obj.optString("versions");

			dalisd.mSongDesc = obj.optString("song_desc");

			dalisd.mSongCopyType = obj.optString("copy_type");

			return dalisd;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
