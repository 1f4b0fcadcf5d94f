package com.ixderex.mp3.android.onlinedata.xml.type;

/**
 * The same song keys as an album's song list.
 */
public class HotArtistSongItemData extends AlbumListItemSongData {
}
