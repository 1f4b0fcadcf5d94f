/*
 * Holds one song of a top list as the reply's text: ids, titles, artist, album, pictures, lyric
 * link, copy type, new flag and rank. Every field is a String, numbers and dates included, so
 * callers parse them themselves.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class TopListSongData extends BaseObject {
	public String mAutoId;
	public String mSongId;
	public String mTitle;
	public String mAuthor;
	public String mAlbumId;
	public String mAlbumTitle;
	public String mUpdateDate;
	public String mLrcLink;
	public String mPicBig;
	public String mPicSmall;
	public String mArtistName;
	public String mArtistId;
	public String mSongTitle;
	public String mSongCopyType;
	public String mSongIsNew;
	public String mSongRank;
}
