/*
 * The artist part of a search result: its ids, name, area, company, totals and two avatar links,
 * all kept as text.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class SearchResultArtist extends BaseObject {
	public String mArtistId;
	public String mTingUid;
	public String mName;
	public String mArea;
	public String mAlbumsTotal;
	public String mSongsTotal;
	public String mCompany;
	public String mAvatarMiddle;
	public String mAvatarSmall;
}
