/*
 * A titled radio group that carries its cid, with its channels as list items.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class RadioItemData extends BaseListData<RadioChannelData> {
	public String mTitle;
	public String mCid;
}
