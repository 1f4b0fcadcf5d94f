/*
 * Reads only the header of an official DIY album (creation time, name, picture, code and
 * description) into an OfficialDiyListItemData and leaves its song list unset.
 * OfficialDiyListParser uses it for each entry of "albumList".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class OfficialDiyListItemParser extends Parser<OfficialDiyListItemData> {

    public OfficialDiyListItemParser() {
    }

    @Override
    public OfficialDiyListItemData parseInner(JSONObject json) throws ParserException {
        try {
            OfficialDiyListItemData data = new OfficialDiyListItemData();

            // Through optString, missing keys become empty strings, so none of these fields is
            // left null.
            data.mCreateTime = json.optString("createTime");
            data.mAlbumName = json.optString("name");
            data.mAlbumPic = json.optString("pic");
            data.mCode = json.optString("code");
            data.mDesc = json.optString("desc");

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
