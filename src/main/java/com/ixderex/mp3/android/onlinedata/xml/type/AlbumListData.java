/*
 * A page of albums, with the total kept as text in mNum.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class AlbumListData extends BaseListData<AlbumListItemData> {
	public String mNum;

	public int getTotalCount() {
		return toCount(mNum);
	}
}
