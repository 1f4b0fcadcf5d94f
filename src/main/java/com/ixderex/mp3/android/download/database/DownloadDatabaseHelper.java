/*
 * Stores download records in a single SQLite table and serves query, insert, update and delete
 * calls over it, addressed by content Uris. A static UriMatcher maps the table path to
 * DOWNLOAD_ITEMS and the table path plus a numeric id to DOWNLOAD_ITEM_ID. Each call matches its
 * Uri first and chooses its SQL from that code. Callers share one instance obtained through
 * getInstance, and the framework runs onCreate or onUpgrade when the database is first opened.
 * Writes that reach the database notify the content resolver on the given Uri so observers can
 * reload.
 */
package com.ixderex.mp3.android.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.utils.LogUtil;

public class DownloadDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Held so that writes can reach the content resolver for notifyChange.
	 */
	private Context mContext = null;
	
	public static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_NAME = "TingMp3DB.db";
	
	public static final String TABLE_DOWNLOAD = "download";
	
	/**
	 * Created by the first getInstance call and returned to every later call, whatever name or
	 * version those later calls pass.
	 */
	private static DownloadDatabaseHelper sInstance = null;
	
	private static final UriMatcher URI_MATCHER;
    
	public static final int DOWNLOAD_ITEMS = 4;
    
    public static final int DOWNLOAD_ITEM_ID = 5;
    
    private static final String TAG = "DownloadDatabaseHelper"; 
    
    static {
        // Paths that were never registered match as NO_MATCH and fall into the default branch of
        // each switch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(TingMp3DB.AUTHORITY, TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
        // The "#" wildcard matches only a numeric segment, so download/7 gives DOWNLOAD_ITEM_ID
        // while download/abc gives NO_MATCH.
        URI_MATCHER.addURI(TingMp3DB.AUTHORITY, TABLE_DOWNLOAD + "/#", DOWNLOAD_ITEM_ID);
    }
	
    DownloadDatabaseHelper(Context context,String dbname,int version) {
		super(context, dbname, null, version);
		mContext = context;
	}
    
    /**
     * Synchronized so that two threads racing on the first call cannot build two helpers; the
     * arguments only take effect on that first call.
     */
    public static synchronized DownloadDatabaseHelper getInstance(Context context,String dbname,int version) {
        if (sInstance == null) {
            sInstance = new DownloadDatabaseHelper(context,dbname,version);
        }
        return sInstance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
    	LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:" + toVersion);
    	// Upgrading discards every stored row, because the table is dropped and recreated rather
    	// than migrated.
    	dropTable(db);
        createTable(db);
    }
    
    private void createTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes repeat calls harmless. Because _id is declared INTEGER PRIMARY
			// KEY it aliases the rowid, so the id returned by insert is the row's _id. The
			// file_type column is named by a literal, since no constant exists for it.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + "( " +
					TingMp3DB.DownloadItemColumns._ID + " INTEGER PRIMARY KEY," +
					TingMp3DB.DownloadItemColumns._DATA + " TEXT ," +
					TingMp3DB.DownloadItemColumns.URL + " TEXT , " +
					TingMp3DB.DownloadItemColumns.URL_DIGEST + " TEXT ," +
					TingMp3DB.DownloadItemColumns.SINGER_IMG + " TEXT," +
					TingMp3DB.DownloadItemColumns.LYRIC_URL + " TEXT , " +
					TingMp3DB.DownloadItemColumns.TRACK_TITLE + " TEXT," +
					TingMp3DB.DownloadItemColumns.ARTIST + " TEXT," +
					TingMp3DB.DownloadItemColumns.ALBUM + " TEXT," +
					"file_type" + " INTEGER , " +
					TingMp3DB.DownloadItemColumns.POSTFIX + " TEXT ," +
					TingMp3DB.DownloadItemColumns.TOTAL_BYTES + " INTEGER," + 
					TingMp3DB.DownloadItemColumns.CURRENT_BYTES + " INTEGER, " + 
					TingMp3DB.DownloadItemColumns.SAVE_PATH + " TEXT ," +
					TingMp3DB.DownloadItemColumns.SAVE_NAME + " TEXT," +
					TingMp3DB.DownloadItemColumns.FILE_NAME + " TEXT," +
					TingMp3DB.DownloadItemColumns.VISIBILITY + " INTEGER," + 
					TingMp3DB.DownloadItemColumns.USER_ACTION + " INTEGER," +
					TingMp3DB.DownloadItemColumns.STATUS + " INTEGER," +
					TingMp3DB.DownloadItemColumns.ADDED_TIME + " INTEGER," +
					TingMp3DB.DownloadItemColumns.LAST_MOD + " INTEGER ," +
					TingMp3DB.DownloadItemColumns.MEDIA_SCANNED + " INTEGER ," +
					TingMp3DB.DownloadItemColumns.SONG_ID+ " INTEGER" +
					");");
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			// Rethrown after logging, so opening the database fails instead of continuing without
			// the table.
			throw ex;
		}
	}
    
    private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw ex;
		}
	}
    
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sort) {
    	// Only DOWNLOAD_ITEMS is served here; a single-row id Uri or an unknown Uri returns null.
    	int table = URI_MATCHER.match(uri);
    	LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);
    	SQLiteDatabase db = getReadableDatabase();
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    
    	if (db == null) {
    		return null;
    	}
    	
    	String defaultSort = null;
    	
    	switch (table) {
    	case DOWNLOAD_ITEMS:
    		// A null or empty sort falls back to newest-added first.
    		if (sort == null || sort.length() == 0) {
    			defaultSort = TingMp3DB.DownloadItemColumns.ADDED_TIME + " DESC";
    		} else {
    			defaultSort = sort;
    		}
    		qb.setTables(TABLE_DOWNLOAD);
    		if (selectionArgs != null) {
    			for (String item : selectionArgs) {
    				LogUtil.d(TAG, "query string selectionArgs: " + item);
    			}
    		}
    
    		Cursor ret = qb.query(db, projection, selection, selectionArgs,
    				null, null, defaultSort, null);
    		
    		if (ret != null) {
    			// The cursor is wrapped so that its cross-process window methods remain reachable;
    			// the wrapper casts the cursor it receives to CrossProcessCursor.
    			ret = new ReadOnlyCursorWrapper(ret);
    		    
    		}
    		
    		return ret;
    	default:
    		LogUtil.d(TAG, "++unknown uri!");
    		return null;
    	}
    }

    /**
     * Forwards fillWindow, getWindow and onMove to the wrapped cursor, so the result can still act
     * as a CrossProcessCursor, while CursorWrapper delegates everything else.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int pos, CursorWindow window) {
            mCursor.fillWindow(pos, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }
    
    /**
     * Returns the new row's Uri, or null. The collection Uri is notified only when a row was
     * added, on top of the row-level notification sent in insertInternal.
     */
    public Uri insert(final Uri uri, final ContentValues initialValues) {
    	Uri newUri = insertInternal(uri, initialValues);
    	if (null != newUri) {
    		mContext.getContentResolver().notifyChange(uri, null);
    	}
    	return newUri;
    }
    
    /**
     * Only DOWNLOAD_ITEMS inserts. Other codes return null, and any exception is printed and
     * turned into null. SQLite reports failure as -1, so the rowId > 0 check screens it out. For
     * example, rowId 12 yields getContentUri() + "/12".
     */
    private Uri insertInternal(Uri uri, ContentValues initialValues) {
		try {
			int match = URI_MATCHER.match(uri);
			LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + match);
			SQLiteDatabase db = getWritableDatabase();
			long rowId = 0;
			Uri newUri = null;
			switch (match) {
			case DOWNLOAD_ITEMS:
				rowId = db.insert(TABLE_DOWNLOAD, "", initialValues);
				if (rowId > 0) {
					newUri = Uri.parse(TingMp3DB.DownloadItemColumns.getContentUri() + "/" + rowId);
					mContext.getContentResolver().notifyChange(newUri, null);
					LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
				}
				break;
			default:
				break;
			}
			return newUri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    
    public int update(final Uri uri, final ContentValues initialValues,
            final String userWhere, final String[] whereArgs) {
    	int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
		SQLiteDatabase db = getWritableDatabase();
		switch (match) {
		case DOWNLOAD_ITEM_ID:
			long rowId = 0;
			// For download/7 the path segments are ["download", "7"], so index 1 holds the id.
			String segment= uri.getPathSegments().get(1);
			rowId = Long.parseLong(segment);
			// The clause is built from the parsed long, for example "_id = 7". In this branch
			// userWhere and whereArgs are not used.
			String myWhere = TingMp3DB.DownloadItemColumns._ID + " = " + rowId;
			// Empty ContentValues skip the SQL and give count 0, but the Uri is still notified
			// below.
			if (initialValues.size() > 0) {
				LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + myWhere);
				count = db.update(TABLE_DOWNLOAD, initialValues, myWhere, null);
			} else {
				count = 0;
			}
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		case DOWNLOAD_ITEMS:
			if (initialValues.size() > 0) {
			    try {
			        // An exception from a collection update is printed and count stays 0.
			        count = db.update(TABLE_DOWNLOAD, initialValues, userWhere, whereArgs);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
				
			} else {
				count = 0;
			}
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			LogUtil.d(TAG, "++unknown uri!");
			// An unmatched Uri returns 0 without notifying anyone.
			return 0;
		}
		return count;
	}

    /**
     * Only the collection Uri deletes, and a null where deletes every row. An id Uri or unknown
     * Uri returns 0 and sends no notification.
     */
    public int delete(final Uri uri, final String where, final String[] whereArgs) {
    	int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri);
		SQLiteDatabase db = getWritableDatabase();
		switch (match) {
		case DOWNLOAD_ITEMS:
			count = db.delete(TABLE_DOWNLOAD, where, whereArgs);
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			break;
		}
		return count;
	}
	
}
