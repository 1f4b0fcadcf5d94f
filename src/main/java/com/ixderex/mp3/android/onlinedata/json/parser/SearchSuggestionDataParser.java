/*
 * Collects the non-empty strings of the "suggestion_list" array into a SearchSuggestionData in
 * array order, skipping null slots and empty entries.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.SearchSuggestionData;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestionDataParser extends Parser<SearchSuggestionData> {

    @Override
    public SearchSuggestionData parseInner(JSONObject json) throws ParserException {
        SearchSuggestionData data = new SearchSuggestionData();
        try {
            JSONArray array = json.optJSONArray("suggestion_list");
            // When "suggestion_list" is missing, array is null and length() throws. The catch
            // reports that as a ParserException with a fixed message instead of the exception's
            // own.
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                if (array.isNull(i) || StringUtils.isEmpty(array.getString(i))) {
                    continue;
                }
                data.addItem(array.getString(i));
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException("parse json error");
        }
    }

}
