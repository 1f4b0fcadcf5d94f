/*
 * One official DIY album with its creation time, name, picture, code and description, plus its
 * songs as list items.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class OfficialDiyListItemData extends BaseListData<DiyalbumListItemSongData> {
	public String mCreateTime;
	public String mAlbumName;
	public String mAlbumPic;
	public String mCode;
	public String mDesc;
}
