/*
 * Copies one song hit from a search response into a SearchResultSong. It strips em highlight tags
 * from the title, author and album title and copies the ids, lyric link and copy type unchanged.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultSong;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultSongParser extends Parser<SearchResultSong> {

    @Override
    public SearchResultSong parseInner(JSONObject json) throws ParserException {
        try {
            SearchResultSong song = new SearchResultSong();

            song.mSongId = json.optString("song_id");
            // filter query highlight tag
            song.mTitle = filterEmTag(json.optString("title"));
            song.mAuthor = filterEmTag(json.optString("author"));
            song.mAlbumId = json.optString("album_id");
            song.mAlbumTitle = filterEmTag(json.optString("album_title"));
            song.mLrcLink = json.optString("lrclink");
            song.mSongCopyType = json.optString("copy_type");

            return song;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

    /**
     * Input that StringUtils reports as empty returns null, so a missing title becomes null rather
     * than the empty string optString gave. Otherwise the pattern removes "<em>", "</em>" and any
     * "<" plus one character plus "em>"; for example, "<em>Love</em> Song" becomes "Love Song".
     */
    private String filterEmTag(String filterString) {
        if (StringUtils.isEmpty(filterString)) {
            return null;
        }

        String value = filterString.replaceAll("(<.em>)|(<em>)|(</em>)", "");
        return value;
    }

}
