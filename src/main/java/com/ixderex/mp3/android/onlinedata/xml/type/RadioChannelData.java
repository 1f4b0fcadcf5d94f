/*
 * One radio channel entry: its name, channel id, thumbnail, artist id and avatar, all kept as
 * text.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class RadioChannelData extends BaseObject {
	public String mName;
	public String mChannelId;
	public String mThumb;
	public String mArtistId;
	public String mAvatar;
}
