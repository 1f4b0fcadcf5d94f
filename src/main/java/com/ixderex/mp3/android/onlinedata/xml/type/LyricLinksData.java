/*
 * Lyric links with three extra text fields, none converted to numbers.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class LyricLinksData extends BaseListData<LyricLink> {
	public String mQuery;
	public String mTotal;
	public String mRnNum;
}
