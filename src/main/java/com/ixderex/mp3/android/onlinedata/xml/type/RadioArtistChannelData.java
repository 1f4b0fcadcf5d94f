/*
 * An artist radio channel's name, artist id, avatar and count text, with the channel's songs as
 * list items.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

/**
 * mErrorCode keeps the reply's error_code as text.
 */
public class RadioArtistChannelData extends BaseListData<RadioChannelSongData> {
	public String mErrorCode;
	public String mChannelName;
	public String mArtistId;
	public String mAvatar;
	public String mCount;
}
