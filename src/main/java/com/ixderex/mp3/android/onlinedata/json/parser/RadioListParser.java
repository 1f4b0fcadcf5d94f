/*
 * Parses the top-level radio list. The "error_code" string is stored first. RadioCatalogItemParser
 * then turns each element of the "catalog" array into a RadioItemData and, in turn, parses that
 * category's channels.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.RadioItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.RadioListData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioListParser extends Parser<RadioListData> {

    public RadioListParser() {
    }

    @Override
    public RadioListData parseInner(JSONObject json) throws ParserException {
        try {
            RadioListData data = new RadioListData();
            data.mErrorCode = json.optString("error_code");
            // The error code is not checked before parsing. On a reply without "catalog",
            // optJSONArray returns null and that null reaches ListParser.
            JSONArray array = json.optJSONArray("catalog");
            List<RadioItemData> items = new ListParser<RadioItemData>().parseJsonObjectArray(array, new RadioCatalogItemParser());
            data.setItems(items);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
