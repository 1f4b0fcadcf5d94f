/*
 * An artist's song page; its total sits in mSongNums, not mNum.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class HotArtistSongListData extends BaseListData<HotArtistSongItemData> {
	public String mSongNums;

	public int getTotalCount() {
		return toCount(mSongNums);
	}
}
