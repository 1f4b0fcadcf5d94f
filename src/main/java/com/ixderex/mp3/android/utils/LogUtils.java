/*
 * Builds query-string fragments for usage statistics and sends them as HTTP GET requests. One
 * shared instance, made by createInstance, holds the application context and device info.
 * getCommonUrl joins the parameters that every log carries, and callers append pairs from
 * getAction and the other getters, each of which returns a "key=value" string. A finished URL is
 * either sent at once by sendLog on a new SendLogThread, or encrypted into the log database by
 * writeUrltoDb and later sent and cleared by sendStartLog. In debug mode each send attempt and its
 * outcome are appended to text files on external storage.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogUtils {
	/**
	 * Static but assigned in the constructor, so it keeps the context from the first
	 * createInstance call; SendLogThread, writeUrltoDb and the network and first-launch checks all
	 * read it.
	 */
	private static Context context;
	private static LogUtils instance;

	private DeviceInfo deviceInfo;
	/**
	 * Row count seen by the latest writeUrltoDb call; stays -1 until that method has run once.
	 */
	private int logCount = -1;

	public static final String TAG_ACTION = "action";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_SHARE = "share";
	public static final int ACTION_START_TYPE = 0;
	public static final int ACTION_PLAY_TYPE = 1;
	public static final int ACTION_DOWNLOAD_TYPE = 2;
	public static final int ACTION_LYRIC_TYPE = 3;
	public static final int ACTION_IMAGE_TYPE = 4;
	public static final int ACTION_ADD_FAV_TYPE = 5;
	public static final int ACTION_CANCEL_FAV_TYPE = 6;
	public static final int ACTION_SETTINGS_TYPE = 7;
	public static final int ACTION_SEARCH_TYPE = 8;
	public static final int ACTION_SHARE_TYPE = 9;
	public static final int ACTION_INSTALL_TYPE = 10;

	public static final String KEY_VALUE_SEP = "=";
	public static final String PARAM_SEP = "&";

	//公共参数
	public static final String TAG_PID = "pid";
	/**
	 * Fixed product id, reported by getPid as "pid=121".
	 */
	private int pid = 121;
	public static final String TAG_UID = "uid";
	private String deviceUid = "";
	public static final String TAG_PRODUCT = "type";
	public static final String TAG_DEVICE = "mod";
	public static final String TAG_DEVICE_MODEL = "dm";
	private String deviceModel = "";
	public static final String TAG_SYSTEM_VERSION = "sv";
	public static final String TAG_MODEL_TYPE = "mt";
	public static final String TAG_CARRIER = "carrier";
	public static final String TAG_MARKET_CHANNEL = "mc";
	public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";

	//启动参数
	public static final String TAG_SUCCESS = "s";

	public static final String TAG_CONNECT_TIME = "ct";
	/**
	 * Upper bound in milliseconds that getConnectTime clamps to.
	 */
	public static final long MAX_CONNECT_TIME = 30000;

	public static final String TAG_FIRST_LAUNCHER = "fl";
	//	客户端是否第一次启动，1标识是
	public int mFirstLauncher = -1;

	// play start 
	public static final String TAG_LAUNCHER_TIME = "lt";
	private long launchTime = -1;

	// ui 
	public static final String TAG_RUNNING_DURATION = "rd";
	private long runningDuration = 0;

	//	play 
	public static final String TAG_SONG_UID = "suid";
	//	歌曲id
	public static final String TAG_SONG_VERSION = "svs";
	//	歌曲的版本id
	private String songUid = "";
	public static final String TAG_SINGER = "singer";
	//	歌手名字
	private String singer = "";
	public static final String TAG_TRACK_TITLE = "title";
	//	歌曲名
	private String trackTitle = "";
	public static final String TAG_ALBUM = "album";
	//	专辑名
	private String album = "";
	public static final String TAG_SONG_FROM = "from";
	public static final String TAG_SONG_FROM2 = "from2";
	private String songFrom = "";

	//	当前播放歌曲文件的总时间
	public static final String TAG_TOTAL_TIME = "tt";
	//	播放开始时间
	public static final String TAG_BEGIN_TIME = "st";
	public static final String TAG_PLAYED_TIME = "pt";
	public static final long MAX_PLAY_TIME = 1200000;

	public static final String TAG_SONG_IN_LIST = "list";
	private String songInList = "";

	// ui
	public static final String TAG_NETWORK_STATE = "ns";
	//	0:未联网；1：运营商；2：wifi

	public static synchronized LogUtils createInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (instance == null) {
			instance = new LogUtils(context);
		}
		return instance;
	}

	private LogUtils(Context context) {
		this.context = context;
		deviceInfo = new DeviceInfo(context);
	}

	public void sendStartLog(Context context) {
		if (context == null)
			return;
		Cursor cursor = LogDb.queryAllLog(context);
		if (cursor == null) {
			return;
		}
		LogUtil.d("LogUtils", "+++send start log , count is >>>" + cursor.getCount());
		// Each stored row is decrypted from column 1 with the same key writeUrltoDb encrypts with,
		// and sent with the label "start" whatever its stored action column holds.
		while (cursor.moveToNext()) {
			String url = AESCipher.decodeString("CIPHER_KEY_PLACEHOLDER", cursor.getString(1));
			new SendLogThread(url, "start").start();
		}
		cursor.close();
		// The table is cleared as soon as the threads are started, without waiting for their
		// results, so a row whose send fails is not kept for another try.
		LogDb.clearLog(context);
	}

	/**
	 * Returns true when the request completes with any status code, including error codes. An
	 * empty URL also counts as success. It returns false only when execute or reading the reply
	 * throws.
	 */
	public static boolean sendUrl(DefaultHttpClient httpClient, String url) {
		if (StringUtils.isEmpty(url)) {
			return true;
		}

		// Only spaces are escaped here; every other character of the URL reaches the request
		// unchanged.
		HttpGet request = new HttpGet(url.replace(" ", "%20"));

		try {
			HttpResponse response;
			response = httpClient.execute(request);
			int statuscode = response.getStatusLine().getStatusCode();
			LogUtil.d("LogUtils", "+++sendUrl,statuscode:" + statuscode + ",url:" + url);
			if (response.getEntity() != null) {
				// Reading the body to its end lets the client release the connection.
				response.getEntity().consumeContent();
			}
		} catch (IllegalArgumentException e) {

			LogUtil.d("LogUtils", "+++Arg exception trying to execute request for  : " + e);
			// Aborting releases the connection held by the failed request.
			request.abort();
			return false;
		} catch (IOException e) {
			LogUtil.d("LogUtils", "IOException trying to execute request for " + e);
			request.abort();
			return false;
		} catch (Exception e) {
			LogUtil.d("LogUtils", "Exception trying to execute request for " + e);
			request.abort();
			return false;
		}
		return true;

	}

	public void sendLog(String url, String action) {
		// Returns at once; the outcome shows only in the debug files that SendLogThread writes.
		new SendLogThread(url, action).start();
	}

	/**
	 * An empty URL returns true without storing anything. Once the table holds 20 logs it returns
	 * false and stores nothing. The stored "action" column holds the whole pair, for example
	 * "action=play", not the bare name.
	 */
	public boolean writeUrltoDb(int action, String url) {
		if (StringUtils.isEmpty(url)) {
			return true;
		} else {
			if (StringUtils.isEmpty(getAction(action))) {
				return true;
			}
		}

		LogUtil.d("LogUtils", "+++writeUrltoDb..");

		// The count covers every row, so the backlog is capped at 20 and newer logs are dropped
		// rather than replacing older ones.
		Cursor cursor = LogDb.queryAllLog(context);
		logCount = cursor.getCount();
		cursor.close();
		if (logCount >= 20) {
			return false;
		} else {
			ContentValues values = new ContentValues();
			// Stored encrypted; sendStartLog decrypts with the same key before sending.
			values.put(LogDbHelper.LOG_COLUMN_DATA, AESCipher.encodeString("CIPHER_KEY_PLACEHOLDER", url));
			values.put(LogDbHelper.LOG_COLUMN_ACTION, getAction(action));
			LogDb.insertLog(context, values);
		}
		return true;
	}

	/**
	 * Maps a type constant to its short name and wraps it as a pair, e.g. ACTION_DOWNLOAD_TYPE
	 * gives "action=dl". An unknown type leaves the name empty, so the result is "action=" and is
	 * never an empty string.
	 */
	public String getAction(int action_type) {
		String action = "";
		if (action_type == ACTION_START_TYPE) {
			action = "start";
		} else if (action_type == ACTION_PLAY_TYPE) {
			action = "play";
		} else if (action_type == ACTION_DOWNLOAD_TYPE) {
			action = "dl";
		} else if (action_type == ACTION_LYRIC_TYPE) {
			action = "lrc";
		} else if (action_type == ACTION_IMAGE_TYPE) {
			action = "img";
		} else if (action_type == ACTION_ADD_FAV_TYPE) {
			action = "af";
		} else if (action_type == ACTION_CANCEL_FAV_TYPE) {
			action = "cf";

		} else if (ACTION_SETTINGS_TYPE == action_type) {
			action = "setting";

		} else if (ACTION_SEARCH_TYPE == action_type) {
			action = ACTION_SEARCH;

		} else if (ACTION_SHARE_TYPE == action_type) {
			action = ACTION_SHARE;
		}
		else if (ACTION_INSTALL_TYPE == action_type) {
			action = "install";
		}
		return getKeyAndValue(TAG_ACTION, action);
	}

	public String getCommonUrl() {
		StringBuilder sb = new StringBuilder();
		// Produces eight parameters in a fixed order, e.g.
		// "?pid=121&type=7&mc=K&mcs=E&mod=android&uid=[IMEI]X&dm=M&ns=2", where getProduct
		// supplies type, mc and mcs together.
		sb.append("http://stats.example/v.gif").append("?");
		sb.append(getPid()).append(PARAM_SEP);
		sb.append(getProduct()).append(PARAM_SEP);
		sb.append(getDevice()).append(PARAM_SEP);
		sb.append(getDeviceUID()).append(PARAM_SEP);
		sb.append(getDeviceModel()).append(PARAM_SEP);
		sb.append(getNetworkState());
		return sb.toString();
	}

	public String getDeviceUID() {
		// Built once and cached. A GSM phone with id "X" gives "uid=[IMEI]X", CDMA gives
		// "[MEID]X", and any other phone type gives the bare id. An empty result is rebuilt on the
		// next call.
		if (StringUtils.isEmpty(deviceUid)) {
			String phoneType = deviceInfo.getPhoneType();
			String deviceId = deviceInfo.getDeviceId();
			StringBuilder sb = new StringBuilder();
			if (phoneType.equalsIgnoreCase("GSM")) {
				sb.append("[").append("IMEI").append("]");
			} else if (phoneType.equalsIgnoreCase("CDMA")) {
				sb.append("[").append("MEID").append("]");
			}
			sb.append(deviceId);
			deviceUid = sb.toString();
		}
		return getKeyAndValue(TAG_UID, deviceUid);
	}

	public String getPid() {
		return getKeyAndValue(TAG_PID, pid);
	}

	private String getMarketChannelEncoded() {
		// Sends the app key encrypted, next to the plain copy that getMarketChannel reports.
		return getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE, AESCipher.encodeString("CIPHER_KEY_PLACEHOLDER", OAuthHelper.getAppKey(context)));
	}

	public String getProduct() {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_PRODUCT).append(KEY_VALUE_SEP);
		sb.append("7").append(PARAM_SEP);
		sb.append(getMarketChannel()).append(PARAM_SEP);
		sb.append(getMarketChannelEncoded());
		return sb.toString();
	}

	public String getDevice() {
		return getKeyAndValue(TAG_DEVICE, "android");
	}

	public String getDeviceModel() {
		// Looked up once and cached; looked up again on each call while it is still empty.
		if (deviceModel == null || deviceModel.length() == 0) {
			deviceModel = DeviceInfo.getPhoneVersion();
		}
		return getKeyAndValue(TAG_DEVICE_MODEL, deviceModel);
	}

	public String getSystemVersion() {
		return getKeyAndValue(TAG_SYSTEM_VERSION, DeviceInfo.getSdkVersion());
	}

	public String getCarrier() {
		// Always yields the bare key "carrier=".
		return getKeyAndValue(TAG_CARRIER, "");
	}
	
	public String getMarketChannel() {
		return getKeyAndValue(TAG_MARKET_CHANNEL, OAuthHelper.getAppKey(context));
	}

	/**
	 * Reports fl=1 only while the marker file is missing, and creates it at that point. Every
	 * later call, even in the same session, reports fl=0. isFirstLaunch only checks and never
	 * creates the file.
	 */
	public String getFirstLauncher() {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_FIRST_LAUNCHER).append(KEY_VALUE_SEP);
		if (isFirstLaunch()) {
			sb.append("1");
			try {
				// If creating the marker fails, the file stays missing, so the next call reports
				// fl=1 again.
				String fullPath = context.getFilesDir() + "first_launch";
				File file = new File(fullPath);
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			sb.append("0");
		}
		return sb.toString();
	}

	// 是否第一次启动
	public boolean isFirstLaunch() {
		// Whether the marker file exists is the only state; nothing is kept in memory.
		String fullPath = context.getFilesDir() + "first_launch";
		File file = new File(fullPath);
		if (file.exists()) {
			return false;
		}
		return true;
	}

	// 设置已经启动过了
	public void setFirstLaunch() {
		String fullPath = context.getFilesDir() + "first_launch";
		File file = new File(fullPath);
		// Does nothing once the marker exists, so calling it again is harmless.
		if (file.exists()) {
			return;
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getSongUid(String suid) {
		if (StringUtils.isEmpty(suid)) {
			return getKeyAndValue(TAG_SONG_UID, "");
		}
		// Passed through without URL encoding, unlike singer, title and album.
		return getKeyAndValue(TAG_SONG_UID, suid);
	}

	public String getSongVersion(String svs) {
		if (StringUtils.isEmpty(svs)) {
			return getKeyAndValue(TAG_SONG_VERSION, "");
		}
		return getKeyAndValue(TAG_SONG_VERSION, svs);
	}

	public String getSinger(String singer) {
		if (StringUtils.isEmpty(singer)) {
			return getKeyAndValue(TAG_SINGER, "");
		}
		// URL-encoded so that "&" or "=" in a name cannot split or end the parameter.
		return getKeyAndValue(TAG_SINGER, StringUtils.urlEncode(singer));
	}

	public String getTrackTitle(String trackTitle) {
		if (StringUtils.isEmpty(trackTitle)) {
			return getKeyAndValue(TAG_TRACK_TITLE, "");
		}
		return getKeyAndValue(TAG_TRACK_TITLE, StringUtils.urlEncode(trackTitle));
	}

	public String getAlbum(String album) {
		if (StringUtils.isEmpty(album)) {
			return getKeyAndValue(TAG_ALBUM, "");
		}
		return getKeyAndValue(TAG_ALBUM, StringUtils.urlEncode(album));
	}

	public String getDuration(long playedTime) {
		// Uses the long overload, so a negative time gives "pt=" with no value.
		return getKeyAndValue(TAG_PLAYED_TIME, playedTime);
	}

	/**
	 * The from argument is ignored. The result is always "from=SDK".
	 */
	public String getFrom(String from) {
		return getKeyAndValue(TAG_SONG_FROM, "SDK");
	}

	public String getFrom2(String from2) {
		return getKeyAndValue(TAG_SONG_FROM2, "SDK");
	}

	public String getSuccess(boolean success) {
		return getKeyAndValue(TAG_SUCCESS, success);
	}

	public String getBeginTime(long beginTime) {
		return getKeyAndValue(TAG_BEGIN_TIME, beginTime);
	}

	public String getConnectTime(long connectTime) {
		// Clamped to 0..30000 ms: -5 gives "ct=0", 45000 gives "ct=30000", 1200 stays "ct=1200".
		if (connectTime < 0) {
			connectTime = 0;
		} else if (connectTime > MAX_CONNECT_TIME) {
			connectTime = MAX_CONNECT_TIME;
		}
		return getKeyAndValue(TAG_CONNECT_TIME, connectTime);
	}

	public String getPlayTime(long playedTime) {
		// Unlike getDuration, this goes through the String overload, so -1 gives "pt=-1" rather
		// than "pt=".
		return getKeyAndValue(TAG_PLAYED_TIME, String.valueOf(playedTime));
	}

	public String getTotalTime(long totalTime) {
		return getKeyAndValue(TAG_TOTAL_TIME, totalTime);
	}

	public String getSongInList() {
		return getKeyAndValue(TAG_SONG_IN_LIST, songInList);
	}

	public String getSongFrom(String from) {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_SONG_FROM).append(KEY_VALUE_SEP);
		// Unlike getFrom, which always reports SDK, this reports the caller's value unencoded and
		// uses SDK only when it is empty.
		if (StringUtils.isEmpty(from)) {
			sb.append("SDK");
		} else {
			sb.append(from);
		}
		return sb.toString();
	}

	/**
	 * 布尔值转为url参数
	 */
	public String getKeyAndValue(String key, boolean value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(KEY_VALUE_SEP);
		if (value) {
			// true becomes "key=1" and false "key=0", e.g. getSuccess(true) gives "s=1".
			sb.append(1);
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * 数字转为url参数，负数时只保留键
	 */
	public String getKeyAndValue(String key, long value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(KEY_VALUE_SEP);
		// A negative value leaves the key with nothing after it: getTotalTime(-1) gives "tt=",
		// while 0 gives "tt=0".
		if (value >= 0) {
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 *  字符串转为url
	 */
	public String getKeyAndValue(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(KEY_VALUE_SEP);
		// An empty value yields only the key and separator, e.g. "album=".
		if (StringUtils.isEmpty(value)) {
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * 网络状态
	 */
	public String getNetworkState() {
		// 0:未联网；1：运营商；2：wifi 
		int networkState = 0;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// Compares the type name: "wifi" gives ns=2 and "mobile" ns=1; any other type, or no
			// active network, stays ns=0.
			if ("wifi".equalsIgnoreCase(info.getTypeName())) {
				networkState = 2;
			} else if ("mobile".equalsIgnoreCase(info.getTypeName())) {
				networkState = 1;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_NETWORK_STATE).append(KEY_VALUE_SEP);
		sb.append(networkState);
		return sb.toString();
	}

	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			LogUtil.d("LogUtils", "+++couldn't get connectivity manager");
		} else {
			final NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// A single network in the CONNECTED state is enough for true; a missing manager or
				// an empty list gives false.
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						LogUtil.d("LogUtils", "+++network is available");
						return true;
					}
			}
		}
		return false;
	}

	/**
	 * Every exception in run is swallowed, so a failed send ends the thread silently. Each thread
	 * sends on a client of its own, as one client serves one request at a time.
	 */
	class SendLogThread extends Thread {
		private String url;
		private String action;

		public SendLogThread(String url, String action) {
			this.url = url;
			this.action = action;
		}

		@Override
		public void run() {
			// An empty URL ends the thread at once, without a client or a debug record.
			if (!StringUtils.isEmpty(url)) {
				try {
					DefaultHttpClient httpClient = AbstractHttpApi.createHttpClientSimple(context);

					// The start record is written before the request, so a send that never returns
					// still leaves a trace in debug mode.
					writeToSdcard("/acme/music/log_start.txt", url, action);
					if (LogUtils.sendUrl(httpClient, url)) {
						writeToSdcard("/acme/music/log_end.txt", "success: " + url, action);
					} else {
						writeToSdcard("/acme/music/log_end.txt", "fail: " + url, action);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	// 调试模式下把日志追加写到sd卡文件
	private static void writeToSdcard(String path, String content, String action) {
		// Outside debug mode nothing is written to storage.
		if (!LogUtil.isDebugMode()) {
			return;
		}
		LogUtil.d("LogUtils", "writeToSdcard: action "+action+" url:>>" + content);
		// The path argument is taken relative to the external storage root; the parent directories
		// are created next when needed.
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
		File saveFile = new File(path);
		com.baidu.utils.FileUtils.checkDir(saveFile.getParent());
		FileOutputStream fos = null;
		try {
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			String new_line = "\n";
			// Opened in append mode, so each call adds two lines (timestamp with action, then
			// content) after the earlier entries.
			fos = new FileOutputStream(saveFile, true);
			if (fos != null) {
				// "kk" is the hour of day from 1 to 24.
				String now = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
				fos.write(now.getBytes());
				fos.write(("  " + action).getBytes());
				fos.write(new_line.getBytes());
				fos.write(content.getBytes());
				fos.write(new_line.getBytes());
			} else {
				LogUtil.d("LogUtils", "+++null###########################");
			}
		} catch (IOException e) {
			LogUtil.d("LogUtils", "writeToSdcard,IOException");
		} catch (NumberFormatException e) {
			LogUtil.d("LogUtils", "writeToSdcard,NumberFormatException");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}
}
