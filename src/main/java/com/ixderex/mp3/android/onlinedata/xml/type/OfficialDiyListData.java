/*
 * Official DIY list page whose text total getTotalCount turns into an int through toCount.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class OfficialDiyListData extends BaseListData<OfficialDiyListItemData> {
	public String mTotalCount;

	public int getTotalCount() {
		return toCount(mTotalCount);
	}
}
