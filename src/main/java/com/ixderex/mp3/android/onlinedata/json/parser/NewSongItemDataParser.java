/*
 * Maps one song object from a new-songs JSON response onto a NewSongItemData by copying each
 * string field by its key. NewSongListParser hands it to ListParser for every entry of
 * "song_list".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.NewSongItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class NewSongItemDataParser extends Parser<NewSongItemData> {

    @Override
    public NewSongItemData parseInner(JSONObject json) throws ParserException {
        try {
            NewSongItemData data = new NewSongItemData();
            // optString gives an empty string rather than null when a key is absent, so every
            // field of the result is non-null even when the object is sparse. The later song_id
            // read assigns the same value again.
            data.mSongId = json.optString("song_id");
            data.mTitle = json.optString("title");
            data.mAuthor = json.optString("author");
            data.mAlbumId = json.optString("album_id");
            data.mAlbumTitle = json.optString("album_title");
            data.mTingUid = json.optString("ting_uid");
            data.mLrcLink = json.optString("lrclink");
            data.mPicBig = json.optString("pic_big");
            data.mPicSmall = json.optString("pic_small");
            data.mArtistId = json.optString("artist_id");
            data.mSongId = json.optString("song_id");
            data.mSongCopyType = json.optString("copy_type");
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
