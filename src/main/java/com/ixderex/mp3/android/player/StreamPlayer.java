/*
 * Plays an online song while it downloads: a pool job looks up the song's details and URL, a
 * download task writes the file into the cache directory, and a MediaPlayer is prepared over that
 * partial file once enough bytes have arrived. Download callbacks drive playback: they report
 * buffer percentage, trigger the first prepare after the preload threshold, and re-prepare after a
 * stall. When MediaPlayer reaches the end of the downloaded data before the download is done, the
 * player enters a blocked state, records the position, and seeks back to it after the next
 * prepare. Download callbacks, MediaPlayer callbacks and public calls all read and write the same
 * fields (sizes, bit rate, state). A connectivity receiver restarts a suspended download or
 * retries a failed URL lookup, and release() unregisters it.
 */
package com.ixderex.mp3.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;
import com.ixderex.mp3.android.onlinedata.InstantThreadPool;
import com.ixderex.mp3.android.onlinedata.Job;
import com.ixderex.mp3.android.onlinedata.OnlineSongDetailsDataManager;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.FileUtils;
import com.ixderex.mp3.android.utils.MediaScanner;
import com.ixderex.mp3.android.utils.MusicUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class StreamPlayer implements MediaScanner.MediaScannerListener {
	private static final String TAG = "StreamPlayer";
	/**
	 * Every temporary download file ends with this suffix, and the constructor deletes all files
	 * with it from the cache directory.
	 */
	private static final String CACHE_SUFFIX = ".player_cache";
	
	// 空间大小
	private static final int KB = 1024;
	
	// 文件预加载大小
	private static final int MINI_MP3_PRELOAD_SIZE = 300 * KB;
	/**
	 * Buffer sizes are the bytes that must arrive after a stall before the player is re-prepared.
	 * Preload sizes gate the first prepare. The HD pair is larger in both cases.
	 */
	private static final int MINI_MP3_BUFFER_SIZE = 200 * KB;
	private static final int MINI_HD_MP3_PRELOAD_SIZE = 500 * KB;
	private static final int MINI_HD_MP3_BUFFER_SIZE = 300 * KB;
	
	// 用户操作
	private static final int USER_ACTION_NONE = 0;
	/**
	 * The last user command. seek() restarts playback only when it is PLAY, and resumeDownload()
	 * retries a failed URL only when it is not NONE.
	 */
	private static final int USER_ACTION_PLAY = 1;
	private static final int USER_ACTION_PAUSE = 2;
	private static final int USER_ACTION_STOP = 3;
	
	// 播放器状态
	private static final int PLAYER_STATE_NONE = 0;
	/**
	 * BLOCKED makes isPlaying() report true and makes the next prepare seek back. COMPLETE makes
	 * isPlaying() report false.
	 */
	private static final int PLAYER_STATE_PLAY = 1;
	private static final int PLAYER_STATE_PAUSE = 2;
	private static final int PLAYER_STATE_STOP = 3;
	private static final int PLAYER_STATE_BLOCKED = 4;
	private static final int PLAYER_STATE_COMPLETE = 5;
	private static final int PLAYER_STATE_URL_FAIL = 6; // 获取url失败
	
	// 错误
	public static final int ERROR_SAVE_FAIL = -1;
	public static final int ERROR_NO_URL = -100;
	public static final int ERROR_INTERNAL = -101;
	public static final int ERROR_DOWNLOAD = -102;
	
	private Context mContext;
	private int mAudioStreamType;
	
	private MediaPlayer mMediaPlayer;

	// 控制变量
	private int mUserAction = USER_ACTION_NONE; // 用户操作
	private boolean mDisturbedByNetwork = false; // 用户操作是否被网络异常干扰过
	private int mPlayerState = PLAYER_STATE_NONE; // 播放器状态

	// 当前任务实例
	private MusicDownloadTask mAliveTask;
	
	// 长度
	private long mFileSize = -1;
	// 下载的长度
	private long mDownloadSize = -1;
	// 前一次下载长度
	private long mPreviousDownloadSize = -1;
	// 歌曲总时间
	private int mDuration;
	// 当前播放时间
	private int mCurrentPosition;
	// 阻塞位置
	private int mBlockPosition;
	// 码率
	private double mBitRate = -1;

	/**
	 * Id returned by beginPlayAction for the current download and passed to every log call. It is
	 * -1 until the first download starts.
	 */
	private long mPlayLogId = -1;
	
	/**
	 * mIsPrepared is set only after MediaPlayer.prepare() succeeds, and most public methods return
	 * early while it is false.
	 */
	private boolean mIsPrepared;
	/**
	 * Set when a download starts and cleared after the first prepare, so the preload threshold
	 * triggers only one prepare per download.
	 */
	private boolean mIsStarted;
	
	// 本地下载文件路径
	private String mFileName;
	
	// 是否自动保存
	private boolean mAutoSave;
	
	// 自动保存路径
	private String mSavePath;
	
	// 播放器播放监听
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	private OnBlockListener mOnBlockListener;
	
	// 作为参数使用
	private boolean mIsHD;
	private long mMusicId;
	/**
	 * Timestamp of the latest play() call. Each job keeps its own copy and starts a download only
	 * if it still matches.
	 */
	private long mLastAddTime;

	private StreamPlayerLog mLogController;

	private OnlineSongDetailsDataManager mOnlineSongDetailsDataManager; 
	
	// 网络监听
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any broadcast marks the flag, but only a connectivity change calls resumeDownload(),
			// which restarts the task only when the network is connected.
			mDisturbedByNetwork = true;
			if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				resumeDownload();
			}

		}
	};

	public StreamPlayer(Context context) {
		this(context, android.media.AudioManager.STREAM_MUSIC);
	}
	
	public StreamPlayer(Context context, int audioStreamType) {
		this.mContext = context;
		this.mAudioStreamType = audioStreamType;
		this.mLogController = StreamPlayerLog.createInstance(mContext);
		mOnlineSongDetailsDataManager = new OnlineSongDetailsDataManager(mContext);
		// Deletes cache files left by earlier downloads before any new one is written.
		clearCache();
		registerNetworkListener();
	}
	
	private void clearCache() {
		String dir = mContext.getCacheDir().getAbsolutePath();
		FileUtils.clearFiles(dir, CACHE_SUFFIX);
	}
	
	private void registerNetworkListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application context. release() unregisters through the same context,
		// so both calls refer to the same registration.
		Context context = mContext.getApplicationContext();
		context.registerReceiver(mNetworkListener, new IntentFilter(
				filter));
	}
	
	/**
	 * Bound to one song. startDownloadMusic and reset detach it from a superseded task, so that
	 * task's callbacks no longer reach this player.
	 */
	class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {

		private SongDetail mMusic;
		
		public DownloadTaskListener(SongDetail music) {
			mMusic = music;
		}
		@Override
		public void taskStarted(MusicDownloadTask task) {
			LogUtil.d(TAG, "+++taskstarted");
			mLogController.endPlayConnect(mPlayLogId, true);
		}

		@Override
		public void taskProgress(MusicDownloadTask task, long loaded, long total) {
			if (total >= 0) {
				mFileSize = total;
			}
			mDownloadSize = loaded;
			// Percentage of the file received, for example 1,500,000 of 3,000,000 bytes gives 50.
			notifyBufferUpdate((int) (mDownloadSize * 100f / mFileSize));
			
			int preloadSize = mIsHD ? MINI_HD_MP3_PRELOAD_SIZE : MINI_MP3_PRELOAD_SIZE;
			// First prepare, for example once a non-HD download reaches 300 × 1024 = 307,200
			// bytes.
			if (loaded >= preloadSize && mIsStarted) {
				LogUtil.d(TAG, "start player!!!!");
				preparePlayer();
				// mFileSize/mDuration得到码率
				if (mDuration > 0) {
					// Bytes per millisecond, since getDuration() is in ms. For example, 4,800,000
					// bytes over 240,000 ms gives 20. seek() uses this to estimate how far the
					// downloaded data reaches.
					mBitRate = (double) total / mDuration;
				}
				mIsStarted = false;
			}
			
			int bufferSize = mIsHD ? MINI_HD_MP3_BUFFER_SIZE : MINI_MP3_BUFFER_SIZE;
			// Recovery from a block re-prepares once more than 200 KB (300 KB for HD) has arrived
			// since the block, or the rest of the file has. A value of -1 in mPreviousDownloadSize
			// means no block baseline was recorded.
			if (mPlayerState == PLAYER_STATE_BLOCKED
					&& mPreviousDownloadSize != -1
					&& (mDownloadSize - mPreviousDownloadSize > bufferSize || mDownloadSize == mFileSize)) {
				// The state is still BLOCKED here, so preparePlayer() seeks back to mBlockPosition
				// after preparing.
				preparePlayer();
			}
		}

		@Override
		public void taskCompleted(MusicDownloadTask task, Object result) {
			// The copy is made only when auto-save is on and a path is set. The song's details
			// supply the file name.
			if (mAutoSave && !TextUtils.isEmpty(mSavePath)) {
				saveMusicFile(mMusic);
			}
			LogUtil.d(TAG, "+++taskCompleted!!!!");
			if (mBufferingUpdateListener != null) {
				mBufferingUpdateListener.onBufferingEnd();
			}
		}

		@Override
		public void taskFailed(MusicDownloadTask task, Throwable error) {
			LogUtil.e(TAG, "+++taskFailed");
			error.printStackTrace();
			// The failure is only reported here. resumeDownload() can still restart the same task
			// later if it is neither cancelled nor finished.
			notifyError(ERROR_DOWNLOAD);
		}

		@Override
		public void taskCancelled(MusicDownloadTask task, Object result) {
			LogUtil.e(TAG, "+++taskCancelled");
		}
		
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(int progress);
		void onBufferingEnd();
	}

	public interface OnBlockListener {
		void onBlocked();
	}

	// 播放到已下载数据末尾时，若文件未下载完则进入阻塞状态
	MediaPlayer.OnCompletionListener mMediaCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Downloaded and total sizes are equal only when the whole file has arrived, so
			// reaching the end means the song is really over.
			if (mDownloadSize == mFileSize) {
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion();
				}
				mPlayerState = PLAYER_STATE_COMPLETE;
			} else {
				mPlayerState = PLAYER_STATE_BLOCKED;
				if (mOnBlockListener != null) {
					mOnBlockListener.onBlocked();
				}
				try {
					// If the player refuses, the last position cached by position() or seek() is
					// used as the block position.
					mCurrentPosition = mediaPlayer.getCurrentPosition();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mBlockPosition = mCurrentPosition;
				// Without a bit rate, seek() cannot place the resume point. The baseline is not
				// set, so taskProgress does not re-prepare while mPreviousDownloadSize is still
				// -1.
				if (mBitRate <= 0) {
					notifyError(ERROR_INTERNAL);
					return;
				}
				// Baseline for taskProgress, which re-prepares once enough new bytes have arrived
				// beyond this size.
				mPreviousDownloadSize = mDownloadSize;
			}
		}
	};

	MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// If this returns false, including when no listener is set, MediaPlayer calls its
			// completion listener next, which may mark the player blocked.
			return notifyError(what);
		}
	};

	/**
	 * 处理文件保存事件，现在这个文件是mFileName，它可能是一个成功或者不成功下载的结果。
	 * 保存的文件名由歌手、专辑、歌名生成
	 */
	private void saveMusicFile(SongDetail music) {
		if (music == null) {
			return;
		}
		// Adds a trailing separator so the generated file name is appended as a child of the
		// folder.
		mSavePath = mSavePath.endsWith(File.separator)?mSavePath:mSavePath + File.separator;
		String saveName = mSavePath + MusicUtils.generateFileName(music.mAuthor, music.mAlbumTitle, music.mTitle, ".mp3");
		try {
			File srcFile = new File(mFileName);
			File destFile = new File(saveName);
			File dir = new File(mSavePath); 
			// Free space is checked only for paths on the SD card, against the size of the cached
			// file.
			if (FileUtils.checkPathInSDcard(mSavePath)) {
				if (!FileUtils.checkSDCardHasEnoughSpace(srcFile.length())) {
					if (mOnSavedListener != null) {
						mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE, null);
					}
					LogUtil.e(TAG, "+++saveMusicFile,rename failed, space not enough: " + saveName);
					return;
				}
			}
			// An existing file with the same name is deleted first, so the new copy replaces it.
			if (destFile.exists()) {
				destFile.delete();
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (srcFile.exists()) {
				LogUtil.e(TAG, "+++saveMusicFile,rename: " + saveName);
				// Copies rather than moves, leaving the cache file in place.
				FileUtils.copyfile(srcFile, destFile);
			}
			// Hands the saved file to the media scanner. This class is its listener, but
			// onScanCompleted does nothing.
			scannerMedia(saveName, "media/*");
			if (mOnSavedListener != null) {
				mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_SUCCESS, saveName);
			}
		} catch (Exception e) {
			if (mOnSavedListener != null) {
				mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_FAIL, null);
			}
			// Any exception during saving reports FAIL to the save listener and ERROR_SAVE_FAIL to
			// the error listener.
			notifyError(ERROR_SAVE_FAIL);
		}
	}

	/**
	 * 播放歌曲
	 * 
	 * @param musicId
	 */
	public void play(long musicId) {
		play(musicId, false);
	}
	
	/**
	 * 播放歌曲
	 * 
	 * @param musicId
	 */
	public void play(long musicId, boolean isHD) {
		// Cancels the running download, resets the MediaPlayer and clears counters before the new
		// song is requested.
		reset();
		mMusicId = musicId;
		mIsHD = isHD;
		mLastAddTime = System.currentTimeMillis();
		final long time = mLastAddTime;
		Job job = new Job() {
			
			private long mTime = time;
			@Override
			public void run() {
				// Fetches the song details on the pool thread, so the lookup does not run on the
				// caller's thread.
				SongDetail music = getMusic(musicId, isHD);
				LogUtil.d("Job","music : " + music);
				SongUrlDetail musicFile = null;
				if (music != null) {
					musicFile = MusicUtils.selectURL(music.getItems(), isHD);
				}
				String musicUrl = null;
				if (musicFile != null) {
					musicUrl = musicFile.mFileLink;
				}
				// If play() was called again during the lookup, this older job drops its result.
				if (mTime != mLastAddTime) {
					return;
				}
				// A null song or empty URL is handled inside, where an empty URL sets the
				// URL-failure state.
				startDownloadMusic(music, musicUrl);
			}
		};
		job.setName("Music Id : " + String.valueOf(musicId));
		InstantThreadPool.submit(job);
	}

	/**
	 * Synchronized on the player, so jobs that finish together create download tasks one at a
	 * time.
	 */
	private synchronized void startDownloadMusic(SongDetail music, String musicUrl) {
		// URL_FAIL lets a later resume() or connectivity change call play() again for the same
		// song. The URL is checked before the song.
		if (TextUtils.isEmpty(musicUrl)) {
			mPlayerState = PLAYER_STATE_URL_FAIL;
			notifyError(ERROR_NO_URL);
			return;
		}
		if (music == null) {
			return;
		}
		String musicId = String.valueOf(mMusicId);
		// Drops details that belong to a song other than the one most recently requested.
		if (!musicId.equals(music.mSongId)) {
			return;
		}
		if (mAliveTask != null) {
			mAliveTask.cancelTask();
			mAliveTask.setListener(null);
		}
		mIsStarted = true;

		
		// 临时文件
		String filename = mContext.getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID() + CACHE_SUFFIX;
		mFileName = filename;
		DownloadTaskListener listener = new DownloadTaskListener(music);
		mAliveTask = new MusicDownloadTask(mContext, musicUrl, filename, listener);
		// The task is marked started and then run on a new thread. resumeDownload() later runs the
		// same task on another new thread.
		mAliveTask.startTask();
		new Thread(mAliveTask).start();
		
		// log
		mPlayLogId = mLogController.beginPlayAction(music);
		mLogController.beginPlayConnect(mPlayLogId);
		mLogController.beginPlay(mPlayLogId);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		mIsPrepared = false;
		if (mAliveTask != null) {
			mAliveTask.cancelTask();
			mAliveTask.setListener(null);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
		}
		// Call at most once per instance: unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered.
		mContext.getApplicationContext().unregisterReceiver(mNetworkListener);
	}

	/**
	 * 重置资源
	 */
	private void reset() {
		LogUtil.d(TAG, "reset()");
		// Only an unfinished task is cancelled and detached.
		if (mAliveTask != null && !mAliveTask.isFinished()) {
			mAliveTask.cancelTask();
			mAliveTask.setListener(null);
		}
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// Clears counters and flags but leaves mPlayerState and mUserAction unchanged.
		resetState();
	}

	/**
	 * 重置状态
	 */
	private void resetState() {
		mIsStarted = false;
		mIsPrepared = false;
		mDownloadSize = -1;
		mFileSize = -1;
		mBitRate = -1;
		mDuration = 0;
		mCurrentPosition = 0;
		mPreviousDownloadSize = -1;
	}

	/**
	 * 是否可以播放
	 * 
	 * @return
	 */
	public boolean isPrepared() {
		return mIsPrepared;
	}

	/**
	 * 是否正在播放，播放器异常，播放结束等情况，返回false
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		// A stall waiting for data counts as playing. Before prepare, or after the real end, the
		// answer is false without asking MediaPlayer.
		if (!mIsPrepared || mPlayerState == PLAYER_STATE_COMPLETE) {
			return false;
		} else if (mPlayerState == PLAYER_STATE_BLOCKED) {
			return true;
		}
		boolean isPlaying = false;
		try {
			isPlaying = mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return isPlaying;
	}

	/**
	 * 获取歌曲下载的进度
	 * 
	 * @return
	 */
	public long downloadProgress() {
		if (!mIsPrepared) {
			return -1;
		}
		if (mDownloadSize > 0 && mFileSize > 0) {
			// Per mille, not percent. For example, 1,500,000 × 1000 / 3,000,000 gives 500.
			return (mDownloadSize * 1000) / mFileSize;
		}
		return -1;
	}

	/**
	 * 设置播放声音的大小0～1
	 * 
	 * @param vol
	 */
	public void setVolume(float vol) {
		if (!mIsPrepared) {
			return;
		}
		mMediaPlayer.setVolume(vol, vol);
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return
	 */
	public int position() {
	try {
		// With no playback yet, or if MediaPlayer throws, the cached position is returned.
		if (mIsPrepared && mPlayerState != PLAYER_STATE_NONE) {
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
		}
	} catch (IllegalStateException e) {
		e.printStackTrace();
	}
	return mCurrentPosition;
	}

	
	/**
	 * 暂停播放
	 */
	public void pause() {
		// The action is recorded even before prepare, so a later seek() will not restart playback.
		mUserAction = USER_ACTION_PAUSE;
		if (!mIsPrepared) {
			return;
		}
		try {
			mMediaPlayer.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mPlayerState = PLAYER_STATE_PAUSE;
		mLogController.endPlay(mPlayLogId);
	}

	/**
	 * 恢复播放
	 */
	public void resume() {
		mDisturbedByNetwork = false;
		mUserAction = USER_ACTION_PLAY;
		// Runs before the prepared check, so a resume before any data still restarts a suspended
		// download or retries a failed URL.
		resumeDownload();
		if (!mIsPrepared) {
			return;
		}
		try {
			mMediaPlayer.start();
			mPlayerState = PLAYER_STATE_PLAY;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mLogController.beginPlay(mPlayLogId);
	}

	/*
	 * 在网络异常时挂起，网络恢复后恢复。
	 */
	private void resumeDownload() {
		// Restarts only a live task that is not cancelled or finished, and only while the network
		// is connected.
		if (mAliveTask != null && !mAliveTask.isCancel()
				&& !mAliveTask.isFinished()
				&& NetworkUtils.isNetworkConnected(mContext)) {
			LogUtil.d(TAG, "begin to connect network");
			mAliveTask.resume();
			new Thread(mAliveTask).start();
		} else if (mPlayerState == PLAYER_STATE_URL_FAIL && mUserAction != USER_ACTION_NONE){
			play(mMusicId, mIsHD);
		}
	}

	/**
	 * 准备播放，初始化播放器
	 */
	private void preparePlayer() {
		LogUtil.d(TAG, "preparePlayer...");
		try {
			// Each prepare builds a fresh MediaPlayer over the file as it is now, so it sees every
			// byte downloaded so far.
			mIsPrepared = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			// prepare() below is synchronous, so no prepared callback is needed. From taskProgress
			// it runs on the download callback thread.
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnCompletionListener(mMediaCompletionListener);
			mMediaPlayer.setOnErrorListener(mMediaErrorListener);
			mMediaPlayer.setAudioStreamType(mAudioStreamType);
			FileInputStream fis = new FileInputStream(mFileName);
			mMediaPlayer.setDataSource(fis.getFD());
			// The caller may close the stream once setDataSource(FileDescriptor) returns.
			fis.close();
			mMediaPlayer.prepare();
			mIsPrepared = true;
			mDuration = mMediaPlayer.getDuration();
			// Resumes from where a stall stopped playback. seek() returns without seeking if that
			// point lies beyond the estimated downloaded range.
			if (mPlayerState == PLAYER_STATE_BLOCKED && mBlockPosition > 0) {
				seek(mBlockPosition);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The listener is called whether or not prepare succeeded, so callers should check
		// isPrepared().
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared();
		}
	}

	/**
	 * 开始播放
	 */
	public void start() {
		mDisturbedByNetwork = false;
		mUserAction = USER_ACTION_PLAY;
		if (!mIsPrepared) {
			return;
		}
		mMediaPlayer.start();
		mPlayerState = PLAYER_STATE_PLAY;
		LogUtil.d(TAG, "++++start,mPlayLogId;" + mPlayLogId);
		if(mIsPrepared){
			// Records the song length in the log each time playback starts.
			mLogController.setTotalTime(mPlayLogId, mDuration);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		mUserAction = USER_ACTION_STOP;
		if (!mIsPrepared) {
			return;
		}
		try {
			mMediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// After stopping, counters are cleared and the log entry is closed and sent. A new play()
		// is needed to play again.
		mPlayerState = PLAYER_STATE_STOP;
		mLogController.endPlay(mPlayLogId);
		resetState();
		mLogController.endPlay(mPlayLogId);
		mLogController.endPlayAction(mPlayLogId);
		mLogController.sendPlayLog(mPlayLogId);
	}

	/**
	 * 定位播放时间
	 * 
	 * @param msec
	 *            位置信息
	 * @return 已定位的位置信息
	 */
	public int seek(int msec) {
		double bufferTime = 0;
		if (mBitRate > 0) {
			// Playable milliseconds are estimated as bytes downloaded ÷ bytes per ms. For example,
			// 1,000,000 ÷ 20 gives 50,000 ms, so a seek to 60,000 returns the current position
			// unchanged.
			bufferTime = mDownloadSize / mBitRate;
		}
		if (!mIsPrepared || mBitRate <= 0 || msec > bufferTime) {
			return position();
		}
		try {
			mMediaPlayer.seekTo(msec);
			mCurrentPosition = msec;
			// Playback restarts after the seek only if the last user command was play, including
			// when preparePlayer() seeks back after a stall.
			if (mUserAction == USER_ACTION_PLAY) {
				mMediaPlayer.start();
				mPlayerState = PLAYER_STATE_PLAY;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return msec;
	}

	/**
	 * 歌曲时间长度
	 * 
	 * @return
	 */
	public int duration() {
		return mDuration;
	}

	/**
	 * 获取sessionId
	 * 
	 * @return
	 */
	public int getSessionId() {
		if (!mIsPrepared) {
			return 0;
		}
		int sessionId = 0;
		try {
			// MediaPlayer.getAudioSessionId exists from Gingerbread on. Older systems get 0, the
			// same as before prepare.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sessionId = mMediaPlayer.getAudioSessionId();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return sessionId;
	}

	/**
	 * 播放设置监听
	 * 
	 * @param listener
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mPreparedListener = listener;
	}

	/**
	 * 设置完成监听
	 * 
	 * @param listener
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mCompletionListener = listener;
	}

	/**
	 * 设置buffer监听
	 * 
	 * @param listener
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.mBufferingUpdateListener = listener;
	}
	
	
	/**
	 * 设置保存文件的监听器
	 * @param listener
	 */
	public void setOnSaveListener(OnSavedListener listener) {
		this.mOnSavedListener = listener;
	}

	/**
	 * 设置播放阻塞监听
	 * 
	 * @param listener
	 */
	public void setOnBlockListener(OnBlockListener listener) {
		this.mOnBlockListener = listener;
	}

	/**
	 * 设置错误处理监听
	 * 
	 * @param listener
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		this.mErrorListener = listener;
	}

	private void notifyBufferUpdate(int progress) {
		if (mBufferingUpdateListener != null) {
			mBufferingUpdateListener.onBufferingUpdate(progress);
		}
	}

	/**
	 * Returns the listener's answer, or false when none is set.
	 */
	private boolean notifyError(int what) {
		if (mErrorListener != null) {
			return mErrorListener.onError(what);
		}
		return false;
	}
	
	/**
	 * 设置是否自动保存
	 * @param autosave
	 */
	public void setAutoSave(boolean autosave) {
		this.mAutoSave = autosave;
	}
	
	/**
	 * 设置保存路径
	 * @param path
	 */
	public void setSavePath(String path) {
		this.mSavePath = path;
	}
	
	/**
	 * 媒体扫描完成回调
	 */
	@Override
	public void onScanCompleted(String filepath, Uri uri) {

	}
	
	
	private void scannerMedia(String filePath, String fileType) {
		LogUtil.d(TAG, "+++scannerMedia,filePath == "+ filePath+",fileType"+fileType);
		// A new scanner for each file, reporting back to this player.
		MediaScanner mediaScanner = new MediaScanner(mContext);
		mediaScanner.setMediaScannerListener(this);
		mediaScanner.scanFile(filePath, fileType);
	}

	private OnSavedListener mOnSavedListener;
	/**
	 * Status codes passed to onSave. Only SUCCESS comes with the saved file's path, and the error
	 * cases pass null.
	 */
	public interface OnSavedListener {
		public static final int SAVE_STATUS_SUCCESS = 0;
		public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
		public static final int SAVE_STATUS_ERROR_FAIL = -2;
		
		public void onSave(int status, String saveFile);
	}
	
	private SongDetail getMusic(long musicId, boolean isHD) {
		// Called from play()'s pool job. isHD is not passed on, so one lookup serves both
		// qualities.
		if (mOnlineSongDetailsDataManager != null) {
			return mOnlineSongDetailsDataManager.getSongDetailSync(musicId);
		}
		return null;
	}
}
