/*
 * Parses a search response into a SearchResultData. It reads the query text and "rs_words" first,
 * then the songs through SearchResultSongParser, then "total" from the "pages" object. Unless the
 * parser was built for songs only, it goes on to add the artist and album hits through their own
 * parsers.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultData;
import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultDataParser extends Parser<SearchResultData> {
    
    /**
     * Set once in the constructor. When true, parsing stops after the songs and page total, and
     * artist and album info stay unset.
     */
    private boolean mParseSongOnly;

    public SearchResultDataParser(boolean parseSongOnly) {
        mParseSongOnly = parseSongOnly;
    }

    @Override
    public SearchResultData parseInner(JSONObject json) throws ParserException {
        try {
            SearchResultData data = new SearchResultData();
            data.mQuery = json.optString("query");
            data.mRsWords = json.optString("rs_words");
            // has() guards the key, so without "song_list" mItems is not assigned at all. If the
            // key is present but is not an array, optJSONArray gives null, and that null still
            // goes to ListParser.
            if (json.has("song_list")) {
                JSONArray array = json.optJSONArray("song_list");
                List<SearchResultSong> listItems = new ListParser<SearchResultSong>().parseJsonObjectArray(array, new SearchResultSongParser());
                data.mItems = listItems;
            }
            JSONObject pageObj = json.optJSONObject("pages");
            if (pageObj != null) {
                data.mTotalCount = pageObj.optString("total");
            }
            if (mParseSongOnly) {
                return data;
            }
            if (json.optJSONObject("artist") != null) {
                SearchResultArtistParser marp = new SearchResultArtistParser();
                // The nested object is serialised back to text and handed to the inherited parse
                // method. Any ParserException it raises lands in the catch below and drops the
                // whole result.
                data.mArtistInfo = marp.parse(json.optJSONObject("artist").toString());
            }
            if (json.optJSONObject("album") != null) {
                SearchResultAlbumParser marp = new SearchResultAlbumParser();
                data.mAlbumInfo = marp.parse(json.optJSONObject("album").toString());
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
