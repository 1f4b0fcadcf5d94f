/*
 * A top list's song items plus mType, which stays null until setType is called.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class TopListSongsData extends BaseListData<TopListSongData> {
	public String mType;

	/**
	 * Stamps the list code the songs were requested with.
	 */
	public void setType(String type) {
		mType = type;
	}
}
