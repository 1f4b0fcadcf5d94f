/*
 * A page of an artist's albums, with the total held as text in mNum.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class HotArtistAlbumListData extends BaseListData<HotArtistAlbumItemData> {
	public String mNum;

	public int getTotalCount() {
		return toCount(mNum);
	}
}
