/*
 * Fetches radio data: the station list, the tracks of a public channel and the tracks of an artist
 * channel. Sync methods call a shared OnlineDataController on the calling thread. Async methods
 * put their arguments into a string map and run an OnlineDataScanner that reports through
 * OnlineRadioDataResultListener. Both paths cap page sizes above 100 at 100, and getInstance
 * creates one instance per process with the first context.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineRadioDataManager {

	private OnlineDataController mOdc;
	
	private Context mContext;
	
	private OnlineRadioDataManager(){
		
	}
	
	/**
	 * Later calls return the existing manager and ignore their ctx.
	 */
	static synchronized OnlineRadioDataManager getInstance(Context ctx){
		
		if( mInstance == null )
		{
			mInstance = new OnlineRadioDataManager( ctx );
		}
		
		return mInstance;
	}
	
	private OnlineRadioDataManager(Context ctx)
	{
		mOdc = new OnlineDataController(ctx);
		this.mContext = ctx;
	}	
	
	private static OnlineRadioDataManager mInstance = null;
	
	public interface OnlineRadioDataResultListener{
		public void onGetRadioListComplete( RadioListData rld );
		public void onGetPublicChannelListComplete( RadioPublicChannelData rpcd );
		public void onGetArtistChannelListComplete( RadioArtistChannelData racd );
	}
	
	/**
	 * 获取电台列表，同步调用
	 */
	public RadioListData getRadioListSync(){
		return mOdc.getRadioListFromUrl();
	}
	
	public void getRadioListAsync(OnlineRadioDataResultListener listener){
		int type = 0;
		// The station list needs no parameters, so the map stays empty.
		HashMap<String,String> params = new HashMap<String, String>();
		type = OnlineDataScanner.DATA_TYPE_RADIO_LIST;
		OnlineDataScanner<OnlineRadioDataResultListener, ArrayList<RadioChannelData>> mOnlineContentScanner = new OnlineDataScanner<OnlineRadioDataResultListener, ArrayList<RadioChannelData>>(mContext,listener,
				type,params);
		mOnlineContentScanner.execute();
	}
	
	/**
	 * 成功获取频道列表，同步调用
	 * @param channelId 频道ID
	 * @param page_size 页大小
	 * @param pageNo 要获取的页码
	 */
	public RadioPublicChannelData getPublicChannelListSync(long channelId, int page_size, int pageNo){
		// With page_size 500 and pageNo 2, the request asks for page 2 with 100 items.
		if(page_size > 100){
			page_size = 100;
		}
		
		// The controller takes the page number before the page size, the reverse of this method's
		// parameter order.
		return mOdc.getPublicChannelListFromUrl( channelId, pageNo, page_size );
	}
	
	public void getPublicChannelListAsync(long channelId, int pageSize, int pageNo, OnlineRadioDataResultListener listener){
		int type = 0;
		HashMap<String,String> params = new HashMap<String, String>();
		type = OnlineDataScanner.DATA_TYPE_PUBLIC_CHANNEL;
		if(pageSize > 100){
			pageSize = 100;
		}
		// The key pageNo carries the page size: channelId 7, pageSize 20 and pageNo 3 give
		// channelId=7, page=3, pageNo=20.
		params.put("channelId", String.valueOf(channelId));
		params.put("page", String.valueOf(pageNo));
		params.put("pageNo", String.valueOf(pageSize));

		OnlineDataScanner<OnlineRadioDataResultListener,RadioPublicChannelData> mOnlineContentScanner = new OnlineDataScanner<OnlineRadioDataResultListener, RadioPublicChannelData>(mContext,listener,
				type,params);
		mOnlineContentScanner.execute();
	}
	
	public void getArtistChannelListAsync(long channelId, int pageSize, int pageNo, OnlineRadioDataResultListener listener){
		int type = 0;
		HashMap<String,String> params = new HashMap<String, String>();
		type = OnlineDataScanner.DATA_TYPE_ARTIST_CHANNEL;
		if(pageSize > 100){
			pageSize = 100;
		}
		// Uses the same keys and cap as the public-channel request; only the data type differs.
		params.put("channelId", String.valueOf(channelId));
		params.put("page", String.valueOf(pageNo));
		params.put("pageNo", String.valueOf(pageSize));

		OnlineDataScanner<OnlineRadioDataResultListener,RadioArtistChannelData> mOnlineContentScanner = new OnlineDataScanner<OnlineRadioDataResultListener, RadioArtistChannelData>(mContext,listener,
				type,params);
		mOnlineContentScanner.execute();
	}
	
	public RadioArtistChannelData getArtistChannelListSync(long channelId, int pageSize, int pageNo){
		if(pageSize > 100){
			pageSize = 100;
		}
		
		// As in the public-channel call, the page number is passed before the page size.
		return mOdc.getArtistChannelListFromUrl( channelId, pageNo, pageSize );
	}
}
