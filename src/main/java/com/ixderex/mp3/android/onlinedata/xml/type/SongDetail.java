/*
 * A song's details as reply text, plus the song's list of file links. addItem appends one link,
 * setItems swaps in the caller's list, and getItems hands back the live list.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class SongDetail extends BaseObject {

	public String mAlbumId;
	public String mAlbumTitle;
	public String mAuthor;
	public String mCompose;
	public String mCopyType;
	public String mCountry;
	public String mFileDuration;
	public String mHashCode;
	public String mLanguage;
	public String mLrcLink;
	public String mPicBig;
	public String mPicSmall;
	public String mPublishTime;
	public String mSongId;
	public String mSongWriting;
	public String mTingUid;
	public String mTitle;

	/**
	 * The list starts out empty, so getItems never returns null unless setItems(null) is called;
	 * after that call, addItem throws.
	 */
	public List<SongUrlDetail> mSongUrls = new ArrayList<SongUrlDetail>();

	public SongDetail() {
	}

	public void addItem(SongUrlDetail data) {
		mSongUrls.add(data);
	}

	/**
	 * Stores the given list itself, so later changes to it through the caller show up here.
	 */
	public void setItems(List<SongUrlDetail> da) {
		mSongUrls = da;
	}

	/**
	 * This returns the stored list itself rather than a copy, so callers that edit it change this
	 * song.
	 */
	public List<SongUrlDetail> getItems() {
		return mSongUrls;
	}
}
