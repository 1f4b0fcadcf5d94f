/*
 * Adds the album's song list, which starts empty and is replaced as a whole by setItems.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import java.util.ArrayList;
import java.util.List;

/**
 * An album with its songs: the album keys of a hot artist's album plus info and publisher.
 */
public class AlbumListItemData extends HotArtistAlbumItemData {
	public String mInfo;
	public String mPublishCompany;

	public List<AlbumListItemSongData> mItems = new ArrayList<AlbumListItemSongData>();

	public void setItems(List<AlbumListItemSongData> items) {
		mItems = items;
	}

	public int getTotalCount() {
		// Reads the inherited mSongsTotal, not the size of mItems.
		return BaseListData.toCount(mSongsTotal);
	}
}
