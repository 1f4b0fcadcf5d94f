/*
 * A page of artists, with the total count kept in mNum.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class HotArtistListData extends BaseListData<HotArtistItemData> {
	public String mNum;

	public int getTotalCount() {
		return toCount(mNum);
	}
}
