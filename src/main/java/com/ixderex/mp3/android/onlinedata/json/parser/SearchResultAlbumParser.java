/*
 * Copies one album hit from a search response (ids, author, title, song total, publish time and
 * two picture URLs) into a SearchResultAlbum. SearchResultDataParser calls it on the "album"
 * object.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultAlbum;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultAlbumParser extends Parser<SearchResultAlbum> {

    public SearchResultAlbumParser() {
    }

    @Override
    public SearchResultAlbum parseInner(JSONObject json) throws ParserException {
        try {
            SearchResultAlbum data = new SearchResultAlbum();
            data.mAlbumId = json.optString("album_id");
            data.mArtistId = json.optString("artist_id");
            data.mAuthor = json.optString("author");
            data.mTitle = json.optString("title");
            // songs_total and publishtime stay strings as sent, and a missing key gives an empty
            // string, not null. Unlike SearchResultSongParser, this parser strips no highlight
            // tags.
            data.mSongsTotal = json.optString("songs_total");
            data.mPublishTime = json.optString("publishtime");

            data.mPicSmall = json.optString("pic_small");
            data.mPicBig = json.optString("pic_big");

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
