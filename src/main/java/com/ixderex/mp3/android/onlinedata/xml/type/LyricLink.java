/*
 * One lyric search result as three strings, the link included.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class LyricLink extends BaseObject {
	public String mSong;
	public String mSinger;
	public String mLyricLink;
}
