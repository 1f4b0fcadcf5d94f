/*
 * One song of a radio channel as text fields: its id, title, artist, thumbnail and copy type.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class RadioChannelSongData extends BaseObject {
	public String mSongId;
	public String mSongTitle;
	public String mArtist;
	public String mThumb;
	public String mSongCopyType;
}
