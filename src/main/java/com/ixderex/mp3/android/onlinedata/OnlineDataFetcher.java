/*
 * Fetches music data over HTTP GET and turns each response into a typed result object, using a new
 * parser for every call. Every public method follows one path: build a fresh ParserHttpApi in
 * initHttpApi, build an HttpGet from the stored context, a url and optional arguments, then run
 * doHttpRequest with the parser and UTF-8. The result is cast to the method's return type. Any
 * exception is logged and turns into a null return, so callers see null both for a skipped request
 * and for a failed one. Most methods take the url from the caller and return null at once when it
 * is empty; a few use a fixed endpoint instead. The only shared state is the context and the
 * httpApi field, which each request overwrites before using it.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.onlinedata.json.parser.AlbumInfoDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.AlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HDSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistAlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.HotArtistSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.LyricLinksParser;
import com.ixderex.mp3.android.onlinedata.json.parser.NewAlbumListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.NewSongListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.OfficialDiyAlbumParser;
import com.ixderex.mp3.android.onlinedata.json.parser.OfficialDiyListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.PersonPhotoListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioArtistChannelParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioListParser;
import com.ixderex.mp3.android.onlinedata.json.parser.RadioPublicChannelParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SearchResultDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SearchSuggestionDataParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SingerDetailsParser;
import com.ixderex.mp3.android.onlinedata.json.parser.SongDetailParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListDescParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListSongParser;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.AlbumListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.HDSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistListData;
import com.ixderex.mp3.android.onlinedata.xml.type.HotArtistSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.LyricLinksData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewAlbumListData;
import com.ixderex.mp3.android.onlinedata.xml.type.NewSongListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioArtistChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioPublicChannelData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.onlinedata.xml.type.SingerDetails;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListDescData;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListSongsData;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 提供线上查询的类
 */
class OnlineDataFetcher {
	
	/**
	 * Null until the first request method runs; each request method reassigns it through
	 * initHttpApi before building its HttpGet, so it always holds the client of the latest call.
	 */
	private ParserHttpApi httpApi;
	/**
	 * Passed to both createHttpGet and doHttpRequest on every request; package-private, so code in
	 * the same package can read or replace it.
	 */
	Context context;
	
	/**
	 * Must run before any request, because every method passes this stored context into the HTTP
	 * layer.
	 */
	public OnlineDataFetcher(Context context) {
		this.context = context;
		// Calls OnlineManagerEngine.getInstance with the same context before any request can run;
		// the returned instance is not stored here.
		OnlineManagerEngine.getInstance(this.context);
	}
	
