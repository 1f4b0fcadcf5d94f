/*
 * Fetches the high-quality song list in one of two ways. The sync path calls its own
 * OnlineDataController directly; the async path runs an OnlineDataScanner that reports to an
 * HDSongsListListener. getInstance builds one instance per process with the first context, and
 * both paths use that context.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;

import java.util.HashMap;

public class OnlineHighQualityManager {
	
	private OnlineDataController mOdc;
	private Context mContext;
	
	
	private static OnlineHighQualityManager mInstance = null;
	
	private OnlineHighQualityManager(){
		
	}
	
	static synchronized OnlineHighQualityManager getInstance(Context ctx)
	{
		if( mInstance == null )
		{
			mInstance = new OnlineHighQualityManager(ctx);
		}
		
		return mInstance;
	}
	
	private OnlineHighQualityManager(Context ctx)
	{
		mOdc = new OnlineDataController(ctx);
		this.mContext = ctx;
	}
	
	/**
	 * 获取高品质歌曲列表，同步调用
	 * @return 歌曲列表
	 * 
	 */
	public HDSongListData getHDSongListSync(){
		// Runs on the calling thread.
		return mOdc.getHDSongListFromUrl();
	}
	
	public void getHDSongListAsync(HDSongsListListener listener){
		int type = 0;
		// The request needs no parameters, so an empty map is passed along with the type.
		HashMap<String,String> params = new HashMap<String, String>();
		type = OnlineDataScanner.DATA_TYPE_HD_SONG_LIST;
		OnlineDataScanner<HDSongsListListener, HDSongListData> mOnlineContentScanner = new OnlineDataScanner<HDSongsListListener, HDSongListData>(mContext,listener,
				type,params);
		mOnlineContentScanner.execute();
	}
	
	public interface HDSongsListListener{
		public void onGetHDSongsListComplete(HDSongListData hdSongListData);
	}


}
