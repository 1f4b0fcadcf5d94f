package com.ixderex.mp3.android.download;

import com.ixderex.mp3.android.download.database.TingMp3DB;

/**
 * One download record. Status values are the DownloadManager codes, and a user action of 1 means
 * the user paused it.
 */
public class DownloadEntry {

    public int mId; /**download id also the file id*/

    String mUrl; /** Download url*/

    String mUrlDigest;  /** url digest*/

    public String mTrackTitle; /** music name*/

    public String mAlbum; /** music album name*/

    public String mArtist; /** music singer*/

    public String mSingerImg; /** music's singer image url*/

    public String mLyricUrl; /** lyric url*/

    public String mSavePath; /** file savePath*/

    public String mFileName;  /** file name*/

    public String mSaveName; /** file name to save*/

    public String mPostFix; /** file postfix*/

    public boolean isExist; /** whether the file already exists*/

    public long mAddedTime; /** time the entry was added, not its real download start time*/

    public long mLastMod;

    public int mVisibility;  /** controls whether the completion notification is shown*/

    private int mUserAction; /** current user action on the file*/

    private int mDownloadStatus;/** current download status*/

    public long mTotalBytes;  /**The total file size(byte)*/

    public long mCurrentBytes; /**the already downloaded size (byte)*/

    public boolean mMediaScanned; /** whether scanned by media*/

    /** whether has a thread current downloading the file*/
    public volatile boolean mHasActiveThread;

    public String mData;

    public long mSongId;

    public String mSongVersion;

    public DownloadThread mDownloadThread = null;  

    /**
     * The control argument becomes the user action. isExist, mData, mSongVersion, mHasActiveThread
     * and mDownloadThread are not set here and keep their defaults of false or null.
     */
    public DownloadEntry(int id, String url, String urlDigest, String trackTitle,
                         String artist, String album, String singerImg, String lyricUrl, String savepath,
                         String fileName, String saveName, String postFix, long addedTime, long lastMod,
                         int visibility, int control, int status, long totalBytes,
                         long currentBytes, boolean mediaScanned,long songId) {
        mId = id;
        mUrl = url;
        mUrlDigest = urlDigest;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mSingerImg = singerImg;
        mLyricUrl = lyricUrl;
        mSavePath = savepath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mUserAction = control;
        mDownloadStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mSongId = songId;
    }

    public int getUserAction() {
        return mUserAction;
    }

    public void setUserAction(int userAction) {
        mUserAction = userAction;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void  setDownloadStatus(int status) {
        mDownloadStatus = status;
    }
    /**Return a bool value which tell downloadmanager download thread can be run or not*/
    public boolean isReadyToStart(long now) {
        // user action 1 means the download was paused
        if (getUserAction() == 1) {
            return false;
        }
        return true;
    }

    /**return bool value */
    public boolean isReadyToRestart(long now) {
        if (getUserAction() == 1) {
            // the download was paused, don't restart it
            return false;
        }
        if (getDownloadStatus() == 0) {
            // download was waiting, fair game
            return true;
        }
        if (getDownloadStatus() == 190) {
            return true;
        }
        if (getDownloadStatus() == DownloadManager.STATUS_RUNNING_PAUSED) { // 193
            // download was paused, can resume now
            return true;
        }
        return false;
    }
    /**
     * Needs both a completed status (2xx, 4xx or 5xx) and visibility 1. For example, 492 with
     * visibility 1 gives true, while 192 or 600 gives false.
     */
    public boolean hasCompletionNotification() {
        if (!DownloadHelper.isStatusCompleted(mDownloadStatus)) {
            return false;
        }
        if (mVisibility == TingMp3DB.DownloadItemColumns.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
            return true;
        }
        return false;
    }

    /**
     * Result follows the flag alone and does not depend on any field of this entry.
     */
    public boolean canUseNetwork(boolean isNetworkAvailable) {
        if (!isNetworkAvailable) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Log output uses the labels DownloadInfo, mControl for the user action and mStatus for
        // the download status.
        return "DownloadInfo [mId=" + mId + ", mUrl=" + mUrl + ", mUrlDigest=" + mUrlDigest
                + ", mTrackTitle=" + mTrackTitle + ", mAlbum=" + mAlbum + ", mArtist="
                + mArtist + ", mSingerImg=" + mSingerImg + ", mLyricUrl=" + mLyricUrl
                + ", mFileName=" + mFileName + ", mSavePath=" + mSavePath + ", mSaveName="
                + mSaveName + ", mPostFix=" + mPostFix + ", isExist=" + isExist
                + ", mAddedTime=" + mAddedTime + ", mLastMod=" + mLastMod
                + ", mVisibility=" + mVisibility + ", mControl=" + mUserAction
                + ", mStatus=" + mDownloadStatus + ", mTotalBytes=" + mTotalBytes
                + ", mCurrentBytes=" + mCurrentBytes + ", mMediaScanned="
                + mMediaScanned + ", mHasActiveThread=" + mHasActiveThread + ", mData="
                + mData + ", mSongId=" + mSongId + ", mSongVersion=" + mSongVersion
                + ", mDownloadThread=" + mDownloadThread + "]";
    }
    
    
    
}
