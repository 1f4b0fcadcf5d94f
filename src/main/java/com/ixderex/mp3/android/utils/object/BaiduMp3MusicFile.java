/*
 * One now-playing entry as plain public fields with no checks. NowPlaylistSingleton looks entries
 * up by mIdInMusicInfo, so when two entries share that id, the later one is never found.
 */
package com.ixderex.mp3.android.utils.object;

/**
 * A song of the now-playing list.
 */
public class BaiduMp3MusicFile {

    /** id of the song in the local music table */
    public long mIdInMusicInfo;

    /** online song id, 0 for a local song */
    public long mSongId;

    public String mSongVersion;

    public String mArtistName;

    public String mAlbumName;

    public String mTrackName;

    public String mFrom;

    public String mFrom2;

    public String mLyricLink;

    public String mAlbumImage;

    public BaiduMp3MusicFile() {
        super();
    }
}
