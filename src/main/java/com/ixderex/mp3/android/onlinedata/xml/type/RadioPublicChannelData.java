/*
 * A public radio channel's name and id, with the channel's songs as list items.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

/**
 * mErrorCode keeps the reply's error_code as text.
 */
public class RadioPublicChannelData extends BaseListData<RadioChannelSongData> {
	public String mErrorCode;
	public String mChannelName;
	public String mChannelId;
}
