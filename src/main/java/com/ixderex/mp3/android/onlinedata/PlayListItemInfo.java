/*
 * Mutable holder for one playlist entry's song name, duration, ids, offset and lyric path.
 */
package com.ixderex.mp3.android.onlinedata;

public class PlayListItemInfo {

	private String mSongName;
	private long mDuration;
	/**
	 * -1 is the value before any setter or direct field write.
	 */
	public int mPlaylistId = -1;
	public long mAudioId = -1;
	public int mOffset = 0;
	public String mLyricFilePath;

	public long getAudioId(){
		return mAudioId;
	}
	
	public String getSongName(){
		// A null name reads back as an empty string, so callers never get null.
		if (mSongName == null){
			return "";
		}
		return mSongName;
	}
	
	public int getOffset(){
		return mOffset;
	}
	
	public long getDuration(){
		return mDuration;
	}
	
	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setSongInfo(String songName, long duration) {
		mSongName = songName;
		mDuration = duration;
	}

	public void setAudioId(long audioId) {
		mAudioId = audioId;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}
}
