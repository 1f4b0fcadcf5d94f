/*
 * Copies one artist hit from a search response (artist id, ting_uid, name, area, album and song
 * totals, company and two avatar sizes) into a SearchResultArtist. SearchResultDataParser invokes
 * it on the "artist" object.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchResultArtist;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class SearchResultArtistParser extends Parser<SearchResultArtist> {

    public SearchResultArtistParser() {
    }

    @Override
    public SearchResultArtist parseInner(JSONObject json) throws ParserException {
        try {
            SearchResultArtist data = new SearchResultArtist();
            data.mArtistId = json.optString("artist_id");
            data.mTingUid = json.optString("ting_uid");
            data.mName = json.optString("name");
            data.mArea = json.optString("area");
            // The totals stay as the reply's strings, and an absent key becomes an empty string.
            // No highlight markup is removed from the name, unlike the song parser's title
            // handling.
            data.mAlbumsTotal = json.optString("albums_total");
            data.mSongsTotal = json.optString("songs_total");
            data.mCompany = json.optString("company");
            data.mAvatarMiddle = json.optString("avatar_middle");
            data.mAvatarSmall = json.optString("avatar_small");

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
