/*
 * Builds and sends usage log requests for app start, first launch, searches, account logins and
 * lyric fetches. Each request is the URL from LogUtils.getCommonUrl with "&"-joined key=value
 * fields appended, passed to LogUtils.sendLog with a tag. A start log runs on a new thread and
 * first resends the URLs stored in the local log database, AES-decoding each one and clearing the
 * table afterwards. Lyric logging runs in steps keyed by an id: beginLyricAction opens a
 * LyricAction, beginLyricConnect and endLyricConnect time the connection, endLyricAction turns it
 * into a cached URL, and sendLyricLog sends and drops that URL.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;
import android.database.Cursor;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.LogDb;
import com.ixderex.mp3.android.utils.LogUtils;
import com.ixderex.mp3.android.utils.NetworkHelpers;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.object.BaiduMp3MusicFile;

import java.util.HashMap;

public class OnlineDataLog {
	/**
	 * Static, but set through the instance constructor; it holds the context from the first
	 * createInstance call.
	 */
	static Context mContext;
	boolean mIsBuildingCache;
	private static OnlineDataLog mLogController;
	private static LogUtils log;
	private static final String TAG ="OnlineDataLog";
	
	//最多缓存10个歌词行为，超过就不再记录
	private static final int CACHE_LYRIC_NUM = 10;
	
	/**
	 * Key passed to AESCipher.decodeString for each URL read from the log database.
	 */
	private static final String KEY = "CIPHER_KEY_PLACEHOLDER";
	
	private OnlineDataLog(Context ctx)
	{
		this.mContext = ctx;
		this.log = LogUtils.createInstance(mContext);
	}
	
	/**
	 * Only the first call builds the instance; the ctx of later calls is ignored.
	 */
	public static synchronized OnlineDataLog createInstance(Context ctx)
	{
		if(mLogController == null)
			mLogController = new OnlineDataLog(ctx);
		
		return mLogController;
	}

	/**
	 * 发送启动日志
	 */
	public void sendStartLog()
	{
		// The work runs on a new thread, so the caller returns before any request is sent.
		new Thread() 
		{
			public void run() 
			{
				//先发本地数据库中保存的日志
				sendStartLogInDb();        
				
				String param = getStartParams();
				String hostUrl = log.getCommonUrl() + param;
				log.sendLog(hostUrl, "start");
			} 
		}.start(); 	
	}
	
	public void sendStartLogInDb()
	{
		try
		{
			// Column 1 of each row holds an encoded URL; every row is decoded and sent with the
			// start tag.
			final Cursor c = LogDb.queryAllLog(this.mContext);
			if( null == c ) return;
			
			LogUtil.d(TAG, "+++send start log , count is >>>" + c.getCount() );
			
			String aesBase64UrlStr = null;
			try
			{
				while( c.moveToNext() )
				{
					aesBase64UrlStr = AESCipher.decodeString(KEY, c.getString(1));
					log.sendLog(aesBase64UrlStr, "start");
				}
			}
			finally
			{
				// Closing in finally releases the cursor even when decoding or sending throws.
				c.close();
			}
			// Reached only after every row was sent. If anything throws first, the outer catch
			// swallows it, clearLog is skipped and all rows remain for the next start.
			LogDb.clearLog(mContext);
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * 搜索日志
	 */
	public void sendSearchLog(final Context ctx,final boolean hasResult)
	{
		// Runs on the calling thread, unlike sendStartLog; ctx is not used.
		String param = getSearchParam(hasResult);
		String hostUrl = log.getCommonUrl() + param;
		log.sendLog(hostUrl, "search");
	}
	
	public static final String TAG_SEARCH_RESULT = "hasresult";	
	private String getSearchParam(boolean hasResult){
		StringBuilder searchParam = new StringBuilder();
		
		searchParam.append("&");
		searchParam.append(log.getAction(LogUtils.ACTION_SEARCH_TYPE));
		searchParam.append("&");
		// For hasResult true the result is "&", then the search action field, then "&hasresult=1".
		searchParam.append(getSearchResult(hasResult));
		
		return searchParam.toString();
	}
	
	private String getSearchResult(boolean hasResult){
		StringBuilder searchResult = new StringBuilder();
		searchResult.append(TAG_SEARCH_RESULT);
		searchResult.append("=");
		if(hasResult){
			searchResult.append(1);
		}
		else{
			searchResult.append(0);
		}
		
		return searchResult.toString();
	}
	
	/**
	 * 登录帐号日志
	 */
	public void sendUserInfo(int type){
		//发送登录日志
		String param = "&action=account&logintype="+type;
		// type is appended as a number, so type 2 gives "&action=account&logintype=2".
		String url = log.getCommonUrl() + param;
		log.sendLog(url, "user");
	}
	
	/**
	 * 第一次启动记录
	 */
	public void sendFirstLaunch(){
		// Runs only on first launch. When offline, the URL is written to the database with the install type
		// instead of being sent. The flag is set either way, so this method never retries.
		if(!log.isFirstLaunch()) return;
		
		String param = "&action=install";
		String url = log.getCommonUrl() + param;
		if( NetworkHelpers.isNetworkAvailable(mContext) ){
			//有网络的话直接发送
			log.sendLog(url, "install");
		}else{
			//没有网络记录下来
			log.writeUrltoDb(LogUtils.ACTION_INSTALL_TYPE, url);
		}
		
		//将state更改
		log.setFirstLaunch();
	}
	
	/**
	 * Tracks one lyric fetch. Its state moves from NULL through CONNECT and DL to DL_DONE,
	 * recording the connect duration and when the current phase began.
	 */
	static class LyricAction{
		
		/**
		 * The constructor increments a static counter before using it, so the first action in a
		 * process gets id 1 and later ones count upward.
		 */
		public LyricAction(){
			mLyricIdx++;
			mLyricId = mLyricIdx;
			mLyricState = LYRIC_STATE_NULL;
		}
		
		public void beginConnect(){
			// One timestamp serves as both the connect start and the action start.
			final long connectBegin = System.currentTimeMillis();
			mLyricState = LYRIC_STATE_CONNECT;
			mLyricConnectBegin = connectBegin;
			mLyricBeginTime = connectBegin;
		}
		
		public void endConnect(boolean success){
			final long connectEnd = System.currentTimeMillis() ;
			if( success ){
				mLyricState = LYRIC_STATE_DL;
				if( mLyricConnectBegin > 0 ){
					if( connectEnd > mLyricConnectBegin ){
						// The duration is in whole seconds, truncated: begin 10000 ms and end
						// 12500 ms give 2. The begin time then moves to the connect end, which is
						// the start of the download phase.
						mLyricConnectDuration = (connectEnd - mLyricConnectBegin)/1000;
						mLyricBeginTime = connectEnd;
					} 
					else {
						// An end time not after the begin time resets the state to NULL but keeps
						// the earlier begin time.
						mLyricState = LYRIC_STATE_NULL;
					}
				}
				else{
					// Reached when beginConnect was never called, since mLyricConnectBegin starts
					// at 0.
					mLyricState = LYRIC_STATE_NULL;
					mLyricBeginTime = 0;
				}
			}
			else{
				mLyricState = LYRIC_STATE_NULL;
				mLyricBeginTime = 0;
			}
		}
		
		public void endLyricAction( boolean success ){
			// Only an action in the download state can be marked done; in every other state it
			// stays unchanged and is only logged.
			if( mLyricState == LYRIC_STATE_DL ){
				LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_DL");
				if( success ){
					mLyricState = LYRIC_STATE_DL_DONE;
				}
			}
			else if( mLyricState == LYRIC_STATE_CONNECT ){
				LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_CONNECT");
			}
			else{
				LogUtil.d(TAG, "+++endLyricAction,Lyric_STATE_NULL");
			}
		}
		
		private static final int LYRIC_STATE_NULL = 0;
		private static final int LYRIC_STATE_CONNECT = 1;
		private static final int LYRIC_STATE_DL = 2;
		private static final int LYRIC_STATE_DL_DONE = 3;
		private long mLyricId ;
		public int mLyricState;
		public long mLyricBeginTime;
		public long mLyricConnectBegin;
		public long mLyricConnectDuration;
		public long mLyricSongUid;
		public String mLyricSongVersion;
		public String mLyricSinger;
		public String mLyricTrackTitle;
		public String mLyricAlbum;
		public String mLyricFrom;
		public String mLyricFrom2;
		/**
		 * Shared by all actions; the constructor is its only writer.
		 */
		private static long mLyricIdx = 0;
		
		{
			// The instance initializer runs before the constructor body, so mLyricBeginTime stays
			// -1 until beginConnect or endConnect changes it.
			mLyricState = LYRIC_STATE_NULL;
			mLyricBeginTime = -1;
			mLyricConnectBegin = 0;
			mLyricConnectDuration = 0;
			mLyricSongUid = 0;
			mLyricSinger = "";
			mLyricTrackTitle = "";
			mLyricAlbum = "";
			mLyricFrom = "";
			mLyricFrom2 = "";
		}
	}

	/**
	 * Only one action is tracked at a time; beginLyricAction replaces any unfinished one.
	 */
	private LyricAction mCurLyricAction = null;
	/**
	 * Holds finished lyric log URLs keyed by action id until sendLyricLog sends them; created
	 * lazily and limited to CACHE_LYRIC_NUM entries.
	 */
	private HashMap<Long,String> mLyricActionUrls;
	public long beginLyricAction( BaiduMp3MusicFile song ){
		if( song == null ){
			// -1 means no action was opened, and no later call can match it because ids start at
			// 1.
			return -1;
		}
		LyricAction la = new LyricAction();
		la.mLyricSongUid = song.mSongId;
		la.mLyricSongVersion = song.mSongVersion;
		la.mLyricSinger = song.mArtistName;
		la.mLyricAlbum = song.mAlbumName;
		la.mLyricTrackTitle = song.mTrackName;
		la.mLyricFrom = song.mFrom;
		// A missing secondary source falls back to a fixed label.
		la.mLyricFrom2 = ( song.mFrom2 == null ? "其它" : song.mFrom2 );
		mCurLyricAction = la;
		return la.mLyricId;
	}
	
	public void endLyricAction( long lyricId, boolean success ){
		if( mCurLyricAction == null ){
			return ;
		}
		
		// An id from an earlier, replaced action is ignored.
		if( lyricId != mCurLyricAction.mLyricId ){
			return ;
		}
		
		mCurLyricAction.endLyricAction(success);
		
		if( mLyricActionUrls == null ){
			mLyricActionUrls = new HashMap<Long,String>();
		}
		
		// When 10 URLs are already waiting, nothing is recorded and mCurLyricAction is kept rather
		// than cleared.
		if( mLyricActionUrls.size() >= CACHE_LYRIC_NUM ){
			return;
		}
		
		final String param = getLyricParams( mCurLyricAction );
		// getLyricParams returns empty only for a null action, which the check above already rules
		// out.
		if( StringUtils.isEmpty(param) )
			return;
	
		final String url = log.getCommonUrl() + param;
		mLyricActionUrls.put( lyricId, url );
		// Cleared only after the URL is stored, so later connect or end calls with this id do
		// nothing.
		mCurLyricAction = null;
	}	
	
	private String getLyricParams(  LyricAction la ) {
		if( la == null )
			return "";
		
		StringBuilder lyricParam = new StringBuilder();
		lyricParam.append("&"); 
		lyricParam.append(log.getAction(LogUtils.ACTION_LYRIC_TYPE));
		lyricParam.append("&");
		lyricParam.append(log.getSongUid(Long.toString(la.mLyricSongUid)));
		lyricParam.append("&");
		lyricParam.append(log.getSongVersion(la.mLyricSongVersion));
		lyricParam.append("&");
		lyricParam.append(log.getSinger(la.mLyricSinger));
		lyricParam.append("&");
		lyricParam.append(log.getTrackTitle(la.mLyricTrackTitle));
		lyricParam.append("&");
		lyricParam.append(log.getAlbum(la.mLyricAlbum));
		lyricParam.append("&");
		// Success is reported only for DL_DONE, which needs a successful connect with a positive
		// duration and then endLyricAction(true).
		lyricParam.append(log.getSuccess(la.mLyricState == LyricAction.LYRIC_STATE_DL_DONE));
		lyricParam.append("&");
		lyricParam.append(log.getConnectTime(la.mLyricConnectDuration));
		lyricParam.append("&");
		lyricParam.append(log.getFrom(la.mLyricFrom));
		lyricParam.append("&");
		lyricParam.append(log.getFrom2(la.mLyricFrom2));
		lyricParam.append("&");
		// The begin time is -1 before any connect and 0 after a failed one. Otherwise it holds the
		// connect start or the download start in milliseconds.
		lyricParam.append(log.getBeginTime(la.mLyricBeginTime));
		return lyricParam.toString();
	}
	
	public void beginLyricConnect( long lyricId ){
		if( mCurLyricAction == null ){
			return ;
		}
		
		if( lyricId != mCurLyricAction.mLyricId ){
			return ;
		}

		mCurLyricAction.beginConnect();
	}
	
	public void endLyricConnect( long lyricId, boolean success ){
		if( mCurLyricAction == null ){
			return ;
		}
		
		if( lyricId != mCurLyricAction.mLyricId ){
			return ;
		}
		
		mCurLyricAction.endConnect(success);
	}	
	
	public void sendLyricLog( long lyricId ){
		LogUtil.d(TAG, "++++sendLyricLog,lyricId;" + lyricId );
		if(mLyricActionUrls == null || mLyricActionUrls.size() == 0)
			return ;
		
		// Only URLs stored by endLyricAction can be sent; an id that hit the cache limit finds
		// nothing.
		final String url = mLyricActionUrls.get(lyricId);
		if( StringUtils.isEmpty(url) ){
			return ;
		}
		
		log.sendLog(url, "lyric");
		// Removing the sent URL frees a slot under the 10-entry limit.
		mLyricActionUrls.remove(lyricId);
	}
	
	private String getStartParams()
	{
		// Produces "&" and then the start action, system version, carrier, network state, market
		// channel and getFirstLauncher fields, each joined with "&".
		StringBuilder searchParam = new StringBuilder();
		searchParam.append("&"); 
		searchParam.append(log.getAction(LogUtils.ACTION_START_TYPE));
		searchParam.append("&");
		searchParam.append(log.getSystemVersion());
		searchParam.append("&");
		searchParam.append(log.getCarrier());
		searchParam.append("&");
		searchParam.append(log.getNetworkState());
		searchParam.append("&");
		searchParam.append(log.getMarketChannel());
		searchParam.append("&");
		searchParam.append(log.getFirstLauncher());
		
		return searchParam.toString();
	}
}
