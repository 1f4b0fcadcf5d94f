/*
 * Keeps the in-memory download queue for a music download service and drives the downloads. A
 * background thread loads unfinished rows from the download database into mDownloadEntryList,
 * while mPendingList holds entries added before that load finishes. startAllDownload picks one
 * ready entry, and startDownload runs it on a DownloadThread tracked in mDownloadingMap. Progress
 * and end messages come back to mHandler, which forwards them to DownloadController, frees slots
 * and starts the next entry. A successful file goes through mScanFileList to the media scanner,
 * and onScanCompleted deletes its database row and its entry. Shared state is guarded by two
 * monitors, mContext and this.
 */
package com.ixderex.mp3.android.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.utils.CollectionUtil;
import com.ixderex.mp3.android.utils.MediaScanner;
import com.ixderex.mp3.android.utils.NetworkHelpers;
import com.ixderex.mp3.android.utils.PreferencesController;
import com.ixderex.mp3.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the MediaScanner listener so that onScanCompleted can match a scanned path
 * back to its entry in mScanFileList.
 */
class DownloadThreadManager implements MediaScanner.MediaScannerListener {
	private static final String TAG = "DownloadThreadManager";
	private static final boolean DEBUG = true;
	private Map<String, DownloadEntry> mDownloadEntryList;// 从数据库新建或者在界面上新下载的任务列表
	/**
	 * Entries whose file has been handed to the media scanner, keyed by URL digest, waiting for
	 * onScanCompleted to match them by file path.
	 */
	private Map<String, DownloadEntry> mScanFileList;
	/**
	 * Holds entries added before the database load completed; BuildListThread merges them into
	 * mDownloadEntryList and then clears this map.
	 */
	private Map<String, DownloadEntry> mPendingList;
	private Map<String, DownloadEntry> mDownloadingMap;// 正在下载列表
	/**
	 * Set once by BuildListThread, under the mContext lock, after the merge; addToDownloadList
	 * reads it to choose which map receives a new entry.
	 */
	private boolean mBuildCompleted = false;
	/**
	 * Count of started download threads, compared with DownloadHelper.MAX_DOWNLOAD_THREADS; raised
	 * in startDownload, lowered by pause and by the finish message, and clamped at zero on each
	 * decrement.
	 */
	private volatile int mRunningThread = 0;
	/**
	 * Limit on mDownloadingMap size that lets addToDownloadList trigger startAllDownload; defaults
	 * to 1 and is changed only through setMaxDownloadingSize.
	 */
	private int mMaxSize = 1;
	private MediaScannerConnection mMediaScannerConnection;

	private DownloadController mDownloadController;
	private Context mContext;

	private DownloadLog mLogController;

	/**
	 * Field initializers, including mHandler and mBuildListThread = null, run before this body, so
	 * the handler exists before the load thread that posts to it is started. mHandler is created
	 * with new Handler() and binds to the Looper of the constructing thread, so the constructor
	 * needs a thread that has one.
	 */
	public DownloadThreadManager(Context context) {
		mContext = context;
		mDownloadingMap = Collections
				.synchronizedMap(new HashMap<String, DownloadEntry>());
		mLogController = DownloadLog.createInstance(mContext);

		mDownloadController = DownloadController.getInstance(mContext);

		// Trimming runs on its own thread so that the database work keeps off the constructing
		// thread.
		if (mTrimDatabaseThread == null) {
			mTrimDatabaseThread = new TrimDatabaseThread();
			mTrimDatabaseThread.start();
		}

		mDownloadEntryList = Collections
				.synchronizedMap(new HashMap<String, DownloadEntry>());
		mScanFileList = Collections
				.synchronizedMap(new HashMap<String, DownloadEntry>());
		mPendingList = Collections
				.synchronizedMap(new HashMap<String, DownloadEntry>());
		// Starts the asynchronous load last, after every map it writes to has been created.
		buildListFromDB();
	}

	/**
	 * Connects only if mMediaScannerConnection has been set; otherwise the call does nothing.
	 */
	public void onMediaScannerConnected() {
		if (mMediaScannerConnection != null) {
			mMediaScannerConnection.connect();
		}
	}

