/*
 * Static helpers for a music player, sharing a few process-wide members. getCachedArtwork builds
 * an album image name, looks for that file on storage, then falls back to a MediaStore query,
 * decodes the result and keeps it in a map keyed by album. The other path helpers share one lookup
 * order: they check fixed names in the current folder from EnvironmentUtilities first, then the
 * folder above a song or music path, and return "" when no file exists. The two time formatters
 * share one StringBuilder, Formatter and argument array, and each call resets them, so calls must
 * not overlap across threads.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.R;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MusicUtils {
    /**
     * Log tag used by every LogUtil.d call in this class.
     */
    public static final String TAG = "MusicUtils";

    public static final String FIRST_HELP = "help_first_show";

    /**
     * the first open app key in share preference.
     */
    public static final String FIRST_START_APP = "first_start_app";
    public static final int ID_FIRST_START_APP = -1;
    public static final int ID_FIRST_HELP_APP = -1;

    public static final String FIRST_OPEN_MUSIC_PLAYER = "first_open_player";
    public static final int ID_OPEN_MUSIC_PLAYER = -1;

    /**
     * Preference key for the last selected tab; the four tab ids that follow run from 0 to 3.
     */
    public static final String LAST_TAB = "last_tab";
    public static final int ID_TAB_TING_PLAZA = 0;
    public static final int ID_TAB_RADIO = 1;
    public static final int ID_TAB_MY_TING = 2;
    public static final int ID_TAB_OFFLINE_LIST = 3;

    /**
     * Preference key for the play mode, with its four int values.
     */
    public static final String PLAY_MODE = "play_mode";
    public static final int PLAY_MODE_NORMAL = 0;
    public static final int PLAY_MODE_REPEAT_ONE = 1;
    public static final int PLAY_MODE_REPEAT_ALL = 2;
    public static final int PLAY_MODE_SHUFFLE = 3;

    public static final String ONE_SHOT = "one_shot";
    public static final String INTERNAL = "internal";

    /**
     * Key for the kind of playlist; values 0 to 5 follow.
     */
    public static final String PLAYLIST_TYPE = "playlist_type";
    public static final int PLAYLIST_TYPE_LOCAL = 0;
    public static final int PLAYLIST_TYPE_ONLINE = 1;
    public static final int PLAYLIST_TYPE_MYFAV = 2;
    public static final int PLAYLIST_TYPE_SEARCH = 3;
    public static final int PLAYLIST_TYPE_ONESHOT = 4;
    public static final int PLAYLIST_TYPE_RADIO = 5;

    public static final String PLAY_LIST_QUEUE = "play_list_queue";
    public static final String PLAY_HISTORY = "play_history";
    public static final String EXTERNAL_ID = "external_id";

    /**
     * Action and extra names; removePlayIds puts the id array and list type under these extras.
     */
    public static final String ACTION_REMOVE_SONG_ID_FROM_LIST = "com.baidu.mp3.ACTION_REMOVE_SONG_ID_FROM_LIST";
    public static final String EXTRA_REMOVE_IDS = "com.baidu.mp3.EXTRA_REMOVE_IDS";
    public static final String EXTRA_REMOVE_TYPE = "com.baidu.mp3.EXTRA_REMOVE_TYPE";

    /**
     * buildLyricName leaves out a singer equal to this text.
     */
    public static final String UNKNOWN_STRING = "<unknown>";

    /**
     * The two song-info request strings end in "?" so query parameters can be appended directly.
     */
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";
    public static final String GET_SONG_DETAILS_URL = "http://openapi.baidu.com/rest/2.0/music/song/info?";
    public static final String GET_HD_SONG_DETAILS_URL = "http://openapi.baidu.com/rest/2.0/music/song/highInfo?";

    /**
     * After this call the next getCachedArtwork for any album reads and decodes the image again.
     */
    public static void clearAlbumArtCache() {
        synchronized (sArtCache) {
            if (sArtCache != null) {
                sArtCache.clear();
            }
        }
    }

    /**
     * Keyed by album title alone, so the artist plays no part in the key; it holds only drawables
     * whose decode succeeded, so a failed lookup is retried on the next call.
     */
    private static final HashMap<String, Drawable> sArtCache = new HashMap<String, Drawable>();

    /**
     * Decodes the whole file with no scaling. An empty path gives null. If decodeFile returns null
     * for an unreadable file, the b.getWidth() call in the log throws NullPointerException, and
     * the catch then turns it into a null result.
     */
    private static Bitmap getArtworkQuick(Context context, String albumArt, int w, int h) {
        w -= 1;
        LogUtil.d(TAG, "+++getArtworkQuick,albumArt:" + albumArt + ",w:" + w + ",h:" + h);
        if (!StringUtils.isEmpty(albumArt)) {
            Bitmap b = null;
            try {
                b = BitmapFactory.decodeFile(albumArt);
                LogUtil
                        .d(TAG, "+++getArtworkQuick,decode file w:" + b.getWidth() + ",w:"
                                + b.getHeight());
            }
            catch (Exception e) {
                LogUtil.d(TAG, "+++getArtworkQuick,exception:" + e.toString());
                return null;
            }
            return b;
        }
        else {
            return null;
        }

    }

    /**
     * Returns null when album is empty, when no image path can be found, or when decoding fails (d
     * is reset at the decode step). Only a successful decode is cached, under the album title.
     * defaultArtwork must be non-null once a path is found, because its bitmap size is read.
     */
    public static Drawable getCachedArtwork(Context context, String artist, String album,
            BitmapDrawable defaultArtwork) {
        Drawable d = defaultArtwork;

        LogUtil.d(TAG, "+++getCachedArtwork,album:" + album);

        if (StringUtils.isEmpty(album)) {
            return null;
        }
        else {
            synchronized (sArtCache) {
                d = sArtCache.get(album);
            }
            // Cache miss: resolve a path, decode it, then store the result.
            if (d == null) {
                BitmapDrawable bd = null;
                Bitmap b = null;
                Cursor c = null;
                String[] cols = new String[] {
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ALBUM_ART
                };
                String where = "";
                where = MediaStore.Audio.Albums.ALBUM + "=?";
                String[] selectionArgs = new String[] {
                    album
                };

                String albumArt = "";
                String imagePath = "";
                String findAlbum = "";

                // look for a saved image file first, then ask the media store
                if (StringUtils.isEmpty(albumArt)) {
                    // Example: artist "A" and album "B" give the name "A-B", which is then looked
                    // up as A-B.jpg and A-B.png.
                    findAlbum = MusicUtils.buildAlbumImageName(artist, album);
                    imagePath = MusicUtils.getAlbumImagePath(findAlbum);
                    albumArt = imagePath;
                }
                // Reached only when no saved file exists. The query selects album rows whose ALBUM
                // equals the title, ordered by _ID, and reads ALBUM_ART from the first row.
                if (StringUtils.isEmpty(albumArt)) {
                    c = context.getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, where, selectionArgs,
                            MediaStore.Audio.Albums._ID);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        albumArt = c.getString(c
                                .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                        // The cursor is closed on both branches, so none stays open after the
                        // query.
                        c.close();
                        c = null;
                    }
                    else {
                        if (c != null) {
                            // if it fails, try again next
                            // time
                            c.close();
                            c = null;
                        }
                    }

                }

                LogUtil.d(TAG, "+++getCachedArtwork,albumArt:" + albumArt);
                if (StringUtils.isEmpty(albumArt)) {

                    return null;
                }
                else {
                    // The default artwork's bitmap size is passed on as the target size.
                    Bitmap icon = defaultArtwork.getBitmap();
                    int w = icon.getWidth();
                    int h = icon.getHeight();
                    b = getArtworkQuick(context, albumArt, w, h);
                    d = null;
                    if (b != null) {
                        bd = new BitmapDrawable(b);
                        bd.setFilterBitmap(false);
                        bd.setDither(false);
                        d = bd;
                        synchronized (sArtCache) {
                            // Another thread may have cached this album while decoding ran outside
                            // the lock; in that case the stored drawable is returned, so all
                            // callers share one.
                            Drawable value = sArtCache.get(album);
                            if (value == null) {
                                sArtCache.put(album, d);
                            }
                            else {
                                d = value;
                            }
                        }
                    }

                }
            }
        }

        return d;
    }

    /**
     * Removes every entry whose mIdInMusicInfo appears in ids from the list held by
     * NowPlaylistSingleton. Null or empty ids, or an empty list, return at once, and any exception
     * is logged and swallowed.
     */
    public static void removePlayIds(Context context, long[] ids, int listType) {
        try {
            if (ids == null || ids.length == 0) {
                return;
            }

            Intent intent = new Intent(ACTION_REMOVE_SONG_ID_FROM_LIST);
            intent.putExtra(EXTRA_REMOVE_IDS, ids);
            intent.putExtra(EXTRA_REMOVE_TYPE, listType);

            NowPlaylistSingleton instance = NowPlaylistSingleton.getInstance();
            ArrayList<BaiduMp3MusicFile> list = instance.getBaiduMp3MusicFiles();
            if (list == null || list.size() == 0) {
                return;
            }

            // Matches are gathered first and removed afterwards, because removing from the list
            // inside the for-each over it would throw ConcurrentModificationException.
            ArrayList<BaiduMp3MusicFile> findBmmf = new ArrayList<BaiduMp3MusicFile>();
            int i = 0;
            for (BaiduMp3MusicFile bmmf : list) {
                for (i = 0; i < ids.length; i++) {
                    // The break means each file is added once, even when ids holds the same id
                    // twice.
                    if (ids[i] == bmmf.mIdInMusicInfo) {
                        findBmmf.add(bmmf);
                        break;
                    }
                }
            }

            if (findBmmf != null && findBmmf.size() > 0) {
                for (BaiduMp3MusicFile bmmf : findBmmf) {
                    // list.remove drops the first element equal to bmmf, by BaiduMp3MusicFile's
                    // equals.
                    list.remove(bmmf);
                }
            }

            else {
                return;
            }
        }
        catch (Exception ex) {
            LogUtil.d(TAG, "+++playAll,exception");
        }
    }

    /**
     * A shared zero-length result; it has no slots, so callers can't write into it.
     */
    private static final long[] sLongEmptyList = new long[0];

    /**
     * Copies each file's mIdInMusicInfo in list order; for example, files with ids 7 and 3 give
     * {7, 3}. Null or empty input returns the shared empty array.
     */
    public static long[] getSongIdList(List<BaiduMp3MusicFile> arrays) {
        if (arrays == null || arrays.size() == 0) {
            return sLongEmptyList;
        }
        else {
            int len = arrays.size();
            long[] list = new long[len];
            for (int i = 0; i < len; i++) {
                list[i] = arrays.get(i).mIdInMusicInfo;
            }

            return list;
        }
    }

    /**
     * Reads from the private preferences file named by SHAREP_TING_MP3, returning def when the key
     * is absent.
     */
    public static int getIntPref(Context context, String name, int def) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_TING_MP3, Context.MODE_PRIVATE);
        return prefs.getInt(name, def);
    }

    public static void setIntPref(Context context, String name, int value) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_TING_MP3, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(name, value);
        // commit writes synchronously; its boolean result is ignored.
        ed.commit();
    }

    /**
     * Shared buffer and Formatter for the time formatters; the Formatter appends into
     * sFormatBuilder.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];

    /**
     * Zero returns "0:00" without a resource. Under 3600 seconds the short format is used,
     * otherwise the long one. The five arguments are hours, total minutes, minutes within the
     * hour, total seconds and seconds within the minute, and the resource format picks which
     * positions it uses. Example: 3725 gives {1, 62, 2, 3725, 5}.
     */
    public static String makeTimeString(Context context, long secs) {
        if (secs == 0) {
            return "0:00";
        }

        String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort
                : R.string.durationformatlong);

        // Cleared first because the Formatter appends to the shared builder; without it, earlier
        // output would be prefixed.
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // format returns the Formatter itself, and its toString gives the builder's text.
        return sFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Same arithmetic as makeTimeString, but zero gives "00:00" and the short case uses the radio
     * format resource.
     */
    public static String makeTimeRadioString(Context context, long secs) {
        if (secs == 0) {
            return "00:00";
        }

        String durationformat = context.getString(secs < 3600 ? R.string.durationformatshortradio
                : R.string.durationformatlong);

        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return sFormatter.format(durationformat, timeArgs).toString();
    }

    public static boolean isBaiduSystem(Context context) {
        // Reads an integer system setting under the literal key, default 0; only the value 1 gives
        // true.
        int isBaiDuSystem = Settings.System.getInt(context.getContentResolver(), "is_baidu_system", 0);
        if (isBaiDuSystem == 1) {
            return true;
        }
        return false;
    }

    /**
     * Separator joining singer, album and song parts in the name builders.
     */
    private static final String IMAGE_SEP = "-";
    private static final String JPG_POSTFIX = ".jpg";
    private static final String PNG_POSTFIX = ".png";
    private static final String LRC_POSTFIX = ".lrc";
    private static final String MP3_POSTFIX = ".mp3";

    /**
     * Get a path of an exist album image file in sdcard;
     * 
     * @param album The name of the album image being checked;
     * @return The real path of the album image file, an empty string if can't find it.
     */
    public static String getAlbumImagePath(String album) {
        // Tries four candidates in order and returns the first existing regular file: album.jpg
        // and album.png in the image folder, then the same two names in the folder above the music
        // path. Example: music path "/sdcard/ting/music" gives the fallback folder "/sdcard/ting".
        if (StringUtils.isEmpty(album)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getImageMusicPath();
        File file = null;
        String realFile = savePath + File.separator + album + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + album + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the album image of the old version.
        String filePath = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        // A music path with no "/" has no parent to derive, so the search ends.
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + album + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + album + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Same order as the one-argument form, but the fallback folder is derived from the caller's
     * filePath. Example: "/sdcard/x/song.mp3" gives "/sdcard/x"; .jpg is preferred over .png in
     * each folder.
     */
    public static String getAlbumImagePath(String filePath, String album) {
        if (StringUtils.isEmpty(album)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getImageMusicPath();
        File file = null;
        String realFile = savePath + File.separator + album + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + album + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the album image of the old version.
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + album + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + album + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Checks lyricName.lrc in the lyric folder, then in the folder holding filePath; returns "" if
     * neither exists.
     */
    public static String getLyricPath(String filePath, String lyricName) {
        if (StringUtils.isEmpty(lyricName)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getTingLyricPath();
        File file = null;
        String realFile = savePath + File.separator + lyricName + LRC_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the lyric file of the old version.
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + lyricName + LRC_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Like the two-argument form, but the fallback folder is the part of the music path before its
     * last "/".
     */
    public static String getLyricPath(String lyricName) {
        if (StringUtils.isEmpty(lyricName)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getTingLyricPath();
        File file = null;
        String realFile = savePath + File.separator + lyricName + LRC_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the lyric file of the old version.
        String filePath = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + lyricName + LRC_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Returns "" only when both parts are empty. Otherwise both parts are joined with "-", so ("",
     * "B") gives "-B", and a null part is appended by StringBuilder as the text null.
     */
    public static String buildAlbumImageName(String singer, String album) {
        if (StringUtils.isEmpty(singer) && StringUtils.isEmpty(album)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(singer);
        sb.append(IMAGE_SEP);
        sb.append(album);
        return sb.toString();
    }

    /**
     * The song comes first; "-singer" is added only for a singer that is non-empty and not
     * UNKNOWN_STRING. Example: ("Song", "<unknown>") gives "Song", and ("", "S") gives "-S".
     */
    public static String buildLyricName(String song, String singer) {
        if (StringUtils.isEmpty(song) && StringUtils.isEmpty(singer)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(song);
        if (StringUtils.isEmpty(singer) == false
                && singer.equals(UNKNOWN_STRING) == false) {
            sb.append(IMAGE_SEP);
            sb.append(singer);
        }
        return sb.toString();
    }

    /**
     * Empty singer or album parts are skipped along with their separators. fileExt is given
     * without a dot and defaults to mp3; for example ("A", "", "T", "flac") gives "A-T.flac".
     */
    public static String buildFindPath(String singer, String album, String song, String fileExt) {
        StringBuilder findSong = new StringBuilder();

        // the format is "singer-album-title.mp3".
        if (!StringUtils.isEmpty(singer)) {
            findSong.append(singer);
            findSong.append(IMAGE_SEP);
        }
        if (!StringUtils.isEmpty(album)) {
            findSong.append(album);
            findSong.append(IMAGE_SEP);
        }
        findSong.append(song);
        if (StringUtils.isEmpty(fileExt)) {
            findSong.append(MP3_POSTFIX);
        }
        else {
            findSong.append(".").append(fileExt);
        }

        return findSong.toString();
    }

    /**
     * The download folder takes priority; the music folder is checked only when the song isn't
     * found there.
     */
    public static String getLocalSongPath(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        String result = "";

        result = getDownloadSongPath(fileName);
        if (StringUtils.isEmpty(result)) {
            result = getMusicSongPath(fileName);
        }

        return result;
    }

    /**
     * fileName must already include its extension; only this one path is checked.
     */
    public static String getDownloadSongPath(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        //find from the download folder.
        File file = null;
        String savePath = EnvironmentUtilities.getTingDownloadPath();
        String realFile = savePath + File.separator + fileName;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Single check in the music folder, used as the second step of getLocalSongPath.
     */
    public static String getMusicSongPath(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        //find from the music folder.
        File file = null;
        String savePath = EnvironmentUtilities.getTingMusicPath();
        String realFile = savePath + File.separator + fileName;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Same four-candidate order as the album image lookup, keyed by singer name, with the fallback
     * folder taken from the caller's filePath.
     */
    public static String getSingerImagePath(String filePath, String singer) {
        if (StringUtils.isEmpty(singer)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getImageMusicPath();
        File file = null;
        String realFile = savePath + File.separator + singer + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + singer + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the singer image of the old version.
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + singer + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + singer + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * The fallback folder is the one above the music path from EnvironmentUtilities, as in
     * getAlbumImagePath(String).
     */
    public static String getSingerImagePath(String singer) {
        if (StringUtils.isEmpty(singer)) {
            return "";
        }

        String savePath = EnvironmentUtilities.getImageMusicPath();
        File file = null;
        String realFile = savePath + File.separator + singer + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + singer + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        // find the singer image of the old version.
        String filePath = EnvironmentUtilities.getTingMusicPath();
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = -1;
        lastSlash = filePath.lastIndexOf('/');
        if (lastSlash < 0) {
            return "";
        }

        savePath = filePath.substring(0, lastSlash);
        realFile = savePath + File.separator + singer + JPG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        realFile = savePath + File.separator + singer + PNG_POSTFIX;
        file = new File(realFile);
        if (file.exists() && file.isFile()) {
            return realFile;
        }

        return "";
    }

    /**
     * Joins the non-empty parts with "-" and adds no separator before postfix, so postfix carries
     * its own dot; for example ("A", "", "T", ".mp3") gives "A-T.mp3" before
     * FileUtils.filterFileName runs.
     */
    public static String generateFileName(String artist, String album, String music, String postfix) {
        String filename = "";
        if (!TextUtils.isEmpty(artist)) {
            filename = filename + artist;
        }
        if (!TextUtils.isEmpty(album)) {
            if (!TextUtils.isEmpty(filename)) {
                filename = filename + IMAGE_SEP;
            }
            filename = filename + album;
        }
        if (!TextUtils.isEmpty(music)) {
            if (!TextUtils.isEmpty(filename)) {
                filename = filename + IMAGE_SEP;
            }
            filename = filename + music;
        }
        if (!TextUtils.isEmpty(postfix)) {
            filename = filename + postfix;
        }
        return FileUtils.filterFileName(filename);
    }

    /**
     * Pick the url matching the wanted quality, else an audition url, else the first one.
     */
    public static SongUrlDetail selectURL(List<SongUrlDetail> urls, boolean isHD) {
        // Null or empty input gives null; any non-empty list gives a non-null result.
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        SongUrlDetail sud = null;
        // The first match in list order wins. Standard quality wants exactly "128", and HD takes
        // "192" or "320", so [320, 192] with isHD picks the 320 entry. Entries with an empty
        // bitrate are skipped here but stay eligible in the later passes.
        for (SongUrlDetail tempSud : urls) {
            if (TextUtils.isEmpty(tempSud.mFileBitrate)) {
                continue;
            }
            if (!isHD && tempSud.mFileBitrate.equals("128")) {
                sud = tempSud;
                return sud;
            }
            if (isHD && (tempSud.mFileBitrate.equals("192") || tempSud.mFileBitrate.equals("320"))) {
                sud = tempSud;
                return sud;
            }
        }

        if (sud == null) {
            for (SongUrlDetail tempSud : urls) {
                // Second pass: the first entry whose audition flag is exactly "1".
                if (!TextUtils.isEmpty(tempSud.mIsUditionUrl) && tempSud.mIsUditionUrl.equals("1")) {
                    sud = tempSud;
                    return sud;
                }
            }
        }

        if (sud == null) {
            // Last resort: the first entry, whatever its fields hold.
            sud = urls.get(0);
        }
        return sud;
    }

    public static final String INIT_APP_VERSION = "1.6.0";

    /**
     * Page and section label strings, usually paired as a page tag and a shorter section tag.
     */
    public static final String NEW_ALBUM_TAG = "新碟上架页";
    public static final String NEW_ALBUM_MELODY_TAG = "新碟上架";

    public static final String ALBUM_TAG = "专辑详情页";
    public static final String ALBUM_MELODY_TAG = "专辑";

    public static final String RADIO_MELODY_TAG = "电台";
    public static final String MYTING_MELODY_TAG = "我的ting";

    //-----------------------------
    // New Songs.
    public static final String NEW_SONGS_TAG = "新歌速递页";
    public static final String NEW_SONGS_TAG_MELODY = "新歌速递";

    //-----------------------------
    // User Define Album.
    public static final String DIY_ALBUM_TAG = "自选辑详情页";
    public static final String DIY_ALBUM_MELODY_TAG = "ting为你精选";

    //-----------------------------
    // Hot singer.
    public static final String HOT_SINGER_TAG = "歌手详情页";
    public static final String HOT_SINGER_MELODY_TAG = "热门歌手";

    //-----------------------------
    // Toplist
    public static final String PV_TOPLIST = "a";
    public static final String PV_TOPLIST_0 = "a0";
    public static final String PV_TOPLIST_0_TAG = "新歌榜";
    public static final String PV_TOPLIST_1 = "a1";
    public static final String PV_TOPLIST_1_TAG = "热歌榜";

    public static final String PV_TOPLIST_2 = "a2";
    public static final String PV_TOPLIST_2_TAG = "舞曲榜";
    public static final String PV_TOPLIST_3 = "a3";
    public static final String PV_TOPLIST_3_TAG = "摇滚榜";
    public static final String PV_TOPLIST_4 = "a4";
    public static final String PV_TOPLIST_4_TAG = "嘻哈榜";
    public static final String PV_TOPLIST_5 = "a5";

    public static final String PV_TOPLIST_5_TAG = "民谣榜";
    public static final String PV_TOPLIST_6 = "a6";

    public static final String PV_TOPLIST_6_TAG = "影视金曲榜";
    public static final String PV_TOPLIST_7 = "a7";

    public static final String PV_TOPLIST_7_TAG = "爵士榜";
    public static final String TOPLIST_MELODY_TAG = "排行榜";

    public static final String SEARCH_MELODY_TAG = "搜索";
    public static final String SEARCH_TAG = "搜索结果页";

    /**
     * Name of the preferences file read and written by getIntPref and setIntPref.
     */
    public static final String SHAREP_TING_MP3 = "com.ixderex.mp3";

    // 把播放相关的信息存储到文件中，以方便重启时重新开始
    public static final String PLAY_CUR_POS = "play_cur_pos";
    public static final String PLAY_SEEK_POS = "play_seek_pos";

    //Broadcast
    public static final String ACTION_SCAN_FINISH = "com.ixderex.mp3.android.ACTION_SCAN_FINISH";
    public static final String ACTION_BITMAP_READY = "bitmap_ready";

    public static final String SHOW_LOGIN_DIALOG = "com.ixderex.mp3.show_login_dialog";

}
