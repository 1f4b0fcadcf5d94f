/*
 * One song of an album list as plain public strings; subclasses add fields for other list replies.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class AlbumListItemSongData extends BaseObject {
	public String mSongId;
	public String mTitle;
	public String mTingUid;
	public String mAuthor;
	public String mAlbumId;
	public String mAlbumTitle;
	public String mPicBig;
	public String mPicSmall;
	public String mSongCopyType;
}
