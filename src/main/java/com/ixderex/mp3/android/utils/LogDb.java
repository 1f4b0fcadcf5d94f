/*
 * Gives static insert, query-all and delete-all access to the log table, all through one writable
 * connection. The connection is cached in a static field and reopened whenever it is missing or
 * closed.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogDb {

	private static String DB_NAME = "baidu_log";
	private static final int DB_VERSION = 1;

	private static SQLiteDatabase mDb;

	public static long insertLog(Context ctx, ContentValues values) {
		SQLiteDatabase db = getDB(ctx);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(LogDbHelper.TABLE_LOG_DATAS, null, values);

	}

	/**
	 * Returns only the action and data columns of every row; the caller owns the cursor and must
	 * close it.
	 */
	public static Cursor queryAllLog(Context ctx) {
		String[] columns = { LogDbHelper.LOG_COLUMN_ACTION,
				LogDbHelper.LOG_COLUMN_DATA };
		SQLiteDatabase db = getDB(ctx);
		return db.query(LogDbHelper.TABLE_LOG_DATAS, columns, null, null, null,
				null, null);
	}

	public static void clearLog(Context ctx) {
		SQLiteDatabase db = getDB(ctx);
		// Removes every row and keeps the table.
		db.execSQL("delete from " + LogDbHelper.TABLE_LOG_DATAS);
	}

	private static SQLiteDatabase getDB(Context ctx) {
		if(mDb == null || !mDb.isOpen()) {
			// Opening the database through the helper runs onCreate on first use, and onUpgrade
			// when DB_VERSION changes.
			LogDbHelper helper = new LogDbHelper(ctx, DB_NAME, DB_VERSION);
			mDb = helper.getWritableDatabase();
		}
		return mDb;
	}

}
