/*
 * The album part of a search result, with every value kept as text, counts and times included.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class SearchResultAlbum extends BaseObject {
	public String mAlbumId;
	public String mArtistId;
	public String mAuthor;
	public String mTitle;
	public String mSongsTotal;
	public String mPublishTime;
	public String mPicSmall;
	public String mPicBig;
}
