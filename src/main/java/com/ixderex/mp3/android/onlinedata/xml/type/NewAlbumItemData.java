/*
 * An album item that adds mArtistId beside the inherited mArtistTingUid.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class NewAlbumItemData extends HotArtistAlbumItemData {
	public String mArtistId;
}
