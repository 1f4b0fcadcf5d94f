/*
 * One photo of a person: its author, picture link and size, all kept as text.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class PersonPhotoItemData extends BaseObject {
	public String mAuthor;
	public String mPicUrl;
	public String mWidth;
	public String mHeight;
}
