/*
 * Extends an album list song with more text fields, from mLanguage to mSongDesc, none of them
 * parsed or checked here.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class DiyalbumListItemSongData extends AlbumListItemSongData {
	public String mLanguage;
	public String mCountry;
	public String mCompose;
	public String mSongWriting;
	public String mArea;
	public String mPublishTime;
	public String mFileDuration;
	public String mAlbumNo;
	public String mLrcLink;
	public String mVersion;
	public String mSongDesc;
}
