/*
 * A search reply: the query, related words, total count text, artist and album parts, and the
 * matched songs as list items.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class SearchResultData extends BaseListData<SearchResultSong> {
	public String mQuery;
	public String mRsWords;
	public String mTotalCount;
	public SearchResultArtist mArtistInfo;
	public SearchResultAlbum mAlbumInfo;
}
