/*
 * Collects the content Uris and column names shared by the database and provider code, with one
 * nested BaseColumns class per table or view. Each nested class builds its Uri from the same
 * authority prefix, so every path shares one scheme and host. Two static helpers derive values
 * from their input: keyFor turns a name into a key string, and filterSizeAndDirs builds a SQL
 * WHERE fragment from saved preferences. CacheItemColumns also computes directory paths from
 * storage utilities when that class is loaded, unlike the plain string constants elsewhere.
 */
package com.ixderex.mp3.android.download.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixderex.mp3.android.utils.DefaultCnToSpell;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.PreferencesController;

import java.util.ArrayList;

public class TingMp3DB {

	public static final String AUTHORITY = "TingMp3";

	/**
	 * CONTENT_URI and CONTENT_AUTHORITY carry the same prefix, one as a parsed Uri and one as a
	 * String for concatenation.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	private static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;
	
	public static final String UNKNOWN_STRING = "<unknown>";

	/**
	 * Null and empty names both return "", so only a non-empty name reaches the spelling
	 * conversion.
	 */
	public static String keyFor(String name) {
		if (name != null) {
			if (name.length() > 0) {
				return DefaultCnToSpell.cnToSpell(name);
			}
			return "";
		}
		return "";
	}
	
	/**
	 * Column names for the table created by DownloadDatabaseHelper. _ID comes from BaseColumns,
	 * and the file_type column has no constant here.
	 */
	public static final class DownloadItemColumns implements BaseColumns {
		
		public static final String _DATA = "_data";
		
		public static final String URL = "url";
		
		public static final String SONG_ID = "song_id";

		/**
		 * The SQL column is named by the value "url_md", not by the field name.
		 */
		public static final String URL_DIGEST = "url_md";
		
		public static final String SINGER_IMG = "singer_img";
		
		public static final String LYRIC_URL = "lyric_url";
		
		public static final String TRACK_TITLE = "track_title";
		
		public static final String ARTIST = "artist";

		public static final String ALBUM = "album";

		public static final String POSTFIX = "postfix";

		public static final String TOTAL_BYTES = "total_bytes";

		public static final String CURRENT_BYTES = "current_bytes";

		public static final String SAVE_PATH = "save_path";

		public static final String SAVE_NAME = "save_name";

		public static final String FILE_NAME = "file_name";

		public static final String ADDED_TIME = "added_time";

		public static final String LAST_MOD = "last_mod";

		public static final String VISIBILITY ="visibility";
		
		/**
		 * Values 0, 1 and 2 are the codes stored in the VISIBILITY column.
		 */
		public static final int VISIBILITY_VISIBLE = 0;
		
		public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
		
		public static final int VISIBILITY_HIDDEN = 2;

		/**
		 * The column is named by its value, so USER_ACTION is stored as control and MEDIA_SCANNED
		 * below as scanned.
		 */
		public static final String USER_ACTION = "control";

		public static final String MEDIA_SCANNED = "scanned";

		public static final String STATUS = "status";

