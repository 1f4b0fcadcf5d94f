/*
 * Queues song downloads and tracks them through a download database table and a
 * DownloadThreadManager, reporting each outcome to registered DownloadProgressListener objects. A
 * request starts in insertToDownloadList, which checks the id, the network and external storage,
 * then fetches a SongDetail on a background AsyncTask. Back on the main thread it builds a request
 * URL and its MD5 digest, looks for an existing row, inserts a new one and hands the resulting
 * DownloadEntry to the thread manager. Pause, resume, restart and delete look up a row's url_md by
 * song id and save path and pass that digest to the thread manager. setThreadManager must be
 * called first; until then those calls do nothing and no new entry is built.
 */
package com.ixderex.mp3.android.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.utils.CollectionUtil;
import com.ixderex.mp3.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.android.utils.FileUtils;
import com.ixderex.mp3.android.utils.FilenameUtils;
import com.ixderex.mp3.android.utils.NetworkHelpers;
import com.ixderex.mp3.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A single process-wide instance obtained through getInstance; its fields carry state between the
 * steps of one insert request.
 */
class DownloadController {

	private static final String TAG = "DownloadController";

	public static final int DOWNLOAD_STATE_UNDOWNLOADED = -1;

	public static final int DOWNLOAD_STATE_DOWNLOADING = 0;

	public static final int DOWNLOAD_STATE_DOWNLOADED = 1;

	private static DownloadController mInstance;

	private Context mContext;

	/**
	 * Registered observers; addListener keeps out null and duplicates, and both notify methods
	 * call each non-null entry in list order.
	 */
	private ArrayList<DownloadManager.DownloadProgressListener> mListeners = new ArrayList<DownloadManager.DownloadProgressListener>();

	/**
	 * Holds the id from the latest insertToDownloadList call; the later insert steps report their
	 * status with this value rather than with the id parsed from the fetched detail.
	 */
	private int mSongId = -1;

	/**
	 * Hand-off slot between the steps of an insert: checkItemExist or prepareDownload fill it, and
	 * insertToDownloadListPost reads it or passes it to the thread manager.
	 */
	private DownloadEntry mDownloadInfo = null;

	/**
	 * Null until setThreadManager runs; while null, pause, resume, restart and the size limit
	 * return without action and prepareDownload builds no entry.
	 */
	private DownloadThreadManager mThreadManager = null;

	public interface DownloadStatusBarClickListener {
		void onRunningItemClick(int[] downloadIdArray);

		void onFailItemClick(int[] downloadIdArray);

		void onCompleteItemClick(int[] downloadIdArray);
	}

	/**
	 * Creates the thread manager once with the stored context; repeated calls keep the existing
	 * one.
	 */
	void setThreadManager() {

		if (mThreadManager == null) {

			mThreadManager = new DownloadThreadManager(mContext);
		}
	}

	private DownloadController(Context context) {

		mContext = context;
	}

	/**
	 * Synchronized so two threads cannot create two instances; the context of the first call is
	 * kept and later context arguments are ignored.
	 */
	public static synchronized DownloadController getInstance(Context context) {

		if (mInstance == null) {

			mInstance = new DownloadController(context);
		}

		return mInstance;
	}

	public void setDownloadStatusBarClickListener(DownloadStatusBarClickListener listener) {

	}

	/**
	 * add a listener to notify observers
	 * 
	 * @param l
	 *            the listener to be added
	 * @return is added successfully
	 */
	public synchronized boolean addListener(DownloadManager.DownloadProgressListener l) {

		boolean ret = false;

		// contains uses equals, so a listener equal to one already registered is refused and false
		// is returned.
		if (l != null && mListeners.contains(l) == false) {
			ret = mListeners.add(l);
		}

		return ret;
	}

	/**
	 * remove a listener
	 * 
	 * @param l
	 *            the listener to be removed
	 * @return is removed successfully
	 */
	public synchronized boolean removeListener(DownloadManager.DownloadProgressListener l) {

		boolean ret = false;

		// Returns false for null or for a listener that was not registered.
		if (l != null) {
			ret = mListeners.remove(l);
		}

		return ret;
	}