	/**
	 * Called when a download finishes. It scans the file only if the entry already carries a
	 * success status, and moves the entry from its list into mScanFileList so that the scan
	 * callback can find it.
	 */
	private void shouldScanMediaFile(String downloadId) {
		if (DEBUG)
			LogUtil.d(TAG, "+++shouldScanMediaFile,downloadId:" + downloadId);
		if (TextUtils.isEmpty(downloadId))
			return;
		DownloadEntry di = null;
		// Only one map is searched: mDownloadEntryList when it is non-empty, otherwise
		// mPendingList. An empty or unknown digest ends without any change.
		if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
			di = mDownloadEntryList.get(downloadId);
			if (di != null && DownloadHelper.isStatusSuccess(di.getDownloadStatus())) {
				scanFile(di);
				// The entry must be in mScanFileList when onScanCompleted runs, because that
				// callback looks only there.
				mScanFileList.put(di.mUrlDigest, di);
				mDownloadEntryList.remove(di.mUrlDigest);
			}
		} else if (mPendingList != null && mPendingList.size() > 0) {
			di = mPendingList.get(downloadId);
			if (di != null && DownloadHelper.isStatusSuccess(di.getDownloadStatus())) {
				scanFile(di);
				mScanFileList.put(di.mUrlDigest, di);
				mPendingList.remove(di.mUrlDigest);
			}
		}
	}

	/**
	 * Keeps at most DownloadHelper.MAX_DOWNLOADS rows; this runs on TrimDatabaseThread.
	 */
	private void trimDatabase() {
		mDownloadController.trimDatabase(DownloadHelper.MAX_DOWNLOADS);
	}

	/**
	 * Holds the this monitor while it starts the scan and marks the row, so scans do not
	 * interleave with startDownload's put step. It returns false only for a null entry.
	 */
	private boolean scanFile(DownloadEntry di) {
		synchronized (this) {
			if (di == null)
				return false;

			String fileName = di.mData;
			LogUtil.d(TAG, "+++begin scanning file " + fileName);
			// Builds a new MediaScanner for each file, with this class as the listener for its
			// completion callback.
			MediaScanner mediaScanner = new MediaScanner(mContext);
			mediaScanner.setMediaScannerListener(this);
			mediaScanner.scanFile(fileName, "media/*");
			di.mMediaScanned = true;
			LogUtil.d(TAG, "+++end scanning file " + fileName);
			// The scanned flag is written only when a digest exists, because the row is matched on
			// its url_md column.
			if (!TextUtils.isEmpty(di.mUrlDigest)) {
				ContentValues contentValues = new ContentValues();
				contentValues
						.put("scanned", 1);
				StringBuilder builder = new StringBuilder();
				builder.append("url_md");
				builder.append(" = ");
				builder.append("\"");
				builder.append(di.mUrlDigest);
				builder.append("\"");
				DownloadDatabaseHelper
						.getInstance(mContext,
								DownloadDatabaseHelper.DATABASE_NAME,
								DownloadDatabaseHelper.DATABASE_VERSION)
						.update(TingMp3DB.DownloadItemColumns.getContentUri(),
								contentValues, builder.toString(), null);
			}

			return true;
		}
	}

	/**
	 * Scanner callback. It does a linear search over mScanFileList for the entry whose mData
	 * equals the scanned path; an unmatched path is logged and ignored.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (DEBUG)
			LogUtil.d(TAG, "+++onScanCompleted,uri:" + uri);
		DownloadEntry downloadInfo = null;
		if (mScanFileList != null && mScanFileList.size() > 0) {
			Collection<DownloadEntry> values = mScanFileList.values();
			Iterator<DownloadEntry> iterator = values.iterator();
			while (iterator.hasNext()) {
				DownloadEntry di = iterator.next();
				String fileName = di.mData;
				if (fileName != null && fileName.equals(path)) {
					downloadInfo = di;
					break;
				}
			}
		}
		if (downloadInfo == null) {
			if (DEBUG)
				LogUtil.d(TAG, "+++ downloadInfo == null onScanCompleted ");
			return;
		}
		// A scanned file ends its life in the queue: its row is deleted and its entry is dropped
		// from the in-memory lists.
		removeDownloadInfo(downloadInfo);
		if (DEBUG)
			LogUtil.d(TAG, "downloadInfo.isExist>> "+downloadInfo.isExist);
	}

	/**
	 * Deletes the row whose url_md equals the entry's digest. deleteDownload(digest, true) runs
	 * only when at least one row was deleted, and it marks a RUNNING entry as SUCCESS before
	 * removing it.
	 */
	private void removeDownloadInfo(DownloadEntry di) {
		if (di == null) {
			return;
		}
		StringBuilder where = new StringBuilder();
		where.append("url_md");
		where.append(" = ");
		where.append("\"");
		where.append(di.mUrlDigest);
		where.append("\"");
		int result = DownloadDatabaseHelper
				.getInstance(mContext, DownloadDatabaseHelper.DATABASE_NAME,
						DownloadDatabaseHelper.DATABASE_VERSION).delete(
						TingMp3DB.DownloadItemColumns.getContentUri(),
						where.toString(), null);
		if (result > 0) {
			deleteDownload(di.mUrlDigest, true);
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(DOWNLOAD_MESSAGE_DATA_CHANGED);
			msg.arg1 = di.mId;
			// Drops any DATA_CHANGED message still queued so that a burst of changes reaches the
			// handler as a single message.
			mHandler.removeMessages(DOWNLOAD_MESSAGE_DATA_CHANGED);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds a fresh list for display under the mContext lock, so it does not run during a load or
	 * a queue change. Order: unfinished entries first, then failed, then completed, each newest
	 * first.
	 */
	public ArrayList<DownloadEntry> getDownloadList() {
		// Successful entries still in mDownloadEntryList fall into neither branch below and are
		// left out; only mPendingList contributes to the completed group.
		synchronized (mContext) {
			ArrayList<DownloadEntry> mergeList = new ArrayList<DownloadEntry>();
			ArrayList<DownloadEntry> completeList = new ArrayList<DownloadEntry>();
			ArrayList<DownloadEntry> failList = new ArrayList<DownloadEntry>();
			ArrayList<DownloadEntry> notCompleteList = new ArrayList<DownloadEntry>();
			if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
				Collection<DownloadEntry> values = mDownloadEntryList.values();
				Iterator<DownloadEntry> iterator = values.iterator();
				while (iterator.hasNext()) {
					DownloadEntry di = iterator.next();
					if (DownloadHelper.isStatusError(di.getDownloadStatus())) {
						failList.add(di);
					} else if (!DownloadHelper.isStatusSuccess(di.getDownloadStatus())) {
						notCompleteList.add(di);
					}
				}
			}
			if (mPendingList != null && mPendingList.size() > 0) {
				Collection<DownloadEntry> values = mPendingList.values();
				Iterator<DownloadEntry> iterator = values.iterator();
				while (iterator.hasNext()) {
					DownloadEntry di = iterator.next();
					if (DownloadHelper.isStatusError(di.getDownloadStatus())) {
						failList.add(di);
					} else if (DownloadHelper.isStatusSuccess(di.getDownloadStatus())) {
						completeList.add(di);
					} else {
						notCompleteList.add(di);
					}
				}
			}

			// Each group is sorted on its own, so the three groups keep their fixed order whatever
			// their added times are.
			mergeList.addAll(sortByAddTime(notCompleteList));
			mergeList.addAll(sortByAddTime(failList));
			mergeList.addAll(sortByAddTime(completeList));

			return mergeList;
		}
	}

	/**
	 * Bubble sort by mAddedTime, largest first, done in place on the given list and returned. For
	 * example, times [5, 9, 7]: the first pass swaps to [9, 5, 7], then to [9, 7, 5], and the
	 * second pass changes nothing. The strict < leaves entries with equal times in their original
	 * order.
	 */
	static ArrayList<DownloadEntry> sortByAddTime(
			ArrayList<DownloadEntry> sortList) {
		int size = sortList.size();
		if (size > 1) {
			for (int i = 0; i < size - 1; i++)
				for (int j = 0; j < size - 1 - i; j++) {
					DownloadEntry info1 = sortList.get(j);
					DownloadEntry info2 = sortList.get(j + 1);
					if (info1.mAddedTime < info2.mAddedTime) {
						sortList.set(j, info2);
						sortList.set(j + 1, info1);
					}
				}
		}
		return sortList;
	}

	/**
	 * The check on mBuildListThread under the this lock lets only the first call create and start
	 * a load thread.
	 */
	private void buildListFromDB() {
		synchronized (this) {
			if (mBuildListThread == null) {
				mBuildListThread = new BuildListThread();
				mBuildListThread.start();
			}
		}
	}

	/**
	 * Loads the database rows into mDownloadEntryList while holding the mContext lock for the
	 * whole load, so addToDownloadList, startAllDownload and the other guarded methods wait until
	 * the load ends.
	 */
	private class BuildListThread extends Thread {

		public BuildListThread() {
			super(TAG);
		}

		@Override
		public void run() {
			// Because addToDownloadList takes this same lock, entries reach mPendingList only if
			// they are added before this thread acquires it.
			synchronized (mContext) {
				Cursor cursor = null;
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (DEBUG)
					LogUtil.d(TAG, "+++buildListThread run begin!!");
				// Guards against a second instance running; only the thread stored in
				// mBuildListThread may load.
				if (mBuildListThread != this) {
					throw new IllegalStateException(
							"++multiple BuildThreads in DownloadThreadManager");
				}
				mDownloadEntryList.clear();
				// Rows arrive newest first, but HashMap keys do not keep that order, so
				// getDownloadList sorts again by added time.
				String orderBy = "added_time"
						+ " DESC";
				cursor = DownloadDatabaseHelper
						.getInstance(
								mContext,
								DownloadDatabaseHelper.DATABASE_NAME,
								DownloadDatabaseHelper.DATABASE_VERSION)
						.query(TingMp3DB.DownloadItemColumns
								.getContentUri(), null, null, null, orderBy);
				// Returning here leaves mBuildCompleted false, so addToDownloadList keeps filing
				// new entries into mPendingList.
				if (cursor == null) {
					if (DEBUG)
						LogUtil.d(TAG,
								"+++update thread get null cursor!!");
					return;
				}
				// On an empty cursor, moveToFirst leaves the cursor after last and the loop body
				// never runs.
				cursor.moveToFirst();
				boolean isAfterLast = cursor.isAfterLast();
				while (!isAfterLast) {
					DownloadEntry info = getDownloadInfo(cursor);
					if (DEBUG && info != null) {
						LogUtil.d(TAG, "build,Service adding new entry");
						LogUtil.d(TAG, "build,ID      : " + info.mId);
						LogUtil.d(TAG, "build,URL     : " + info.mUrl);
						LogUtil.d(TAG, "build,URLMD: "
								+ info.mUrlDigest);
						LogUtil.d(TAG, "build,VISIBILI: "
								+ info.mVisibility);
						LogUtil.d(TAG, "build,UserAction : "
								+ info.getUserAction());
						LogUtil.d(TAG, "build,STATUS  : "
								+ info.getDownloadStatus());
						LogUtil.d(TAG, "build,LAST_MOD: "
								+ info.mLastMod);
						LogUtil.d(TAG, "build,TOTAL   : "
								+ info.mTotalBytes);
						LogUtil.d(TAG, "build,CURRENT : "
								+ info.mCurrentBytes);
						LogUtil.d(TAG, "build,SCANNED : "
								+ info.mMediaScanned);
					}
					if (info != null) {
						mDownloadEntryList.put(info.mUrlDigest, info);
					}

					cursor.moveToNext();
					isAfterLast = cursor.isAfterLast();
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// Entries added before the load join the loaded ones. From here on,
				// addToDownloadList writes into mDownloadEntryList. The handler answers the
				// message by calling startAllDownload.
				mDownloadEntryList.putAll(mPendingList);
				mPendingList.clear();
				mBuildCompleted = true;
				mHandler.sendMessage(mHandler
						.obtainMessage(DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED));
				if (DEBUG)
					LogUtil.d(TAG, "+++buildListThread run end!!");
			}
		}
	}

	/**
	 * Starts at most one download per call, under the mContext lock, and returns silently when no
	 * external storage is mounted, all thread slots are used, the network is down or nothing is
	 * ready. The handler calls it again after each finish, pause or resume so that freed slots are
	 * filled.
	 */
	public void startAllDownload() {
		synchronized (mContext) {
			if (DEBUG)
				LogUtil.d(TAG, "+++startAllDownload,running thread:"
						+ mRunningThread);
			LogUtil.d("dltrace", "startAllDownload mRunningThread >> "
					+ mRunningThread);
			String sdStatus = Environment.getExternalStorageState();
			if (DEBUG)
				LogUtil.d(TAG, "+++sdcard status:" + sdStatus);
			// Downloads are written to external storage, so nothing starts unless it reports
			// MEDIA_MOUNTED.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			// With MAX_DOWNLOAD_THREADS threads counted, no new entry is picked.
			if (mRunningThread >= DownloadHelper.MAX_DOWNLOAD_THREADS) {
				return;
			}
			boolean isNetworkAvailable = DownloadHelper.isNetworkAvailable(mContext);
			if (DEBUG)
				LogUtil.d(TAG, "+++startAllDownload,networkAvailable:"
						+ isNetworkAvailable);
			if (!isNetworkAvailable) {
				return;
			}
			DownloadEntry pendingEntry = fetchReadyDownloadInfo(isNetworkAvailable);
			if (DEBUG)
				LogUtil.d(TAG, "pendingInfo = " + pendingEntry);
			if (DEBUG && pendingEntry != null)
				LogUtil.d(TAG, "DownloadInfo : " + pendingEntry.toString());
			if (pendingEntry == null) {
				return;
			} else {
				// On Wi-Fi the entry always starts; on other networks mUserBehavior decides.
				if (DownloadHelper.isWifi(mContext)) {
					startDownload(pendingEntry);
				} else {
					switch (mUserBehavior) {
					// USER_BEHAVIOR_NONE has no break and falls through into
					// USER_BEHAVIOR_CONTINUE, so with the default value the download starts.
					case USER_BEHAVIOR_NONE:
						;
					case USER_BEHAVIOR_CONTINUE:
						if (DEBUG)
							LogUtil.d(TAG, "+++USER_BEHAVIOR_CONTINUE");
						startDownload(pendingEntry);
						break;
					case USER_BEHAVIOR_PAUSE:
						if (DEBUG)
							LogUtil.d(TAG, "+++USER_BEHAVIOR_PAUSE");
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Chooses the next entry: a ready PENDING_PAUSED entry first, then the first ready QUEUED
	 * entry met in HashMap iteration order, and otherwise the first non-null entry of
	 * mPendingList, whatever its status. The pending map is read only when mDownloadEntryList is
	 * empty.
	 */
	private DownloadEntry fetchReadyDownloadInfo(boolean isNetworkAvailable) {
		DownloadEntry pause = null;
		DownloadEntry runningEntry = null;
		ArrayList<DownloadEntry> pendingList = new ArrayList<DownloadEntry>();
		if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
			Set<String> keys = mDownloadEntryList.keySet();
			for (String id : keys) {
				DownloadEntry downloadInfo = mDownloadEntryList.get(id);
				// Meeting an entry whose thread is active ends the scan; only candidates collected
				// before it remain eligible.
				if (downloadInfo.mHasActiveThread) {
					if (DEBUG)
						LogUtil.d(TAG, "+++download id:"
								+ downloadInfo.mId + ",thread is running!!");
					break;
				} else {
					if (downloadInfo.canUseNetwork(isNetworkAvailable)) {
						if (downloadInfo.isReadyToStart(System.currentTimeMillis())) {
							// A paused-pending entry wins at once and ends the scan, ahead of any
							// queued entries.
							if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_PENDING_PAUSED) {
								pause = downloadInfo;
								if (DEBUG)
									LogUtil.d(TAG, "+++download id:"
											+ downloadInfo.mId + ", found!!");
								break;
							}
							// Ready entries in other states, such as RUNNING or PAUSE, are never
							// chosen from this map.
							if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_QUEUED) {
								pendingList.add(downloadInfo);
							}
						}
					}
				}
			}
		} else if (mPendingList != null && mPendingList.size() > 0) {
			// This branch is used only before the load merges mPendingList, or when
			// mDownloadEntryList is empty.
			if (DEBUG)
				LogUtil.d(TAG, "+++startAllDownload ,pendingList count:"
						+ mPendingList.size());
			Set<String> keys = mPendingList.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String urlDigest = iterator.next();
				DownloadEntry entry = mPendingList.get(urlDigest);
				if (entry != null) {
					if (DEBUG) {
						LogUtil.d(TAG, "+++find url digest:" + urlDigest
								+ ",in pending list!!");
					}
					runningEntry = entry;
					break;
				} else {
					if (DEBUG) {
						LogUtil.d(TAG, "+++the download info is null,,");
					}
				}
				// This check is reached only after a null entry, since a non-null entry breaks out
				// above.
				if (mRunningThread >= DownloadHelper.MAX_DOWNLOAD_THREADS) {
					break;
				}
			}
		}
		// Order of preference: the paused entry, then the first queued one, then the pending-map
		// entry, which may be null.
		if (pause != null) {
			return pause;
		} else if (pendingList.size() > 0) {
			return pendingList.get(0);
		} else {
			return runningEntry;
		}
	}

	/**
	 * Marks the entry RUNNING and, only if its digest is not yet in mDownloadingMap, starts a
	 * DownloadThread that reports back through mHandler. The entry is logged as begun even when no
	 * thread was started.
	 */
	private void startDownload(DownloadEntry downloadInfo) {
		if (downloadInfo == null)
			return;
		if (mRunningThread >= DownloadHelper.MAX_DOWNLOAD_THREADS) {
			return;
		}
		// put returns false when the digest is already in mDownloadingMap, and then no new thread
		// is started; the count is raised only for a thread that starts.
		if (DEBUG)
			LogUtil.d(TAG, "+++startDownload,id:" + downloadInfo.mId + ",status:"
					+ downloadInfo.getDownloadStatus());
		// The status is set to RUNNING before the put, so the entry reads as running even if put
		// returns false.
		if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
		} else {
			downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_RUNNING);
		}
		synchronized (this) {
			// Holding the this lock makes put's check-then-insert and the counter increment one
			// step against other startDownload and scanFile calls.
			boolean result = put(downloadInfo);
			LogUtil.d(TAG, "downloading id: " + downloadInfo.mId + " result : "
					+ result);
			if (result) {
				mRunningThread++;
				LogUtil.d(TAG, "downloading id...: " + downloadInfo.mId);
				DownloadThread thread = new DownloadThread(mContext,
						downloadInfo, mHandler);
				downloadInfo.mDownloadThread = thread;
				downloadInfo.mHasActiveThread = true;
				thread.start();
			}
		}
		// beginDlAction returns an id, and that id is what beginDlConnect records the connection
		// under.
		long id = mLogController.beginDlAction(downloadInfo);
		mLogController.beginDlConnect(id);

	}

	/**
	 * Adds by URL digest only when the key is absent, so a digest maps to at most one running
	 * entry; returns whether the insert happened.
	 */
	private boolean put(DownloadEntry downloadInfo) {
		boolean result = false;
		if (downloadInfo == null)
			return result;
		String key = downloadInfo.mUrlDigest;
		DownloadEntry oldDownloadInfo = mDownloadingMap.get(key);
		if (oldDownloadInfo == null) {
			mDownloadingMap.put(downloadInfo.mUrlDigest, downloadInfo);
			result = true;
		}
		return result;
	}

	/**
	 * Returns true only if the digest was present. The finish handler uses this to lower
	 * mRunningThread once per started thread.
	 */
	private boolean remove(DownloadEntry downloadInfo) {
		boolean result = false;
		if (downloadInfo == null)
			return result;
		String key = downloadInfo.mUrlDigest;
		DownloadEntry removedDownloadInfo = mDownloadingMap.remove(key);
		if (removedDownloadInfo != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Pausing is ignored while the network is down; the entry keeps its state.
	 */
	public void pauseDownload(String urlDigest) {
		if (DEBUG)
			LogUtil.d(TAG, "pauseDownload. url digest : " + urlDigest);
		boolean isNetworkAvailable = NetworkHelpers.isNetworkAvailable(mContext);
		if (!isNetworkAvailable) {
			return;
		}
		// Looks in mDownloadEntryList first and falls back to mPendingList, unlike resume, restart
		// and cancel, which pick a single map.
		DownloadEntry entry = getDownloadEntry(urlDigest);
		pause(entry);
	}

	/**
	 * Returns null for an empty digest or one present in neither map.
	 */
	private DownloadEntry getDownloadEntry(String urlDigest) {
		DownloadEntry entry = null;
		if (TextUtils.isEmpty(urlDigest))
			return entry;
		if (!CollectionUtil.isEmpty(mDownloadEntryList)) {
			entry = mDownloadEntryList.get(urlDigest);
		}
		if (entry == null && !CollectionUtil.isEmpty(mPendingList)) {
			entry = mPendingList.get(urlDigest);
		}
		return entry;
	}

	/**
	 * A user action of 1 marks an entry already paused by the user, so only entries with action 0
	 * are paused. Without a thread the PAUSE message is posted directly, with arg1 the id and arg2
	 * -1.
	 */
	private void pause(DownloadEntry entry) {
		if (entry == null) {
			return;
		}
		if (entry.getUserAction() != 0) {
			return;
		}

		// The slot count is released before the completed check, so a RUNNING entry whose status
		// counts as completed still frees its slot.
		if (entry.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
			mRunningThread--;
			if (mRunningThread < 0)
				mRunningThread = 0;
			LogUtil.d("dltrace", "PAUSE mRunningThread is " + mRunningThread);
		}
		if (DownloadHelper.isStatusCompleted(entry.getDownloadStatus()))
			return;
		entry.setUserAction(1);
		entry.setDownloadStatus(DOWNLOAD_STATUS_PAUSE);
		// With a live thread, cancelTask stops it; with none, the handler runs the pause path
		// itself so the controller is told and the next entry can start.
		if (entry.mDownloadThread != null) {
			entry.mDownloadThread.cancelTask();
		} else {
			if (mHandler != null) {
				if (DEBUG)
					LogUtil.d(TAG, "pauseDownload  status: "
							+ DOWNLOAD_MESSAGE_STATUS_PAUSE);
				mHandler.removeMessages(DOWNLOAD_MESSAGE_STATUS_PAUSE);
				mHandler.sendMessage(mHandler.obtainMessage(
						DOWNLOAD_MESSAGE_STATUS_PAUSE, entry.mId, -1, entry));
			}
		}
		entry.mHasActiveThread = false;
	}

	/**
	 * Clears a user pause by setting the action to 0 and the status to QUEUED. Only entries in
	 * mDownloadEntryList cancel their old thread and post RESUME, so pending entries just wait for
	 * the next startAllDownload.
	 */
	public void resumeDownload(String urlDigest) {
		if (DEBUG)
			LogUtil.d(TAG, "resumeDownload. url digest : " + urlDigest);
		if (TextUtils.isEmpty(urlDigest)
				|| !NetworkHelpers.isNetworkAvailable(mContext)) {
			return;
		}
		if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
			DownloadEntry downloadInfo = mDownloadEntryList.get(urlDigest);
			if (downloadInfo != null) {
				// Only user-paused entries have their fields reset; a RESUME message is still
				// posted for any entry found in the main map.
				if (downloadInfo.getUserAction() == 1) {
					downloadInfo.setUserAction(0);
					downloadInfo
							.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
					// Stops any thread still bound to the entry before it is queued again.
					if (downloadInfo.mDownloadThread != null) {
						downloadInfo.mDownloadThread.cancelTask();
					}
					if (DEBUG)
						LogUtil.d(TAG,
								"[resumeDownload]++++++download  continue:"
										+ downloadInfo.mId);
				}
				if (mHandler != null) {
					mHandler.removeMessages(DOWNLOAD_MESSAGE_STATUS_RESUME);
					mHandler.sendMessage(mHandler.obtainMessage(
							DOWNLOAD_MESSAGE_STATUS_RESUME, downloadInfo.mId,
							-2, downloadInfo));
				}
			}
		} else if (mPendingList != null && mPendingList.size() > 0) {
			DownloadEntry downloadInfo = mPendingList.get(urlDigest);
			if (downloadInfo != null) {
				if (downloadInfo.getUserAction() == 1) {
					downloadInfo.setUserAction(0);
					downloadInfo
							.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
					if (DEBUG)
						LogUtil.d(TAG,
								"[resumeDownload]+++download pengding continue:"
										+ downloadInfo.mId);
				}
			}
		}
	}

	/**
	 * Requeues the entry whatever its state, and in the main map also tries to start it at once
	 * when a thread slot is free. Requests with an empty digest or no network are ignored.
	 */
	public void restartDownload(String urlDigest) {
		if (DEBUG)
			LogUtil.d(TAG, "restart download. url digest : " + urlDigest);
		if (TextUtils.isEmpty(urlDigest)
				|| !NetworkHelpers.isNetworkAvailable(mContext)) {
			return;
		}
		if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
			DownloadEntry downloadInfo = mDownloadEntryList.get(urlDigest);
			if (downloadInfo != null) {
				downloadInfo.setUserAction(0);
				downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
				// startAllDownload picks by readiness and status, so it may start a different
				// queued entry than this one.
				if (mRunningThread < DownloadHelper.MAX_DOWNLOAD_THREADS) {
					startAllDownload();
				}
				if (mHandler != null) {
					mHandler.removeMessages(DOWNLOAD_MESSAGE_DATA_CHANGED);
					mHandler.sendMessage(mHandler.obtainMessage(
							DOWNLOAD_MESSAGE_DATA_CHANGED, downloadInfo.mId,
							-1));
				}
			}
		} else if (mPendingList != null && mPendingList.size() > 0) {
			DownloadEntry downloadInfo = mPendingList.get(urlDigest);
			if (downloadInfo != null) {
				downloadInfo.setUserAction(0);
				downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
			}
		}
	}

	/**
	 * Marks a QUEUED or RUNNING entry as CANCEL and leaves it in its map; other statuses are not
	 * changed.
	 */
	public void cancelDownload(String urlDigest) {
		synchronized (mContext) {
			if (DEBUG)
				LogUtil.d(TAG, "+++cancelDownload, url digest:" + urlDigest);
			if (TextUtils.isEmpty(urlDigest))
				return;
			if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
				DownloadEntry downloadInfo = mDownloadEntryList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_QUEUED
							|| downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);
					}
					if (mHandler != null) {
						mHandler.removeMessages(DOWNLOAD_MESSAGE_DATA_CHANGED);
						mHandler.sendMessage(mHandler.obtainMessage(
								DOWNLOAD_MESSAGE_DATA_CHANGED,
								downloadInfo.mId, -1));
					}
				}
			} else if (mPendingList != null && mPendingList.size() > 0) {
				DownloadEntry downloadInfo = mPendingList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_QUEUED
							|| downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);
					}
				}
			}
		}
	}

	/**
	 * Removes the entry and, for main-map entries, its temp file. When complete is true, a RUNNING
	 * entry is first marked SUCCESS, so any thread still holding it sees that status. Pending-map
	 * entries keep their temp file.
	 */
	public void deleteDownload(String urlDigest, boolean complete) {
		synchronized (mContext) {
			if (DEBUG)
				LogUtil.d(TAG, "+++deleteDownload, url digest :" + urlDigest);
			if (TextUtils.isEmpty(urlDigest))
				return;
			if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
				DownloadEntry downloadInfo = mDownloadEntryList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING
							&& complete) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_SUCCESS);

					}
					mDownloadEntryList.remove(urlDigest);
					removeTempFile(downloadInfo);
				}
			} else if (mPendingList != null && mPendingList.size() > 0) {
				DownloadEntry downloadInfo = mPendingList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING
							&& complete) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_SUCCESS);

					}
					mPendingList.remove(urlDigest);
				}
			}
		}
	}

	/**
	 * Same removal as the two-argument form, but a RUNNING entry is marked CANCEL instead of
	 * SUCCESS.
	 */
	public void deleteDownload(String urlDigest) {
		synchronized (mContext) {
			if (DEBUG)
				LogUtil.d(TAG, "+++deleteDownload, url digest:" + urlDigest);
			if (TextUtils.isEmpty(urlDigest))
				return;
			if (mDownloadEntryList != null && mDownloadEntryList.size() > 0) {
				DownloadEntry downloadInfo = mDownloadEntryList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);

					}
					mDownloadEntryList.remove(urlDigest);
					removeTempFile(downloadInfo);
				}
			} else if (mPendingList != null && mPendingList.size() > 0) {
				DownloadEntry downloadInfo = mPendingList.get(urlDigest);
				if (downloadInfo != null) {
					if (downloadInfo.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);

					}
					mPendingList.remove(urlDigest);
				}
			}
		}
	}

	/**
	 * Deletes the partial file at savePath/saveName plus DownloadHelper.TEMP_POSTFIX. For example,
	 * "/sdcard/music" and "song" give "/sdcard/music/song" with the postfix appended. A missing
	 * file is skipped, and exceptions are printed and swallowed.
	 */
	private void removeTempFile(DownloadEntry downloadInfo) {
		String filename = downloadInfo.mFileName;
		String savePath = downloadInfo.mSavePath;
		String saveName = downloadInfo.mSaveName;
		// An empty save path falls back to the preferred download directory, and then to
		// DownloadHelper.DEFAULT_DL_SUBDIR.
		if (StringUtils.isEmpty(savePath)) {
			LogUtil.d(TAG, "++savepath is null");
			String temp = PreferencesController.getPreferences(mContext).getDownloadDirectory();
			savePath = temp != null ? temp : DownloadHelper.DEFAULT_DL_SUBDIR;
			if (DEBUG)
				LogUtil.d(TAG, "+++savePath:" + savePath);
		}
		if (StringUtils.isEmpty(saveName)) {
			saveName = filename;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(savePath);
		builder.append(File.separator);
		builder.append(saveName);
		builder.append(DownloadHelper.TEMP_POSTFIX);
		String tempPath = builder.toString();
		File file = null;
		try {
			file = new File(tempPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files a new entry by URL digest under the mContext lock. The startAllDownload call below
	 * re-enters that same monitor, which Java allows.
	 */
	public void addToDownloadList(DownloadEntry downloadInfo) {
		if (downloadInfo == null)
			return;
		synchronized (mContext) {
			if (DEBUG)
				LogUtil.d(TAG,
						"+++addToDownloadList, db id:" + downloadInfo.mId);
			// After the load, a known digest keeps its existing entry: the passed object is
			// dropped, and the existing entry is requeued unless it is running.
			if (mBuildCompleted) {
				DownloadEntry info = mDownloadEntryList
						.get(downloadInfo.mUrlDigest);
				if (info == null) {
					mDownloadEntryList.put(downloadInfo.mUrlDigest,
							downloadInfo);
				} else {
					if (info.getDownloadStatus() == DOWNLOAD_STATUS_RUNNING)
						;
					else
						info.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
				}
			} else {
				mPendingList.put(downloadInfo.mUrlDigest, downloadInfo);
			}
			// Downloads start from here only while fewer than mMaxSize entries are downloading; at
			// the default of 1, an add during a running download only queues.
			if (mDownloadingMap.size() < mMaxSize) {
				startAllDownload();
			}
		}
	}

	/**
	 * Affects only the check in addToDownloadList; startAllDownload itself still caps at
	 * DownloadHelper.MAX_DOWNLOAD_THREADS.
	 */
	public void setMaxDownloadingSize(int size) {
		mMaxSize = size;
	}

	/**
	 * Maps one cursor row to an entry. getColumnIndexOrThrow throws IllegalArgumentException if
	 * any named column is missing, and a scanned value of exactly 1 becomes true.
	 */
	private DownloadEntry getDownloadInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		int statusColumn = cursor.getColumnIndexOrThrow("status");
		DownloadEntry info = new DownloadEntry(
				cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("url")),
				cursor.getString(cursor.getColumnIndexOrThrow("url_md")),
				cursor.getString(cursor.getColumnIndexOrThrow("track_title")),
				cursor.getString(cursor.getColumnIndexOrThrow("artist")),
				cursor.getString(cursor.getColumnIndexOrThrow("album")),
				cursor.getString(cursor.getColumnIndexOrThrow("singer_img")),
				cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")),
				cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
				cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
				cursor.getString(cursor.getColumnIndexOrThrow("save_name")),
				cursor.getString(cursor.getColumnIndexOrThrow("postfix")),
				cursor.getLong(cursor.getColumnIndexOrThrow("added_time")),
				cursor.getLong(cursor.getColumnIndexOrThrow("last_mod")),
				cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
				cursor.getInt(cursor.getColumnIndexOrThrow("control")),
				cursor.getInt(statusColumn),
				cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")),
				cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
				cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1,
				cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
		// Freshly loaded entries have no thread yet, so fetchReadyDownloadInfo treats them as
		// candidates.
		info.mHasActiveThread = false;
		// entries whose bytes are all downloaded are not listed
		if (info.mCurrentBytes == info.mTotalBytes)
			return null;
		return info;
	}

	/**
	 * Values for mUserBehavior, which startAllDownload reads only when the network is not Wi-Fi.
	 */
	private static final int USER_BEHAVIOR_NONE = 0;
	private static final int USER_BEHAVIOR_CONTINUE = 1;
	private static final int USER_BEHAVIOR_PAUSE = 2;
	private int mUserBehavior = USER_BEHAVIOR_NONE;

	/**
	 * Message codes mHandler switches on. As the senders here build them, arg1 holds the entry id,
	 * arg2 a status or marker, and obj the entry when one is attached.
	 */
	private static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
	private static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;
	private static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;
	private static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;
	private static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;
	private static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;
	private static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 106;

	/**
	 * Status codes stored on entries; DownloadHelper's isStatusSuccess, isStatusError and
	 * isStatusCompleted classify them for the list and pause logic.
	 */
	private static final int DOWNLOAD_STATUS_QUEUED = 190;
	private static final int DOWNLOAD_STATUS_PENDING_PAUSED = 191;
	private static final int DOWNLOAD_STATUS_RUNNING = 192;
	private static final int DOWNLOAD_STATUS_PAUSE = 193;
	private static final int DOWNLOAD_STATUS_SUCCESS = 200;
	private static final int DOWNLOAD_STATUS_CANCEL = 490;
	private static final int DOWNLOAD_STATUS_FAILED = 491;
	
	/**
	 * Static, so shared by every instance: the last handled message code and entry, used to drop
	 * repeats of the same message for the same song.
	 */
	private static int lastMessage = 0;
	private static DownloadEntry lastDownloadInfo;
	
	/**
	 * Runs on the Looper of the thread that built this object. Each handled message updates the
	 * last-message state at the end, except where a case returns early.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int downloadId = msg.arg1;
			final int status = msg.arg2;
			DownloadEntry downloadInfo = null;
			// Messages without obj, such as DATA_CHANGED and LOAD_DATA_COMPLETED as posted in this
			// class, leave downloadInfo null; the cast of null succeeds.
			try {
				downloadInfo = (DownloadEntry) msg.obj;
			} catch (ClassCastException e) {
				e.printStackTrace();
				LogUtil.e(TAG,
						"ClassCastException DownloadInfo : " + e.getMessage());
			}
			switch (msg.what) {
			// The load thread sends this code without an entry, so normally only startAllDownload
			// runs, which starts queued work once the lists are built.
			case DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED:
				LogUtil.d(TAG,
						"++ handle DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED");
				if(lastDownloadInfo != null && downloadInfo != null && 
						lastMessage == msg.what && downloadInfo.mSongId == lastDownloadInfo.mSongId) {
					break;
				}
				if (downloadInfo != null) {
					downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
				}
				startAllDownload();
				break;
			case DOWNLOAD_MESSAGE_DATA_CHANGED:
				LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_DATA_CHANGED,");
				break;
			// Notifies progress, frees the digest in mDownloadingMap and reports the PAUSE status
			// to the controller, then marks the entry PENDING_PAUSED and lets the next download
			// start. The controller sees PAUSE because the status changes after the call.
			case DOWNLOAD_MESSAGE_STATUS_PAUSE:
				LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_STATUS_PAUSE");
				if (mDownloadController != null) {
					mDownloadController.onDownloadProgressChanged(downloadInfo);
				}
				remove(downloadInfo);
				if (mDownloadController != null) {
					// For example, save path "/sdcard/music", file name "song" and postfix "mp3"
					// give "/sdcard/music/song.mp3".
					String fullpath = downloadInfo.mSavePath + File.separator
							+ downloadInfo.mFileName + "."
							+ downloadInfo.mPostFix;
					if (DEBUG)
						LogUtil.d(TAG, "call onDownloadDataChanged : "
								+ downloadInfo.getDownloadStatus() + ", fullpath : "
								+ fullpath);
					mDownloadController.onDownloadDataChanged((int)downloadInfo.mSongId,
							downloadInfo.mSavePath, fullpath,
							downloadInfo.getDownloadStatus());
				}
				// PENDING_PAUSED entries get first choice in fetchReadyDownloadInfo once
				// isReadyToStart accepts them.
				if (downloadInfo != null) {
					downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_PENDING_PAUSED);
				}
				startAllDownload();
				break;
			case DOWNLOAD_MESSAGE_PROGRESS_CHANGED:
				if (DEBUG)
					LogUtil.d(TAG,
							"++ handle DOWNLOAD_MESSAGE_PROGRESS_CHANGED,downloadId:"
									+ downloadId);
				if (mDownloadController != null) {
					mDownloadController.onDownloadProgressChanged(downloadInfo);
				}
				break;
			// Ends a download: it releases its slot, may start a media scan, fills the slot,
			// reports to the controller and finally records success or failure from arg2.
			case DOWNLOAD_MESSAGE_PROGRESS_FINISH:
				if (DEBUG)
					LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_PROGRESS_FINISH");
				if(lastDownloadInfo != null && downloadInfo != null && 
						lastMessage == msg.what && downloadInfo.mSongId == lastDownloadInfo.mSongId) {
					break;
				}
				// The counter drops only if the digest was really in mDownloadingMap, so a
				// repeated finish for the same entry does not lower it twice.
				if (remove(downloadInfo)) {
					mRunningThread--;
				}
				if(mRunningThread < 0) mRunningThread = 0;
				
				// The scan happens only if the entry already has a success status here, since the
				// SUCCESS from arg2 is applied further down.
				if (downloadInfo != null) {
					shouldScanMediaFile(downloadInfo.mUrlDigest);
				}

				// Fills the slot just freed before the controller is notified.
				startAllDownload();
				boolean isSuccess = false;
				final String fullpath = downloadInfo.mSavePath + File.separator
				+ downloadInfo.mFileName + "."
				+ downloadInfo.mPostFix;
				if (DEBUG)
					LogUtil.d(TAG, "call onDownloadDataChanged : "
							+ downloadInfo.getDownloadStatus() + ", fullpath : "
							+ fullpath);
				if (mDownloadController != null) {		
					mDownloadController.onDownloadDataChanged((int)downloadInfo.mSongId,
							downloadInfo.mSavePath, fullpath,
							downloadInfo.getDownloadStatus());
				}
				if (DEBUG)
					LogUtil.d(TAG, "DOWNLOAD_MESSAGE_PROGRESS_FINISH "
							+ " songid : " + downloadInfo.mSongId + " "
							+ "status : " + downloadInfo.getDownloadStatus());
				// arg2 carries the final status; only a success also ends the log action and sends
				// the download log for the song id.
				if (status == DOWNLOAD_STATUS_SUCCESS) {
					if (downloadInfo != null) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_SUCCESS);
					}
					isSuccess = true;
					DownloadEntry di = (DownloadEntry) msg.obj;
					mLogController.endDlAction(di.mSongId, isSuccess);
					mLogController.sendDlLog(di.mSongId);
				} else {
					if (downloadInfo != null) {
						downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_FAILED);
					}
				}
				break;
			// Repeats for the same song are dropped. With all thread slots used, the early return
			// skips the startAllDownload call and the controller calls, and it also leaves the
			// last-message state unchanged.
			case DOWNLOAD_MESSAGE_STATUS_RESUME:
				if(lastDownloadInfo != null && downloadInfo != null && 
						lastMessage == msg.what && downloadInfo.mSongId == lastDownloadInfo.mSongId) {
					break;
				}
				LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_STATUS_RESUME");
				LogUtil.d("dltrace", "RESUME mRunningThread is " + mRunningThread);
				if(mRunningThread >= DownloadHelper.MAX_DOWNLOAD_THREADS) return;
				if (downloadInfo != null) {
					downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_QUEUED);
				}
				startAllDownload();
				if (mDownloadController != null) {
					mDownloadController.onDownloadProgressChanged(downloadInfo);
				}
				String path = downloadInfo.mSavePath + File.separator
				+ downloadInfo.mFileName + "."
				+ downloadInfo.mPostFix;
				if (DEBUG)
					LogUtil.d(TAG, "call onDownloadDataChanged : "
							+ downloadInfo.getDownloadStatus() + ", fullpath : "
							+ path);
				if (mDownloadController != null) {
					mDownloadController.onDownloadDataChanged((int)downloadInfo.mSongId,
							downloadInfo.mSavePath, path,
							downloadInfo.getDownloadStatus());
				}
				break;
			// Only reports to the controller; the entry's own fields are not changed here.
			case DOWNLOAD_MESSAGE_STATUS_RUNNING:
				// Unlike the other cases, a running report is also dropped when the status matches
				// the previous entry's status for the same song, even if the previous message code
				// was different.
				if(lastDownloadInfo != null && downloadInfo != null && 
						(lastMessage == msg.what ||  downloadInfo.getDownloadStatus() == lastDownloadInfo.getDownloadStatus())
						&& downloadInfo.mSongId == lastDownloadInfo.mSongId) {
					break;
				}
				if (DEBUG) LogUtil.d(TAG, "DOWNLOAD_MESSAGE_STATUS_RUNNING "
						+ " downloadInfo.mSongId : " + downloadInfo.mSongId );
				DownloadEntry entry = (DownloadEntry) msg.obj;
				if (mDownloadController != null) {
					String path1 = downloadInfo.mSavePath + File.separator
							+ downloadInfo.mFileName + "."
							+ downloadInfo.mPostFix;
					if (DEBUG)
						LogUtil.d(TAG, "call onDownloadDataChanged : "
								+ downloadInfo.getDownloadStatus() + ", fullpath : "
								+ path1);
					mDownloadController.onDownloadDataChanged((int)entry.mSongId,
							entry.mSavePath, path1, entry.getDownloadStatus());
				}
				break;
				
			}
			// Recorded after every case that reaches the end, including the cases with no repeat
			// check, so a different message in between lets the next repeat through.
			lastDownloadInfo = downloadInfo;
			lastMessage = msg.what;
		}
	};
	/**
	 * Set in the constructor and started once there; it runs a single trim and then ends.
	 */
	TrimDatabaseThread mTrimDatabaseThread;
	BuildListThread mBuildListThread = null;

	/**
	 * Runs trimDatabase off the constructing thread, once per manager instance.
	 */
	private class TrimDatabaseThread extends Thread {
		public void run() {
			trimDatabase();
		}
	}

}