		/**
		 * The download segment equals DownloadDatabaseHelper.TABLE_DOWNLOAD, so this Uri and Uris
		 * of the form it + "/id" match that helper's UriMatcher. A new Uri is parsed on each call.
		 */
		public static Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/download");
		}
		
	}
	
	public static final class MusicInfoColumns implements BaseColumns {

        /**
         * 本表主要是存储每次插入歌曲时最基本信息。
         */

        /* 本地多媒体库关联ID */
        public static final String MEDIASTORE_ID = "mediastore_id";    
        
        /* 关联的歌词路径 */
        public static final String LYRIC_PATH = "lyric_path";
        
        /* 专辑图片 */
        public static final String ALBUM_IMAGE = "album_image";
        
        /* 艺术家图片 */
        public static final String ARTIST_IMAGE = "artist_image";
        
        /* 上次播放时间 */
        public static final String LAST_PLAYTIME = "last_playtime";
        
        /* 播放次数 */
        public static final String PLAY_TIMES = "play_times";
        
        /* 是否是无损音乐 */
        public static final String IS_LOSSLESS = "is_lossless";
        
        /**
         * 数据来源
         */
        
        public final static int FROM_LOCAL = 0;
        
        /**
         * The FROM_ codes 0 to 5 are the values meant for the DATA_FROM column.
         */
        public final static int FROM_DOWNLOAD_LIST = 1;
        
        public final static int FROM_DOWNLOAD_SEARCH = 2;
        
        public final static int FROM_DOWNLOAD_PLAY = 3;
        
        public final static int FROM_PLAY_LIST = 4;
        
        public final static int FROM_PLAY_SEARCH = 5;
        
        /* 来自于哪里 */
        public static final String DATA_FROM = "data_from";
        
        /* 是否被播放过 */
        public static final String IS_PLAYED = "is_played";
        
        /* 父路径 */
        public static final String SAVE_PATH = "save_path";
        
        /* 绝对路径 */
        public static final String DATA = "_data";
        
        /**
         * filterSizeAndDirs compares this column against a byte count.
         */
        public static final String SIZE = "_size";
        
        public static final String DISPLAY_NAME = "_display_name";
        
        public static final String TITLE = "title";
        
        public static final String DATE_ADDED = "date_added";
        
        public static final String DATE_MODIFIED = "date_modified";
        
        public static final String MIME_TYPE = "mime_type";
        
        public static final String TITLE_KEY = "title_key";
        
        public static final String DURATION = "duration";

        public static final String BOOKMARK = "bookmark";

        public static final String ARTIST = "artist";
        
        public static final String ALBUM_ARTIST = "album_artist";
        
        public static final String ARTIST_KEY = "artist_key";

        public static final String COMPOSER = "composer";

        public static final String ALBUM = "album";

        public static final String ALBUM_KEY = "album_key";
        
        public static final String ALBUM_ART = "album_art";

        public static final String TRACK = "track";
        
        public static final String YEAR = "year";
        
        /**
         * The local library views (music info, artist, album, music path) all nest under the
         * /local/ segment.
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/local/musicInfo");
        }
        
    }
	
	/**
	 * Besides column names, this class holds filesystem directories and Uris for cache records and
	 * for the cache total.
	 */
	public static final class CacheItemColumns implements BaseColumns {

		public static final String URL = "url";

		public static final String URL_MD = "url_md";
		
		public static final String SAVE_NAME = "save_name";
		
		public static final String CACHE_NAMES = "cache_names";
		
		public static final String DELETE_NAMES = "delete_names";
		
		public static final String CACHE_SIZES = "cache_sizes";
		
		public static final String FILE_NAME = "file_name";

		public static final String DOWNLOAD_SIZE = "download_size";

		public static final String CONTENT_SIZE = "content_size";

		public static final String STARTUP_TIME = "startup_time";

		public static final String ENDDOWN_TIME = "enddown_time";
		
		public static final String SONG = "song";
		
		public static final String SINGER = "singer";
		
		public static final String ALBUM = "album";

		public static final String POSTFIX = "postfix";

		public static final String COMPLETED = "completed";

		public static final String SCANNED = "scanned";
		
		/**
		 * Unlike the column-name constants, this is a directory path ending in the separator, read
		 * once when the class loads. It shares its name with SAVE_PATH in other classes, where
		 * that name is a column.
		 */
		public static final String SAVE_PATH = EnvironmentUtilities.getTingMusicPath()
		        + EnvironmentUtilities.SYSTEM_SEPARATOR;
		
		public static final String TEMP_PATH = "temp";

		public static final String CACHE_PATH = EnvironmentUtilities.getTingMusicCachePath()
				+ EnvironmentUtilities.SYSTEM_SEPARATOR;

		/**
		 * Like CACHE_PATH, this value ends in the separator, so a file name can be appended
		 * directly.
		 */
		public static final String ONLINE_TEMP_CACHE_PATH = EnvironmentUtilities.getTingMusicOnlineCachePath()
				+ EnvironmentUtilities.SYSTEM_SEPARATOR;
		
		public static Uri getCacheItemsUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/cache_items");
		}

		public static Uri getContentUriForTotal() {
			return Uri.parse(CONTENT_AUTHORITY + "/total_cache");
		}
		
		public static final String TOTAL_CACHE_SIZE = "total_cache_size";
		
		public static final String SEPARATOR = ";";

	}
	
	public static final class ArtistColumns implements BaseColumns {
		
		public static Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/local/artist");
		}
		
		/*艺术家名字*/
		public static final String ARTIST = "artist";

		public static final String ARTIST_KEY = "artist_key";
		
		public static final String NUMBER_OF_TRACKS = "number_of_tracks";
        
        public static final String ARTIST_IMAGE = "artist_image";
	}

	public static final class AlbumColumns implements BaseColumns {
		
		public static Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/local/album");
		}
		
		/*专辑名*/
		public static final String ALBUM = "album";
		
        public static final String ARTIST = "artist";
        
        public static final String ALBUM_KEY = "album_key";

        public static final String NUMBER_OF_TRACKS = "number_of_tracks";

        public static final String ALBUM_IMAGE = "album_image";
	}
	
    public static final class MusicPathColumns implements BaseColumns {
        
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/local/musicpath");
        }
        
        public static final String SAVE_PATH = "save_path";
        
        public static final String NUMBER_OF_TRACKS = "number_of_tracks";
        
    }
	
	public static final class FavDataColumns implements BaseColumns {
		
		public static Uri getFavDataUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/fav_datas");
		}
		
		public static final String TYPE = "type";
		
		public static final String FAV_DATA = "data";
		
	}
	
	public static final class LogDataColumns implements BaseColumns {
		
		public static Uri getLogDataUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/log_datas");
		}
		
		public static final String ACTION = "action";
		
		public static final String ADDED_TIME = "added_time";

		public static final String LOG_DATA = "log_data";
	}
	
	public static final class GisDataColumns implements BaseColumns {
		
		public static Uri getGisDataUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/gis_datas");
		}
		
		public static final String ADDED_TIME = "added_time";
		
		public static final String GIS_DATA = "gis_data";

	}

    /**
     * 取得歌曲合并查询的Uri
     */
    public static Uri getMusicMergeUri() {
        return Uri.parse(CONTENT_AUTHORITY + "/music_merge");
    }
    
    /**
     * 获取扫描时需要过滤的文件大小和文件夹路径
     */
    public static String filterSizeAndDirs(Context context) {
        PreferencesController pc = PreferencesController.getPreferences(context);
        StringBuilder filterSql = new StringBuilder();
        // The preference value is multiplied by 1024L, so the arithmetic is done in long; a
        // setting of 100 gives 102400.
        long filterfileSize = (pc.getFilterSize())  * 1024L;
        
        // The size condition is always present, so the fragment is never empty even when no paths
        // are set.
        filterSql.append(MusicInfoColumns.SIZE).append(" >= ").append(filterfileSize).append(" ");
        ArrayList<String> paths = pc.getFilterPaths();
        // A null or empty path list leaves only the size condition.
        if (paths != null && paths.size() > 0) {
            filterSql.append(" AND ").append(MusicInfoColumns.SAVE_PATH).append(" NOT IN (");
            // With paths /a and /b this yields "_size >= 102400  AND save_path NOT IN ('/a','/b')
            // ".
            for (int i = 0; i < paths.size(); i++) {
                // quotes inside the path are doubled for the SQL literal
                filterSql.append("'").append(String.valueOf(paths.get(i)).replace("'", "''")).append("'");
                // A comma goes between entries and none after the last.
                if (i != (paths.size() - 1)) {
                    filterSql.append(",");
                }
            }
            filterSql.append(") ");
        }
        return filterSql.toString();
    }
    
}