	/**
	 *time to update the information of download
	 * 
	 * @param songId
	 *            id of the song
	 * @param filePath
	 *            file save path
	 * @param fileName
	 *            full path of the file, may be null
	 * @param status
	 *            current download state
	 */
	public void onDownloadDataChanged(int songId, String filePath, String fileName, int status) {

		int size = mListeners.size();

		LogUtil.d(TAG, "onDownloadDataChanged mListeners size : " + size);

		for (int i = 0; i < size; i++) {

			DownloadManager.DownloadProgressListener l = mListeners.get(i);

			if (l != null) {
				// Each listener receives the arguments reordered as status, path, file name, song
				// id.
				l.onDownloadStatusChanged(status, filePath, fileName, songId);
			}
		}
	}

	/**
	 * notifies the listeners when information of download changed<br/>
	 * (download entry's status, progress)
	 * 
	 * @param downloadInfo
	 *            the changed download entry
	 */
	public void onDownloadProgressChanged(DownloadEntry downloadInfo) {

		int size = mListeners.size();

		for (int i = 0; i < size; i++) {

			DownloadManager.DownloadProgressListener l = mListeners.get(i);

			if (l != null) {
				// Every listener gets the same entry object, not a copy made here.
				l.onDownloadProgressChanged(downloadInfo);
			}
		}
	}

	public void deleteDownload(int songId) {

		// The digest is read before the row is deleted because the thread manager is addressed by
		// url_md; with no matching row or an empty digest nothing is deleted.
		String urlDigest = getUrlDigestBySongIdFromDB(songId);
		if (TextUtils.isEmpty(urlDigest)) {

			return;
		}

		// Matches only rows saved under DownloadHelper.DEFAULT_DL_SUBDIR, the same key the other
		// queries here use.
		StringBuilder where = new StringBuilder();

		where.append("song_id");
		where.append(" = ");
		where.append(songId);
		where.append(" AND save_path = '" + DownloadHelper.DEFAULT_DL_SUBDIR + "'");

		DownloadDatabaseHelper databaseHelper = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION);

