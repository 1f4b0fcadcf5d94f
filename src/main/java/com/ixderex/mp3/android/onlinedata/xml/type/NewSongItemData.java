/*
 * An album song plus two more text fields, mLrcLink and mArtistId.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class NewSongItemData extends AlbumListItemSongData {
	public String mLrcLink;
	public String mArtistId;
}
