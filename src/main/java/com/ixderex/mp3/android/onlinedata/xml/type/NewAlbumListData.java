/*
 * A list of new albums with no count field of its own.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class NewAlbumListData extends BaseListData<NewAlbumItemData> {
}
