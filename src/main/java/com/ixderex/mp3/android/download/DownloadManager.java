package com.ixderex.mp3.android.download;

import android.content.Context;

/**
 * Entry point for adding, pausing, resuming and deleting song downloads.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	private DownloadController mDownloadController;

	private static DownloadManager sManager;

	// status codes that indicate what the download manager is doing
	public static final int STATUS_RUNNING = 192; // status code that
													// indicating a download
													// being performed

	public static final int STATUS_RUNNING_PAUSED = 193; // status code for
															// paused download

	public static final int STATUS_SUCCESS = 200; // status code for a
													// successful download

	public static final int STATUS_ALREADY_EXIST = 201; // status code for
														// an already existing
														// file

	public static final int STATUS_BAD_REQUEST = 400; // status code for an
														// invalid request

	public static final int STATUS_NETWORK_NOT_AVAILABLE = 402; // status code
																// for network
																// not
																// available
																// when making
																// an http
																// request

	public static final int STATUS_LENGTH_REQUIRED = 411; // status code for a
															// download could
															// not be made
															// because of an
															// unknown length of
															// the response.

	public static final int STATUS_PRECONDITION_FAILED = 412; // status code for
																// a download
																// could not have
																// a weak Etag
																// value

	public static final int STATUS_CANCELED = 490; // status code specifying
													// that the user canceled
													// a download

	public static final int STATUS_UNKNOWN_ERROR = 491; // status code for a
														// download that
														// couldnt be completed
														// because of an
														// unspecified error

	public static final int STATUS_FILE_ERROR = 492; // status code for a
														// download error that's
														// file-related such as
														// disk I/O error or
														// failure to rename.

	public static final int STATUS_UNHANDLED_REDIRECT = 493; // status code for
																// a request
																// that failed
																// because of a
																// redirect not
																// being
																// handled.

	public static final int STATUS_UNHANDLED_HTTP_CODE = 494; // status code for
																// a request
																// that failed
																// because of an
																// http code
																// other than 200
																// that wasnt
																// handled.

	public static final int STATUS_HTTP_DATA_ERROR = 495; // status code for a
															// request that
															// failed because of
															// an error
															// receiving of
															// transferring
															// http data.

	public static final int STATUS_TOO_MANY_REDIRECTS = 497; // status code for
																// when the app
																// received too
																// many
																// redirects in a
																// request.

	public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498; // status
																	// code
																	// for a
																	// download
																	// error
																	// that's
																	// specified
																	// the
																	// devices
																	// don't have
																	// enough
																	// storage
																	// space.

	public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499; // status code
																	// for a
																	// download
																	// error
																	// in which
																	// the
																	// devices
																	// doesn't
																	// have a
																	// external
																	// storage
																	// (such as
																	// an SD
																	// card).

	public static final int STATUS_URL_NOT_FOUND = 500;

	/**
	 * 600 and 601 lie outside every DownloadHelper range, so they are neither errors nor
	 * completed.
	 */
	public static final int STATUS_SONG_ID_ERR = 600;

	public static final int STATUS_SONG_COPY_ERR = 601;

	/**
	 * The thread manager is set once per instance, right after the controller is obtained.
	 */
	protected DownloadManager(Context context) {
		mDownloadController = DownloadController.getInstance(context);
		// Initialize thread manager
		mDownloadController.setThreadManager();

	}
	

	public void addDownload(int songId) {
		// Insert this url to download list
		mDownloadController.insertToDownloadList(songId);
	}

	// support of max downloading size
	public void setMaxDownloadingSize(int maxSize) {
		// This is the only method here that checks the controller; the others call it directly.
		if (null == mDownloadController) {
			return;
		}
		mDownloadController.setMaxDownloadingSize(maxSize);
	}

	public void deleteDownload(int songId) {
		mDownloadController.deleteDownload(songId);
	}

	public void pauseDownload(int songId) {
		mDownloadController.pauseDownload(songId);
	}

	public void resumeDownload(int songId) {
		mDownloadController.resumeDownload(songId);
	}

	/**
	 * Changes only DownloadHelper's path string. DOWNLOAD_DIRECTORY keeps the path from class
	 * load.
	 */
	public void setSavePath(String path) {
		DownloadHelper.setDirPath(path);
	}
	
	/**Add a listener for download status and progress changes*/
	public void addDownloadListener(DownloadProgressListener listener) {
		mDownloadController.addListener(listener);
	}
	/**Remove a listener for download status and progress changes*/
	public void deleteDownloadListener(DownloadProgressListener listener) {
		mDownloadController.removeListener(listener);
	}
	/**
	 * Listener notified about download status and progress changes
	 */
	public interface DownloadProgressListener {

		void onDownloadProgressChanged(DownloadEntry info);

		/**
		 * Passes the new status code along with file and save names and the entry id.
		 */
		void onDownloadStatusChanged(int status, String fileName, String saveName,
				int id);
	}

	/**
	 * Created on the first call. Later calls ignore their context and return the same instance.
	 */
	public static DownloadManager getInstance(Context context) {
		if (null == sManager) {
			// first time to call getInstance()
			sManager = new DownloadManager(context);
		}
		return sManager;
	}
}
