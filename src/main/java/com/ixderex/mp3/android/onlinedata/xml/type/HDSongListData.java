/*
 * A list of HDSongItemData with no count field of its own.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class HDSongListData extends BaseListData<HDSongItemData> {
}
