/*
 * Holds one process-wide now-playing list, which is created lazily by getInstance. Callers edit
 * the list directly through getBaiduMp3MusicFiles, and getBaiduMp3MusicFileById searches it. The
 * list itself has no locking.
 */
package com.ixderex.mp3.android.utils;

import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.util.ArrayList;

/**
 * The now-playing list, one per process. The app fills the list it gets from
 * getBaiduMp3MusicFiles.
 */
public class NowPlaylistSingleton {

    private static NowPlaylistSingleton sInstance;

    /**
     * The field is final, so the same list object lasts for the life of the instance and only its
     * contents change.
     */
    private final ArrayList<BaiduMp3MusicFile> mMusicFiles = new ArrayList<BaiduMp3MusicFile>();

    /**
     * synchronized makes the lazy creation happen only once, even when threads race to call this
     * first.
     */
    public static synchronized NowPlaylistSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new NowPlaylistSingleton();
        }
        return sInstance;
    }

    /**
     * The live list: changes to it change the now-playing list.
     */
    public ArrayList<BaiduMp3MusicFile> getBaiduMp3MusicFiles() {
        return mMusicFiles;
    }

    /**
     * The song whose mIdInMusicInfo is id, or null.
     */
    public BaiduMp3MusicFile getBaiduMp3MusicFileById(long id) {
        // This is a linear scan; if two entries share an id, the first one wins.
        for (BaiduMp3MusicFile file : mMusicFiles) {
            if (file.mIdInMusicInfo == id) {
                return file;
            }
        }
        return null;
    }
}
