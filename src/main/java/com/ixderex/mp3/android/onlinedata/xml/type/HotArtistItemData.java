/*
 * One artist entry as public strings; counts such as mSongsTotal stay text and are never converted
 * in this class.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class HotArtistItemData extends BaseObject {
	public String mTingUid;
	public String mName;
	public String mSongsTotal;
	public String mAlbumTotal;
	public String mAvatarBig;
	public String mAvatarMiddle;
	public String mAvatarSmall;
	public String mAvatarMini;
	public String mArtistId;
}
