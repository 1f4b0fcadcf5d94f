/*
 * One downloadable file of a song: its bitrate, link, extension, size and audition flag, all kept
 * as text.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class SongUrlDetail extends SongUrlType {
	public String mFileBitrate;
	public String mFileLink;
	public String mFileExt;
	public String mFileSize;
	public String mIsUditionUrl;

	public SongUrlDetail() {
	}
}
