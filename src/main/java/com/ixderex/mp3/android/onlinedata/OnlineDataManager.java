/*
 * Fetches music catalog data over HTTP and turns each response into a typed result object. Each
 * public method calls createHttpApi to build a new ParserHttpApi, builds a GET request from a URL
 * plus optional query parameters, then runs it through a parser chosen for its result type and
 * decodes the body with a fixed character set. Any exception from the request or the parse is
 * logged and swallowed. Callers therefore get null both for a rejected URL and for any failure,
 * and cannot tell the two apart. Three methods use fixed endpoint URLs, so they skip the URL
 * check.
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
import com.ixderex.mp3.android.onlinedata.json.parser.SongUrlParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListDescParser;
import com.ixderex.mp3.android.onlinedata.json.parser.TopListParser;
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
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlType;
import com.ixderex.mp3.android.onlinedata.xml.type.TopListData;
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
 * Holds the shared context and the most recently created HTTP helper; every fetch method follows
 * the same sequence of URL check, helper creation, GET creation, request and parse, then catch and
 * log.
 */
class OnlineDataManager {

    /**
     * Tag for every LogUtil.d call below, including the failure logs that stand in for thrown
     * exceptions.
     */
    private static final String TAG = "OnlineDataManager";

    /**
     * Passed to both createHttpGet and doHttpRequest on every call, so it must stay valid for as
     * long as this manager is used.
     */
    Context mContext;
    /**
     * Overwritten by createHttpApi at the start of each fetch. The field only ever holds the
     * helper made for the latest call, and each method uses it right after creating it.
     */
    private  ParserHttpApi mHttpApi;
    /**
     * The value returned by OnlineManagerEngine.getInstance is not stored; only the context is
     * kept for later requests.
     */
    public OnlineDataManager(Context context) {
        mContext = context;
        OnlineManagerEngine.getInstance(mContext);
    }
    
    /**
     * Builds a new HTTP client and parser helper on each call rather than reusing one, so no
     * connection state carries over between fetches.
     */
    private void createHttpApi() {
    	DefaultHttpClient httpClient = AbstractHttpApi.createHttpClient();
    	mHttpApi = new ParserHttpApi(httpClient, "1");
    }
    
    /**
     * Returns null without any network access when the URL is empty; otherwise returns the parsed
     * lyric links, or null if the request or parse throws.
     */
    public LyricLinksData getLyricLinks(String url, HashMap<String, String> params){
    	
    	// Guard shared by most methods: for example, getLyricLinks("", params) stops here and no
    	// client is ever created.
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	// Must run before createHttpGet, because mHttpApi is null until the first call to
    	// createHttpApi.
    	createHttpApi();
    	// The params map is handed to the helper to build the request; a null map is passed in
    	// some methods below, so the helper accepts null.
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	LyricLinksData lld = null;
    	try {
            // The cast depends on the parser's result type; if it does not match, the resulting
            // ClassCastException is caught by the generic branch and the method returns null.
            lld = (LyricLinksData)mHttpApi.doHttpRequest(mContext, httpGet, new LyricLinksParser(), "UTF-8");
        } catch (IOException e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getLyricLinks by url = " + url + e.getMessage());
        } catch (Exception e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getLyricLinks by url = " + url + e.getMessage());
        }
        // Still null here if either catch branch ran.
        return lld;
    }
    
    /**
     * parseSongOnly is handed to the parser's constructor, so the same endpoint can be parsed into
     * either a song-only result or a fuller one depending on the caller.
     */
    public SearchResultData getSearchResult(String url, boolean parseSongOnly,  HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	SearchResultData srd = null;
    	// A new parser is built per call, so the parseSongOnly flag never leaks between searches.
    	SearchResultDataParser srdp = new SearchResultDataParser(parseSongOnly);
    	try {
            srd = (SearchResultData)mHttpApi.doHttpRequest(mContext, httpGet, srdp, "UTF-8");
        } catch (IOException e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSearchResult by url = " + url + e.getMessage());
        } catch (Exception e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSearchResult by url = " + url + e.getMessage());
        }
        return srd;
    }
    
