/*
 * Parses a page of official DIY albums. ListParser runs OfficialDiyListItemParser over each
 * element of "albumList", so the entries carry headers only, and the "total" value is kept on the
 * result.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListData;
import com.ixderex.mp3.android.onlinedata.xml.type.OfficialDiyListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialDiyListParser extends Parser<OfficialDiyListData> {

    public OfficialDiyListParser() {
    }

    @Override
    public OfficialDiyListData parseInner(JSONObject json) throws ParserException {
        try {
            OfficialDiyListData data = new OfficialDiyListData();
            JSONArray array = json.optJSONArray("albumList");
            List<OfficialDiyListItemData> odlids = new ListParser<OfficialDiyListItemData>().parseJsonObjectArray(array,
                    new OfficialDiyListItemParser());
            data.setItems(odlids);
            // total is stored as the raw string. A missing key gives an empty string, so the value
            // is not guaranteed to be numeric.
            data.mTotalCount = json.optString("total");
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
