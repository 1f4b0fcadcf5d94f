/*
 * Holds a top list's code, name, description and picture link, all as text.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * One top list's description; mType is its list code (OnlineTopListDataManager.EXTRA_TYPE_*).
 */
public class TopListDescItemData extends BaseObject {
	public String mType;
	public String mName;
	public String mDesc;
	public String mPic;
}
