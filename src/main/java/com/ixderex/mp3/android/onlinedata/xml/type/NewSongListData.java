/*
 * A list of new-song items, with all of its behaviour inherited from BaseListData.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class NewSongListData extends BaseListData<NewSongItemData> {
}