	/**
	 * Called at the start of every request method, after the empty-url check where there is one,
	 * so each request runs on a newly created DefaultHttpClient wrapped in a ParserHttpApi.
	 */
	private void initHttpApi() {
        DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
        // The second constructor argument is passed as the literal "1" on every call; its meaning
        // lies in ParserHttpApi.
        httpApi = new ParserHttpApi(httpClient, "1");
    }
	/**
	 * Returns null without any network work when the url is empty, the parsed LyricLinksData on
	 * success, and null when the request or the parsing throws.
	 */
	public LyricLinksData getLyricLinks(String url, HashMap<String, String> arguments) {
		
		// The check comes before initHttpApi, so an empty url neither creates a client nor
		// replaces httpApi.
		if(StringUtils.isEmpty(url)){
			return null;
		}
		this.initHttpApi();
		// The arguments map goes to createHttpGet together with the url; how the pairs are joined
		// onto the url is decided inside ParserHttpApi.
		HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
		LyricLinksData data = null;
        final LyricLinksParser parser = new LyricLinksParser();
        try {
            // The cast holds only if LyricLinksParser produces a LyricLinksData; a different type
            // would throw ClassCastException, which the general catch below turns into a null
            // return.
            data = (LyricLinksData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            // The exception message is appended straight after the url with no separator, so url
            // "u" and message "timeout" log as "+++getLyricLinks by url = utimeout".
            LogUtil.d("OnlineDataManager", "+++" + "getLyricLinks by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	// Any other exception, parsing errors included, is logged the same way as an
        	// IOException, and data stays null.
        	LogUtil.d("OnlineDataManager", "+++" + "getLyricLinks by url = " + url + e.getMessage());
        }
        return data;
	}
	
	/**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return SearchResultData 
     */
    public SearchResultData getSearchResult(String url, boolean onlySongs,
            HashMap<String, String> arguments) {
        // An empty url returns null before the client is rebuilt, the same as in the other
        // url-taking methods.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        SearchResultData data = null;
        // The onlySongs flag goes only to the parser, so it changes how the response is read, not
        // which request is sent.
        final SearchResultDataParser parser = new SearchResultDataParser(onlySongs);
        try {
            data = (SearchResultData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getSearchResult by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getSearchResult by url = " + url + e.getMessage());
        }
        return data;
    }
    
    /**
	 * 根据Url来进行网络请求
	 * 
	 * @param url
	 *            目标url
	 * @param arguments
	 *            参数列
	 * @return SingerDetails
	 */
	public SingerDetails getSingerDetails(String url,
			HashMap<String, String> arguments) {
		// Same empty-url guard as above: no client is created and no request is sent.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		this.initHttpApi();

		HttpGet httpGet = this.httpApi
				.createHttpGet(this.context, url, arguments);
		SingerDetails data = null;
		final SingerDetailsParser parser = new SingerDetailsParser();
		try {
			// The request and the parsing both happen inside this single call, so a failure in
			// either one leaves data null.
			data = (SingerDetails) this.httpApi.doHttpRequest(this.context,
					httpGet, parser, "UTF-8");
		} catch (IOException e1) {
			LogUtil.d("OnlineDataManager", "+++" + "getSingerDetails by url = "
					+ url + e1.getMessage());
		} catch (Exception e) {
			LogUtil.d("OnlineDataManager", "+++" + "getSingerDetails by url = "
					+ url + e.getMessage());
		}
		return data;
	}
    
    /**
	 * 根据Url来进行网络请求
	 * 
	 * @param url 目标url
	 * @param arguments 参数列
	 * @return SongDetail
	 */
	public SongDetail getSongDetail(String url, HashMap<String, String> arguments) {
		// Returns null at once for an empty url; otherwise the result is parsed by
		// SongDetailParser.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		this.initHttpApi();

		HttpGet httpGet = this.httpApi.createHttpGet(this.context, url,
				arguments);
		SongDetail data = null;
		final SongDetailParser parser = new SongDetailParser();
		// Logged before the request is sent, so the url appears in the log even when the request
		// later fails.
		LogUtil.d("OnlineDataManager", "song detail request:" + url);
		try {
			data = (SongDetail) this.httpApi.doHttpRequest(this.context,
					httpGet, parser, "UTF-8");
		} catch (IOException e1) {
			LogUtil.d("OnlineDataManager", "+++" + "getSongDetail by url = "
					+ url + e1.getMessage());
		} catch (Exception e) {
			LogUtil.d("OnlineDataManager", "+++" + "getSongDetail by url = "
					+ url + e.getMessage());
		}
		return data;
	}
	
	/**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return NewSongListData 
     */
    public NewSongListData getNewSongList(String url,
    	HashMap<String, String> arguments) {
        // Returns the parsed NewSongListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();
        
        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        NewSongListData data = null;
        final NewSongListParser parser = new NewSongListParser();
        try {
            data = (NewSongListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            // The log label reads getTopList here, so failures of this method appear under that
            // name when searching the log.
            LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e.getMessage());
        }
          
        return data;
    }
    

    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return NewAlbumListData 
     */
    public NewAlbumListData getNewAlbumList(String url, HashMap<String, String> arguments) {
        // Same pattern, parsing with NewAlbumListParser; null for an empty url or on any
        // exception.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        NewAlbumListData data = null;
        final NewAlbumListParser parser = new NewAlbumListParser();
        try {
            data = (NewAlbumListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getNewAlbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
            LogUtil.d("OnlineDataManager", "+++" + "getNewAlbumList by url = " + url + e.getMessage());
        }
        return data;
    }
    
    /**
     * 获取排行榜歌曲
     * 
     * @param type
     *            排行榜类型
     * @param arguments
     *            参数列
     * @return TopListSongsData
     */
    public TopListSongsData getTopListSongs(String type, HashMap<String, String> arguments) {

        // No url parameter and no empty check, so this method always sends a request to its fixed
        // endpoint.
        this.initHttpApi();
        // The fixed url ends in "?", and the query comes entirely from the arguments map; the type
        // parameter is not added to the url.
        String url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        TopListSongsData data = null;
        final TopListSongParser parser = new TopListSongParser();
        // The type is set on the parser before doHttpRequest, because the parser uses it while
        // reading the response rather than the request carrying it.
        parser.setType(type);
        try {
            data = (TopListSongsData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e1.getMessage());
        } catch (Exception e) {
            LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e.getMessage());
        }
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @return TopListDescData 
     */
    public TopListDescData getTopListDesc(String url) {
        // Unlike most url-taking methods here, no empty-url check runs first, so the given url
        // always goes to createHttpGet.
        this.initHttpApi();

        // Null is passed for the arguments, so the request uses the url exactly as given.
        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, null);
        TopListDescData data = null;
        final TopListDescParser parser = new TopListDescParser();
        try {
            data = (TopListDescData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getTopList by url = " + url + e.getMessage());
        }
        
        return data;
    }

    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return OfficialDiyListData 
     */
    public OfficialDiyListData getOfficialDiyList(String url, HashMap<String, String> arguments) {
        // Returns the parsed OfficialDiyListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        OfficialDiyListData data = null;
        final OfficialDiyListParser parser = new OfficialDiyListParser();
        try {
            data = (OfficialDiyListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
         
        return data;
    }
  
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return OfficialDiyListItemData 
     */
    public OfficialDiyListItemData getOfficialDiyListItem(String url, HashMap<String, String> arguments) {
        // Same pattern as the list call above, but for a single item.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        OfficialDiyListItemData data = null;
        // The item result is read by OfficialDiyAlbumParser, and its output is cast to
        // OfficialDiyListItemData.
        final OfficialDiyAlbumParser parser = new OfficialDiyAlbumParser();
        try {
            data = (OfficialDiyListItemData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumItem by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumItem by url = " + url + e.getMessage());
        }
         
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return AlbumListData 
     */
    public AlbumListData getAlbumList(String url, HashMap<String, String> arguments) {
        // Returns the parsed AlbumListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        AlbumListData data = null;
        final AlbumListParser parser = new AlbumListParser();
        try {
            data = (AlbumListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            // This method, getAlbumListItem and the three hot-artist methods all log under the
            // label getDiyalbumList, so their failures share one label in the log.
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
         
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return AlbumListItemData 
     */
    public AlbumListItemData getAlbumListItem(String url, HashMap<String, String> arguments) {
        // Returns the parsed AlbumListItemData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        AlbumListItemData data = null;
        // AlbumInfoDataParser does the parsing, and its result is cast to AlbumListItemData.
        final AlbumInfoDataParser parser = new AlbumInfoDataParser();
        try {
            data = (AlbumListItemData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
         
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return HotArtistListData 
     */
    public HotArtistListData getHotArtistList(String url, HashMap<String, String> arguments) {
        // Returns the parsed HotArtistListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        HotArtistListData data = null;
        final HotArtistListParser parser = new HotArtistListParser();
        try {
            data = (HotArtistListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
         
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return HotArtistAlbumListData 
     */
    public HotArtistAlbumListData getHotArtistAlbumList(String url, HashMap<String, String> arguments) {
        // Returns the parsed HotArtistAlbumListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        HotArtistAlbumListData data = null;
        final HotArtistAlbumListParser parser = new HotArtistAlbumListParser();
        try {
            data = (HotArtistAlbumListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
        // Runs after both catch blocks, so it also logs a failed request, printing data as null.
        LogUtil.d("OnlineDataManager", "content . haald=" + data);
        
        return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return HotArtistSongListData 
     */
    public HotArtistSongListData getHotArtistSongList(String url, HashMap<String, String> arguments) {
        // Returns the parsed HotArtistSongListData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();

        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        HotArtistSongListData data = null;
        final HotArtistSongListParser parser = new HotArtistSongListParser();
        try {
            data = (HotArtistSongListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getDiyalbumList by url = " + url + e.getMessage());
        }
         
        return data;
    }
    
    /**
     * Takes no input and always sends a request to a fixed catalog endpoint with no arguments,
     * returning the parsed RadioListData or null on failure.
     */
    public RadioListData getRadioList(){
    	this.initHttpApi();
    	String url = "http://openapi.baidu.com/rest/2.0/music/radio/catalog?";
    	// Null arguments mean the request goes to the fixed url alone.
    	HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, null);
    	RadioListData data = null;
    	RadioListParser parser = new RadioListParser();
    	try {
    		data = (RadioListData)this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
		}  catch (IOException e1) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioList by url = " + url + e1.getMessage());
		} 
		catch (Exception e) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioList by url = " + url + e.getMessage());
		}
		return data;
    }
    
    /**
     * Fixed songlist endpoint; the caller's arguments map supplies the whole query, and no check
     * is made on it here.
     */
    public RadioPublicChannelData getRadioPublicChannel(HashMap<String, String> arguments){
    	this.initHttpApi();
    	String url = "http://openapi.baidu.com/rest/2.0/music/radio/songlist?";
    	HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
    	RadioPublicChannelData data = null;
    	RadioPublicChannelParser parser = new RadioPublicChannelParser();
    	try {
    		data = (RadioPublicChannelData)this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
		}  catch (IOException e1) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioPublicChannel by url = " + url + e1.getMessage());
		} 
		catch (Exception e) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioPublicChannel by url = " + url + e.getMessage());
		}
    	return data;
    }
    
    /**
     * The url comes from the caller and is checked for emptiness, unlike the two fixed-endpoint
     * radio methods above.
     */
    public RadioArtistChannelData getRadioArtistChannel(String url, HashMap<String, String> arguments){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	this.initHttpApi();
    	HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
    	RadioArtistChannelData data = null;
    	RadioArtistChannelParser parser = new RadioArtistChannelParser();
    	try {
			data = (RadioArtistChannelData)this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
		}  catch (IOException e1) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioArtistChannel by url = " + url + e1.getMessage());
		} 
		catch (Exception e) 
		{
			LogUtil.d("OnlineDataManager", "+++" + "getRadioArtistChannel by url = " + url + e.getMessage());
		}
    	return data;
    }
    
    /**
     * 根据Url来进行网络请求
     * 
     * @param url 目标url
     * @param arguments 参数列
     * @return SearchSuggestionData 
     */
    public SearchSuggestionData getSearchSuggestion(String url,
    	HashMap<String, String> arguments) {
        // Returns the parsed SearchSuggestionData, or null for an empty url or any failure.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();
        
        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
        SearchSuggestionData data = null;
        final SearchSuggestionDataParser parser = new SearchSuggestionDataParser();
        try {
            data = (SearchSuggestionData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            // Logged under the label getSearchResult, so suggestion failures and search failures
            // share a label in the log.
            LogUtil.d("OnlineDataManager", "+++" + "getSearchResult by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getSearchResult by url = " + url + e.getMessage());
        }
          
        return data;
    }
    
    /**
     * Returns a single PersonPhotoListItemData parsed by PersonPhotoListParser, or null for an
     * empty url or any failure.
     */
    public PersonPhotoListItemData getPersonPhotoList(String url,
        	HashMap<String, String> arguments) {
            if (StringUtils.isEmpty(url)) {
                return null;
            }
            this.initHttpApi();
            
            HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, arguments);
            PersonPhotoListItemData data = null;
            final PersonPhotoListParser parser = new PersonPhotoListParser();
            try {
                data = (PersonPhotoListItemData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
            } catch (IOException e1) {
                // The log label reads getRadioPersonalChannel, so look for that name when tracing
                // this method's failures.
                LogUtil.d("OnlineDataManager", "+++" + "getRadioPersonalChannel by url = " + url + e1.getMessage());
            } catch (Exception e) {
            	LogUtil.d("OnlineDataManager", "+++" + "getRadioPersonalChannel by url = " + url + e.getMessage());
            }
              
            return data;
        }
    
    /**
     * Takes only a url and sends no arguments; null for an empty url or on any exception.
     */
    public HDSongListData getHDSongList(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        this.initHttpApi();
        // Null arguments, so any query has to be inside the url the caller passes.
        HttpGet httpGet = this.httpApi.createHttpGet(this.context, url, null);
        HDSongListData data = null;
        final HDSongListParser parser = new HDSongListParser();
        try {
            data = (HDSongListData) this.httpApi.doHttpRequest(this.context, httpGet, parser, "UTF-8");
        } catch (IOException e1) {
            LogUtil.d("OnlineDataManager", "+++" + "getHDSongList by url = " + url + e1.getMessage());
        } catch (Exception e) {
        	LogUtil.d("OnlineDataManager", "+++" + "getHDSongList by url = " + url + e.getMessage());
        }
        return data;
    }
}
