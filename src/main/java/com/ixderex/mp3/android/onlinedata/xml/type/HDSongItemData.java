/*
 * One HD song as six public strings, which HDSongListItemParser fills from a JSON object.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

public class HDSongItemData extends BaseObject {
	public String song_id;
	public String song_title;
	public String artist_id;
	public String artist;
	public String album_id;
	public String album_title;
}
