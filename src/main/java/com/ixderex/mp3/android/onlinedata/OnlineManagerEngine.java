/*
 * Acts as the process-wide entry point to the online data managers. Building its single instance
 * logs the app start. Each getter returns that manager's own singleton, so the ctx given to a
 * getter matters only if that manager does not exist yet.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

public class OnlineManagerEngine {
	
	private static OnlineManagerEngine mInstance = null;
	
	private OnlineManagerEngine(Context ctx)
	{
		// Logging happens once, when the first getInstance call builds the engine.
		init(ctx);
	}
	
	private void init(Context ctx)
	{
		//启动日志
		OnlineDataLog log = OnlineDataLog.createInstance(ctx);
		//第一次启动记录
		log.sendFirstLaunch();
		// sendFirstLaunch runs first, on the caller's thread; sendStartLog then starts its own
		// thread, which also resends stored logs.
		log.sendStartLog();
	}
	
	public void releaseEngine()
	{
	}
	
	/**
	 * Only the first call's context is used; later calls return the same engine without logging
	 * again.
	 */
	public static synchronized OnlineManagerEngine getInstance( Context ctx )
	{
		if( mInstance == null )
		{
			mInstance = new OnlineManagerEngine(ctx);
		}
		
		return mInstance;
	}
	
	public OnlineSearchDataManager getOnlineSearchDataManager( Context ctx ){
		return OnlineSearchDataManager.getInstance(ctx);
	}	

	public OnlineRadioDataManager getOnlineRadioDataManager( Context ctx ){
		return OnlineRadioDataManager.getInstance(ctx);
	}	
	
	public OnlineSongDetailsDataManager getOnlineSongDetailsDataManager( Context ctx ){
		return OnlineSongDetailsDataManager.getInstance(ctx);
	}		
	
	public OnlineTopListDataManager getOnlineTopListDataManager( Context ctx ){
		return OnlineTopListDataManager.getInstance(ctx);
	}	
	
	public OnlineSingerDataManager getOnlineSingerDataManager(Context ctx){
		return OnlineSingerDataManager.getInstance(ctx);
	}
	
	public OnlineCustomDataManager getOnlineCustomDataManager(Context ctx){
		return OnlineCustomDataManager.getInstance(ctx);
	}
	
	public OnlineAlbumDataManager getOnlineAlbumDataManager(Context ctx){
		return OnlineAlbumDataManager.getInstance(ctx);
	}
	
	public LyricManager getLyricManager(Context ctx){
		return LyricManager.getInstance(ctx);
	}
	
	public OnlineHighQualityManager getOnlineHighQualityManager(Context ctx){
		return OnlineHighQualityManager.getInstance(ctx);
	}
}
