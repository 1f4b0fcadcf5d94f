/*
 * Builds the log table when the database is first created. When the version changes it drops the
 * table and builds it again, so every stored log is lost on upgrade.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.utils.LogUtil;

/**
 * The schema is written with literal column names in createTable, so they must stay equal to the
 * LOG_COLUMN_* constants.
 */
class LogDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_LOG_DATAS = "logdatas";

	public static final String LOG_COLUMN_ACTION = "action";
	public static final String LOG_COLUMN_DATA = "log_data";
	/**
	 * Present in the schema, but LogDb's query reads only the action and data columns.
	 */
	public static final String LOG_COLUMN_TIME = "added_time";

	private static final String TAG = "LogDbHelper";

	public LogDbHelper(Context context, String name, int version) {
		// A null cursor factory uses the default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldVersion
				+ ",toVersion:" + newVersion);
		// The drop must come before the create, or CREATE TABLE IF NOT EXISTS would keep the old
		// table.
		dropTable(db);
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// _id INTEGER PRIMARY KEY aliases the SQLite rowid, which is the value insert returns.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG_DATAS + "( "
					+ "_id INTEGER PRIMARY KEY, " + "added_time INTEGER, "
					+ "action TEXT, " + "log_data TEXT" + ");");
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			// Rethrowing makes opening the database fail, rather than go on with no table.
			throw ex;
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_DATAS);
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw ex;
		}
	}
}
