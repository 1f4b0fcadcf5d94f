/*
 * Builds one official DIY album together with its songs. The album's header strings are copied
 * from the top-level object, and ListParser expands its "list" array into song entries with
 * DiyalbumListItemSongDataParser. The header keys match the ones OfficialDiyListItemParser reads,
 * but that parser stops at the header.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.DiyalbumListItemSongData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialDiyAlbumParser extends Parser<OfficialDiyListItemData> {

    public OfficialDiyAlbumParser() {
    }

    @Override
    public OfficialDiyListItemData parseInner(JSONObject json) throws ParserException {
        try {
            OfficialDiyListItemData data = new OfficialDiyListItemData();
            data.mCreateTime = json.optString("createTime");
            data.mAlbumName = json.optString("name");
            data.mAlbumPic = json.optString("pic");
            data.mCode = json.optString("code");
            data.mDesc = json.optString("desc");

            // A missing or non-array "list" makes optJSONArray return null, which is passed to
            // ListParser as is.
            JSONArray array = json.optJSONArray("list");
            List<DiyalbumListItemSongData> dalisds = new ListParser<DiyalbumListItemSongData>().parseJsonObjectArray(array,
                    new DiyalbumListItemSongDataParser());
            data.setItems(dalisds);
            return data;
        } catch (Exception e) {
            // Any exception from the nested song parsing is logged and rethrown as a
            // ParserException carrying only its message, so the partly filled object is dropped.
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