    /**
     * Same sequence as getLyricLinks, with SingerDetailsParser; null on an empty URL or on any
     * failure.
     */
    public SingerDetails getSingerDetails(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	SingerDetails sd = null;
    	try {
            sd = (SingerDetails)mHttpApi.doHttpRequest(mContext, httpGet, new SingerDetailsParser(), "UTF-8");
        } catch (IOException e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSingerDetails by url = " + url + e.getMessage());
        } catch (Exception e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSingerDetails by url = " + url + e.getMessage());
        }
        return sd;
    }
    
    /**
     * Same sequence as the others, but it also logs the request URL before sending, which helps
     * match failures to requests.
     */
    public SongDetail getSongDetail(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	// Logged before the request, so the URL appears in the log even when the request then
    	// fails.
    	LogUtil.d(TAG, "song detail request:" + url);
    	SongDetail sd = null;
    	try {
    		sd = (SongDetail)mHttpApi.doHttpRequest(mContext, httpGet, new SongDetailParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getSongDetail by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getSongDetail by url = " + url + e.getMessage());
    	}
    	return sd;
    }
    
    /**
     * Uses its own guard instead of StringUtils.isEmpty: a URL of only spaces, such as "   ",
     * trims to length 0 and returns null without a request.
     */
    public SongUrlType getSongUrlInfo(String url, HashMap<String, String> params){
    	if (url == null || url.trim().length() == 0) {
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	SongUrlType songUrl = null;
    	try {
            // Decoded as GBK instead of UTF-8 like the other methods, so the parser receives text
            // in the character set this endpoint is read with.
            songUrl = (SongUrlType)mHttpApi.doHttpRequest(mContext, httpGet, new SongUrlParser(), "GBK" );
        } catch (IOException e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSongUrlInfo by url = " + url + e.getMessage());
        } catch (Exception e) {
            /*ignore*/
            LogUtil.d(TAG, "+++getSongUrlInfo by url = " + url + e.getMessage());
        }
        return songUrl;
    }
    
    /**
     * Returns the new-song list, or null on an empty URL or on failure.
     */
    public NewSongListData getNewSongList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	NewSongListData nsld = null;
    	try {
    		// The log text below uses the getTopList label, so failures from this method appear
    		// under that name in the log.
    		nsld = (NewSongListData)mHttpApi.doHttpRequest(mContext, httpGet, new NewSongListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	}
    	return nsld;
    }
    
    /**
     * Same sequence with NewAlbumListParser; returns null on an empty URL or on failure.
     */
    public NewAlbumListData getNewAlbumList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	NewAlbumListData nald = null;
    	try {
    		nald = (NewAlbumListData)mHttpApi.doHttpRequest(mContext, httpGet, new NewAlbumListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getNewAlbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getNewAlbumList by url = " + url + e.getMessage());
    	}
    	return nald;
    }
    
    /**
     * Returns the chart list parsed by TopListParser, or null on an empty URL or on failure.
     */
    public TopListData getTopList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	TopListData tld = null;
    	try {
    		tld = (TopListData)mHttpApi.doHttpRequest(mContext, httpGet, new TopListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	}
    	return tld;
    }
    
    // Billboard song list
    public TopListSongsData getTopItems(String type, HashMap<String, String> params){
    	// There is no URL check here because the endpoint is fixed; only the params map and type
    	// vary between calls.
    	createHttpApi();
    	String url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
    	// The caller's params are combined with this fixed base URL ending in "?", so chart
    	// selection comes entirely from params.
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	TopListSongsData tlsd = null;
    	TopListSongParser parser = new TopListSongParser();
    	// The type must be set before doHttpRequest, because the parser reads it while parsing the
    	// response.
    	parser.setType(type);
    	try {
    		tlsd = (TopListSongsData)mHttpApi.doHttpRequest(mContext, httpGet, parser, "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	}
    	return tlsd;
    }
    
    // Billboard description list
    public TopListDescData getTopDescItems(String url){
    	createHttpApi();
    	// Passes null for params, so the URL must already carry any query string it needs.
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, null);
    	TopListDescData tldd = null;
    	TopListDescParser parser = new TopListDescParser();
    	try {
    		tldd = (TopListDescData)mHttpApi.doHttpRequest(mContext, httpGet, parser, "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getTopList by url = " + url + e.getMessage());
    	}
    	return tldd;
    }
    
    /**
     * Result is the list form; getOfficialAlbumItem below uses a different parser for a single
     * entry, and the two are not interchangeable.
     */
    public OfficialDiyListData getOfficialAlbumList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	// Same sequence as the single-item variant below, but with OfficialDiyListParser, which
    	// yields the list type.
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	OfficialDiyListData dld = null;
    	try {
    		dld  = (OfficialDiyListData)mHttpApi.doHttpRequest(mContext, httpGet, new OfficialDiyListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	return dld;
    }
    
    /**
     * Fetches one entry with OfficialDiyAlbumParser; the result is a single list-item object, not
     * a full list.
     */
    public OfficialDiyListItemData getOfficialAlbumItem(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	OfficialDiyListItemData dlid = null;
    	try {
    		dlid  = (OfficialDiyListItemData)mHttpApi.doHttpRequest(mContext, httpGet, new OfficialDiyAlbumParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumItem by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumItem by url = " + url + e.getMessage());
    	}
    	return dlid;
    }
    
    /**
     * Returns the album list from AlbumListParser, or null on an empty URL or on failure.
     */
    public AlbumListData getAlbumList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	AlbumListData ald = null;
    	try {
    		// Log labels in this and the following methods reuse the getDiyalbumList text, so they
    		// do not identify which fetch failed; the URL in the message does.
    		ald  = (AlbumListData)mHttpApi.doHttpRequest(mContext, httpGet, new AlbumListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	return ald;
    }
    
    /**
     * Fetches a single album as a list-item object, using AlbumInfoDataParser rather than the list
     * parser.
     */
    public AlbumListItemData getAlbumItem(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	AlbumListItemData alid = null;
    	try {
    		alid  = (AlbumListItemData)mHttpApi.doHttpRequest(mContext, httpGet, new AlbumInfoDataParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	return alid;
    }
    
    /**
     * Returns the popular-artist list, or null on an empty URL or on failure.
     */
    public HotArtistListData getHotArtistList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	HotArtistListData hald = null;
    	try {
    		hald  = (HotArtistListData)mHttpApi.doHttpRequest(mContext, httpGet, new HotArtistListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	return hald;
    }
    
    /**
     * Same sequence with HotArtistAlbumListParser, and it logs the result afterwards.
     */
    public HotArtistAlbumListData getHotArtistAlbumList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	HotArtistAlbumListData haald = null;
    	try {
    		haald  = (HotArtistAlbumListData)mHttpApi.doHttpRequest(mContext, httpGet, new HotArtistAlbumListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	// Runs after the try block, so it logs null when the request or parse failed, as well as
    	// the parsed object on success.
    	LogUtil.d(TAG, "content . haald="+haald);
    	return haald;
    }
    
    /**
     * Returns the artist's song list from HotArtistSongListParser, or null on an empty URL or on
     * failure.
     */
    public HotArtistSongListData getHotArtistSongList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	HotArtistSongListData hasld = null;
    	try {
    		hasld  = (HotArtistSongListData)mHttpApi.doHttpRequest(mContext, httpGet, new HotArtistSongListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getDiyalbumList by url = " + url + e.getMessage());
    	}
    	return hasld;
    }
    
    // FM radio catalog
    public RadioListData getRadioList(){
    	createHttpApi();
    	String url = "http://openapi.baidu.com/rest/2.0/music/radio/catalog?";
    	// null params mean the request URL is the fixed catalog address as written.
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, null);
    	RadioListData hasld = null;
    	try {
    		hasld  = (RadioListData)mHttpApi.doHttpRequest(mContext, httpGet, new RadioListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioList by url = " + url + e.getMessage());
    	}
    	return hasld;
    }
    
    // FM 大众电台
    public RadioPublicChannelData getRadioPublicChannel(HashMap<String, String> params){
    	createHttpApi();
    	String url = "http://openapi.baidu.com/rest/2.0/music/radio/songlist?";
    	// A null params map is passed straight to createHttpGet, which then only adds whatever
    	// that helper adds by itself.
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	RadioPublicChannelData rpcd = null;
    	try {
    		rpcd = (RadioPublicChannelData)mHttpApi.doHttpRequest(mContext, httpGet, new RadioPublicChannelParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioPublicChannel by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioPublicChannel by url = " + url + e.getMessage());
    	}
    	return rpcd;
    }
    
    // FM 歌手电台
    public RadioArtistChannelData getRadioArtistChannel(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	RadioArtistChannelData racd = null;
    	try {
    		racd  = (RadioArtistChannelData)mHttpApi.doHttpRequest(mContext, httpGet, new RadioArtistChannelParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioArtistChannel by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioArtistChannel by url = " + url + e.getMessage());
    	}
    	return racd;
    }
    
    
    /**
     * Returns search suggestions, or null on an empty URL or on failure; the parser takes no
     * options, unlike SearchResultDataParser.
     */
    public SearchSuggestionData getSearchSuggestionResult(String url,  HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	SearchSuggestionData srd = null;
    	// Built before the try block, so a constructor failure here would not be caught by the
    	// handlers below.
    	SearchSuggestionDataParser srdp = new SearchSuggestionDataParser();
    	try {
    		// Failures log under the getSearchResult label even though this is the suggestion
    		// fetch.
    		srd = (SearchSuggestionData)mHttpApi.doHttpRequest(mContext, httpGet, srdp, "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getSearchResult by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getSearchResult by url = " + url + e.getMessage());
    	}
    	return srd;
    }
    
    /**
	 * 获取个人相册，本地相册数据
	 * 
	 */
    public PersonPhotoListItemData getLocalPersonalPhotoList(String url, HashMap<String, String> params){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, params);
    	PersonPhotoListItemData rpcd = null;
    	try {
    	// Its failure logs use the getRadioPersonalChannel label, so search the log for that text
    	// when tracing this fetch.
    	rpcd = (PersonPhotoListItemData)mHttpApi.doHttpRequest(mContext, httpGet, new PersonPhotoListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioPersonalChannel by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getRadioPersonalChannel by url = " + url + e.getMessage());
    	}
    	return rpcd;
    }
    
    /**
     * Takes only a URL: null params are passed, so any query string must already be part of the
     * URL. Returns null on an empty URL or on failure.
     */
    public HDSongListData getHDSongList(String url){
    	if(StringUtils.isEmpty(url)){
    		return null;
    	}
    	createHttpApi();
    	HttpGet httpGet = mHttpApi.createHttpGet(mContext, url, null);
    	HDSongListData rpcd = null;
    	try {
    		// The same pattern as every method above; on success the parsed HD song list is
    		// returned, otherwise rpcd stays null.
    		rpcd = (HDSongListData)mHttpApi.doHttpRequest(mContext, httpGet, new HDSongListParser(), "UTF-8");
    	} catch (IOException e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getHDSongList by url = " + url + e.getMessage());
    	} catch (Exception e) {
    		/*ignore*/
    		LogUtil.d(TAG, "+++getHDSongList by url = " + url + e.getMessage());
    	}
    	return rpcd;
    }
}