		int result = databaseHelper.delete(TingMp3DB.DownloadItemColumns.getContentUri(), where.toString(), null);
		// The thread manager is told only when at least one row was removed.
		if (result > 0 && mThreadManager != null) {
			mThreadManager.deleteDownload(urlDigest);
		}
	}

	public synchronized void insertToDownloadList(int songId) {

		// Recorded before validation so every failure below reports against the id the caller
		// asked for.
		mSongId = songId;
		// Zero and negative ids fail before any network or storage check.
		if (songId <= 0) {

			onDownloadDataChanged(songId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_SONG_ID_ERR);
			return;
		}
		if (NetworkHelpers.isNetworkAvailable(mContext) == false) {

			onDownloadDataChanged(songId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_NETWORK_NOT_AVAILABLE);
			return;
		}

		String state = Environment.getExternalStorageState();

		// Only these three storage states are refused; any other state, read-only included, goes
		// on to the fetch.
		if (state.equals(Environment.MEDIA_SHARED) || state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_REMOVED)) {

			onDownloadDataChanged(songId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_DEVICE_NOT_FOUND_ERROR);
			return;
		}

		// The song detail is fetched off the main thread; onPostExecute runs on the main thread,
		// where the rest of the insert happens.
		AsyncTask<Integer, Void, SongDetail> getSongDetailTask = new AsyncTask<Integer, Void, SongDetail>() {

			@Override
			protected SongDetail doInBackground(Integer... params) {

				int songId = params[0];
				OnlineSongDetail onlineSongDetail = new OnlineSongDetail(mContext);

				return onlineSongDetail.getSongDetail(songId);
			}

			@Override
			protected void onPostExecute(SongDetail songDetail) {
				synchronized (this) {
					if (songDetail != null) {

						insertToDownloadListPost(songDetail);
					} else {
						// A null detail is reported as a missing URL, using the id captured from
						// this call.
						onDownloadDataChanged(songId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_URL_NOT_FOUND);
					}
				}
			}
		};
		getSongDetailTask.execute(songId);
	}

	public void setMaxDownloadingSize(int max) {

		// The limit is dropped, not stored, when no thread manager exists yet.
		if (mThreadManager == null) {

			return;
		}

		mThreadManager.setMaxDownloadingSize(max);

	}

	private void insertToDownloadListPost(SongDetail songDetail) {

		// A non-numeric mSongId makes Integer.parseInt throw NumberFormatException; zero passes
		// this check and only negative values are reported as an id error.
		if (songDetail.mSongId == null || Integer.parseInt(songDetail.mSongId) < 0) {

			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_SONG_ID_ERR);
			return;
		}
		// songs without a copy type or with copy type 3 are not downloadable
		if (songDetail.mCopyType == null || "3".equals(songDetail.mCopyType)) {

			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_SONG_COPY_ERR);
			return;
		}

		long songId = Integer.parseInt(songDetail.mSongId);
		String baseUrl = "http://openapi.baidu.com/rest/2.0/music/song/info?";
		// For id 123 the URL becomes the base followed by &songid=123, so the query string starts
		// with ?&.
		String url = baseUrl + "&songid=" + Long.toString(songId);
		String trackTitle = songDetail.mTitle;

		LogUtil.d(TAG, "+++insertToDownloadList,songId:" + songId);

		url = StringUtils.replace(url, " ", "%20");

		// The MD5 of the space-escaped URL is stored as url_md and is the key later passed to the
		// thread manager for pause, resume, restart and delete.
		String urlDigest = StringUtils.md5s(url);

		if (StringUtils.isEmpty(url)) {

			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_URL_NOT_FOUND);
			return;
		}
		// checkItemExist returns 1 when a row with a success status still has its file on disk;
		// every other case returns -1, so the branch for 0 is never taken from here.
		int result = checkItemExist(songId, urlDigest);
		LogUtil.d(TAG, "checkItemExist : " + result);
		if (result == 1) {

			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_ALREADY_EXIST);
			return;
		} else if (result == 0) {

			if (mDownloadInfo != null) {

				updateDownloadInfo(songId, url, urlDigest);
			} else {
				onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, null, DownloadManager.STATUS_UNKNOWN_ERROR);
				return;
			}
		} else if (result == -1) {
			LogUtil.d(TAG, "checkItemExist song id : " + songId + " is not downloaded.");

			// Only the entry that prepareDownload stores for a new row is queued; when it returns
			// early, mDownloadInfo stays null and nothing is queued.
			mDownloadInfo = null;
			prepareDownload(songDetail, songId, url, trackTitle, urlDigest);
			if (mThreadManager != null) {
				mThreadManager.addToDownloadList(mDownloadInfo);
			}
		}
	}

	/**
	 * Points the held entry and the matching row at the new URL and digest and resets the row's
	 * status to 190 and its visibility, leaving the other columns unchanged.
	 */
	private void updateDownloadInfo(long songId, String url, String urlMd) {

		StringBuilder where = new StringBuilder();

		where.append("song_id");
		where.append(" = " + songId);
		where.append(" AND save_path = '" + DownloadHelper.DEFAULT_DL_SUBDIR + "'");

		mDownloadInfo.mUrl = url;
		mDownloadInfo.mUrlDigest = urlMd;

		ContentValues cv = new ContentValues();

		cv.put("url", url);
		cv.put("url_md", urlMd);
		cv.put("status", 190);
		cv.put("visibility", TingMp3DB.DownloadItemColumns.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		DownloadDatabaseHelper databaseHelper = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION);
		databaseHelper.update(TingMp3DB.DownloadItemColumns.getContentUri(), cv, where.toString(), null);
	}

	private void prepareDownload(SongDetail songDetail, long songId, String url, String trackTitle, String urlDigest) {

		LogUtil.d(TAG, "prepareDownload songId : " + songId);
		String savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		String songAuthor = songDetail.mAuthor;
		String albumTitle = songDetail.mAlbumTitle;
		String img = songDetail.mPicBig;
		// The lyric URL is stored as an empty string in both the row and the entry.
		String lrcLink = "";

		img = StringUtils.replace(img, " ", "%20");

		StringBuilder readableName = new StringBuilder();
		// Builds author-album-title with ? and : removed, leaving out an empty author or album
		// together with its dash; for author A:B, album X? and title Song the name is AB-X-Song.
		// If trackTitle is null, replace throws, the exception is printed and the name keeps only
		// the parts appended so far.
		try {
			// get the file name
			if (!StringUtils.isEmpty(songAuthor)) {
				songAuthor = songAuthor.replace("?", "");
				songAuthor = songAuthor.replace(":", "");
				readableName.append(songAuthor);
				readableName.append("-");
			}

			if (!StringUtils.isEmpty(albumTitle)) {
				albumTitle = albumTitle.replace("?", "");
				albumTitle = albumTitle.replace(":", "");
				readableName.append(albumTitle);
				readableName.append("-");
			}

			trackTitle = trackTitle.replace("?", "");
			trackTitle = trackTitle.replace(":", "");
			readableName.append(trackTitle);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// saveName is the MD5 of author and title after the replacements above and is stored in
		// the row even when the readable name becomes the file name.
		String saveName = StringUtils.md5s(songAuthor + "-" + trackTitle);
		String tmp = readableName.toString();
		tmp = tmp.replace("?", "");

		// On an emulator the hashed name is used as the file name; elsewhere the readable one is.
		String fileName = EnvironmentUtilities.isEmulator(mContext) ? saveName : tmp;
		fileName = FileUtils.filterFileName(fileName);

		File file = new File(savePath + File.separator + fileName + ".mp3");
		// A file already present under that name is reported as existing, with its full path, and
		// no row is inserted.
		if (file.exists()) {

			LogUtil.d(TAG, "+++insertToDownloadList,file exist !!");
			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, savePath + File.separator + fileName + ".mp3", DownloadManager.STATUS_ALREADY_EXIST);
			return;
		}

		// One timestamp fills both added_time and last_mod; trimDatabase orders rows by last_mod.
		long time = System.currentTimeMillis();

		ContentValues cv = new ContentValues();

		cv.put("url", url);
		cv.put("url_md", urlDigest);
		cv.put("album", albumTitle);
		cv.put("artist", songAuthor);
		cv.put("singer_img", img);
		cv.put("track_title", trackTitle);
		cv.put("lyric_url", lrcLink);

		cv.put("save_path", savePath);
		cv.put("save_name", saveName);
		cv.put("file_name", fileName);

		cv.put("added_time", time);
		cv.put("last_mod", time);
		cv.put("status", 190);
		cv.put("visibility", TingMp3DB.DownloadItemColumns.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		cv.put("song_id", songId);

		DownloadDatabaseHelper databaseHelper = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION);

		Uri rowId = databaseHelper.insert(TingMp3DB.DownloadItemColumns.getContentUri(), cv);

		// A failed insert is reported with status 491, and mDownloadInfo is left unset.
		if (rowId == null) {
			LogUtil.d(TAG, "prepareDownload songId : " + songId + " row id : " + rowId);

			onDownloadDataChanged(mSongId, DownloadHelper.DEFAULT_DL_SUBDIR, DownloadHelper.DEFAULT_DL_SUBDIR + File.separator + fileName
					+ ".mp3", DownloadManager.STATUS_UNKNOWN_ERROR);
		} else {
			long id = ContentUris.parseId(rowId);
			LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + id);

			// The entry is built only when a thread manager exists; without one the row is still
			// inserted but mDownloadInfo stays null.
			if (mThreadManager != null) {

				// The entry mirrors the inserted row: same row id, URL, digest, names, save path,
				// times and status 190.
				DownloadEntry info = new DownloadEntry((int) id, url, urlDigest, trackTitle, songAuthor, albumTitle, img, lrcLink, savePath,
						fileName, saveName, "", time, time, 1, 0, 190, 0L,
						0L, false, songId);
				info.mHasActiveThread = false;
				LogUtil.d(TAG, "+++service,addToDownloadList,id:" + id);
				mDownloadInfo = info;
			}
		}
	}

	public void pauseDownload(int songId) {

		LogUtil.d(TAG, "pauseDownload songId : " + songId);

		// Pause, resume and restart each need both a thread manager and a stored url_md for the
		// song; otherwise they return silently.
		if (mThreadManager == null) {

			return;
		}

		String urlDigest = getUrlDigestBySongIdFromDB(songId);

		LogUtil.d(TAG, "pauseDownload urlDigest : " + urlDigest);

		if (TextUtils.isEmpty(urlDigest)) {

			return;
		}

		mThreadManager.pauseDownload(urlDigest);

	}

	public void resumeDownload(int songId) {

		if (mThreadManager == null) {

			return;
		}

		String urlDigest = getUrlDigestBySongIdFromDB(songId);
		LogUtil.d(TAG, "urlDigest : " + urlDigest);

		if (TextUtils.isEmpty(urlDigest)) {

			return;
		}

		mThreadManager.resumeDownload(urlDigest);
	}

	public void restartDownload(int songId) {

		if (mThreadManager == null) {

			return;
		}

		String urlDigest = getUrlDigestBySongIdFromDB(songId);

		if (TextUtils.isEmpty(urlDigest)) {

			return;
		}

		mThreadManager.restartDownload(urlDigest);
	}

	/**
	 * Calls OnlineSongDetail directly on the calling thread, unlike insertToDownloadList; negative
	 * ids return null without calling it.
	 */
	public SongDetail getSongDetail(long songId) {

		if (songId < 0) {
			return null;
		}
		OnlineSongDetail onlineSongDetail = new OnlineSongDetail(mContext);

		return onlineSongDetail.getSongDetail(songId);
	}

	/**
	 * Looks only at the first row for this song under the default directory and returns 1 or -1 as
	 * described in insertToDownloadListPost.
	 */
	private int checkItemExist(long songId, String urlDigest) {
		StringBuilder where = new StringBuilder();
		int result = -1;

		where.append("song_id");
		where.append(" = ?");
		where.append(" AND save_path = ?");

		LogUtil.d(TAG, "checkItemExist where : " + where.toString());
		String[] columns = { "_id", "url_md", "track_title", "artist",
				"album", "singer_img", "lyric_url", "save_path",
				"file_name", "save_name", "postfix", "status" };

		DownloadDatabaseHelper databaseHelper = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION);
		// Song id and path are passed as selection arguments rather than built into the selection
		// string.
		Cursor c = databaseHelper.query(TingMp3DB.DownloadItemColumns.getContentUri(), columns, where.toString(), new String[] { songId + "",
				DownloadHelper.DEFAULT_DL_SUBDIR }, null);
		if (c != null) {
			c.moveToFirst();
		}

		LogUtil.d(TAG, "cursor size : " + c.getCount());
		if (c.getCount() > 0) {

			long time = System.currentTimeMillis();
			long id = c.getLong(c.getColumnIndexOrThrow("_id"));
			String urlMd = c.getString(c.getColumnIndexOrThrow("url_md"));
			String trackTitle = c.getString(c.getColumnIndexOrThrow("track_title"));
			String artist = c.getString(c.getColumnIndexOrThrow("artist"));
			String album = c.getString(c.getColumnIndexOrThrow("album"));
			String singerImg = c.getString(c.getColumnIndexOrThrow("singer_img"));
			String lyricUrl = c.getString(c.getColumnIndexOrThrow("lyric_url"));
			String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));

			int status = c.getInt(c.getColumnIndexOrThrow("status"));
			String savePath = c.getString(c.getColumnIndexOrThrow("save_path"));
			// saveName is read from the file_name column, so the success check below looks for
			// file_name plus postfix under save_path.
			String saveName = c.getString(c.getColumnIndexOrThrow("file_name"));
			String postFix = c.getString(c.getColumnIndexOrThrow("postfix"));
			LogUtil.d(TAG, "+++checkItemExist, status:" + status);

			// A success status counts as existing only while that file is still on disk; if it has
			// been removed the result stays -1.
			if (DownloadHelper.isStatusSuccess(status)) {

				String fullName = savePath + File.separator + saveName + postFix;
				File file = new File(fullName);
				if (file.exists()) {
					result = 1;
				}
			} else if (DownloadHelper.isStatusInformational(status) || DownloadHelper.isStatusError(status)) {
				// For an informational or error status the row's data is kept in mDownloadInfo
				// with an empty URL and status 190.
				mDownloadInfo = new DownloadEntry((int) id, "", urlMd, trackTitle, artist, album, singerImg, lyricUrl, savePath, fileName,
						saveName, "", time, time, 1, 0, 190, 0L, 0L, false,
						songId);
				result = -1;
			}
		}

		if (c != null) {
			c.close();
			c = null;
		}
		return result;
	}

	public boolean isInList(DownloadEntry di) {

		if (mThreadManager != null) {

			// Membership uses the list's contains, so it depends on DownloadEntry equality;
			// without a thread manager the answer is false.
			return mThreadManager.getDownloadList().contains(di);
		}

		return false;
	}

	public DownloadEntry getDownloadInfo(long songId) {

		// Returns the first queued entry whose mSongId matches, or null when there is no thread
		// manager, the list is null or empty, or nothing matches.
		if (mThreadManager != null) {

			ArrayList<DownloadEntry> list = mThreadManager.getDownloadList();

			if (list == null || list.size() == 0) {

				return null;
			}

			DownloadEntry result = null;

			for (DownloadEntry di : list) {

				if (di.mSongId == songId) {

					result = di;
					break;
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * make sure there is no more than the max number of items of downloaded files in the download database
	 * 
	 * @param maxDownloadNum
	 *            max number of items of downloaded files in the download database
	 */
	public void trimDatabase(int maxDownloadNum) {

		// Rows are ordered by last_mod, ascending by SQL default, so the earliest modified rows
		// are read first and are the ones chosen for removal.
		Cursor cursor = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION).query(
				TingMp3DB.DownloadItemColumns.getContentUri(), new String[] { "_id", "_data" },
				"status >= '200'", null, "last_mod");

		if (cursor == null) {
			LogUtil.d(TAG, "++++null cursor in trimDatabase ");
			return;
		}

		ArrayList<Long> numList = new ArrayList<Long>();
		ArrayList<String> tempFileList = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			// numDelete is how many rows exceed the limit; zero or a negative value means no row
			// is collected.
			int numDelete = cursor.getCount() - maxDownloadNum;
			int columnId = cursor.getColumnIndexOrThrow("_id");
			int dataId = cursor.getColumnIndexOrThrow("_data");

			for (; numDelete > 0; numDelete--) {

				numList.add(cursor.getLong(columnId));
				tempFileList.add(cursor.getString(dataId));

				// Collection also stops once maxDownloadNum ids are held: with 10 rows and a limit
				// of 3, numDelete is 7 but the loop breaks after 3 ids.
				if (numList.size() >= maxDownloadNum) {

					break;
				}

				if (!cursor.moveToNext()) {
					break;
				}
			}
		}

		if (cursor != null) {

			cursor.close();
			cursor = null;
		}
		LogUtil.d(TAG, "+++trimDatabase,delete size;" + numList.size());

		// Builds a selection such as _id IN(4,9,12) from the collected ids.
		StringBuilder sb = new StringBuilder();
		if (numList.size() > 0) {

			sb.append("_id");
			sb.append(" IN(");
			for (int i = 0; i < numList.size(); i++) {

				sb.append(numList.get(i));
				if (i != numList.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			// Temporary files for the chosen rows are removed before their rows are deleted, using
			// the _data paths read above.
			removeTempFiles(tempFileList);
			LogUtil.d(TAG, "+++trimDatabase,sql:" + sb.toString());

			DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION).delete(
					TingMp3DB.DownloadItemColumns.getContentUri(), sb.toString(), null);
		}
	}

	/**
	 * remove any temp files within the path list
	 * 
	 * @param pathList
	 *            paths to check for temp files
	 */
	public void removeTempFiles(ArrayList<String> pathList) {

		// Only non-empty paths whose extension equals DownloadHelper.TEMP and that name an
		// existing non-directory are deleted; the result of delete is not checked.
		if (CollectionUtil.isEmpty(pathList)) {

			return;
		}

		for (String path : pathList) {

			if (StringUtils.isEmpty(path) == false) {

				if (FilenameUtils.getExtension(path).equals(DownloadHelper.TEMP)) {

					File file = new File(path);
					if (file.isDirectory() == false && file.exists()) {
						file.delete();
					}
				}
			}
		}

	}

	/** get url_md of the download item of the song which id is songId */
	private String getUrlDigestBySongIdFromDB(int songId) {

		// Returns url_md of the first matching row, or null when no row matches or the column is
		// absent; the cursor is closed in finally even when the query or read throws.
		String result = null;

		StringBuilder songIdSelection = new StringBuilder();

		songIdSelection.append("song_id");
		songIdSelection.append(" = ?");
		songIdSelection.append(" AND save_path = ?");

		DownloadDatabaseHelper databaseHelper = DownloadDatabaseHelper.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME, DownloadDatabaseHelper.DATABASE_VERSION);
		Cursor cursor = null;
		try {
			cursor = databaseHelper.query(TingMp3DB.DownloadItemColumns.getContentUri(), new String[] { "_id",
					"url_md" }, songIdSelection.toString(), new String[] { String.valueOf(songId),
					DownloadHelper.DEFAULT_DL_SUBDIR }, null);
			if (cursor != null && cursor.moveToFirst()) {

				int column = cursor.getColumnIndex("url_md");
				if (column >= 0) {
					result = cursor.getString(column);
				}
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return result;
	}
}
