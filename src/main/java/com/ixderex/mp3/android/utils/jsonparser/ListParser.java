package com.ixderex.mp3.android.utils.jsonparser;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * ListParser implement
 */
public class ListParser<T extends BaseObject> {

    /**
     * parse json array to list
     * 
     * @param jsonArray
     *            the json array
     * @param parser
     *            a single parser for json object parse
     * @return list
     * @throws ParserException
     */
    public <E extends T> List<E> parseJsonObjectArray(final JSONArray jsonArray, final Parser<E> parser) throws ParserException {
        // A null or empty array yields null, not an empty list, so callers must check for null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        try {
            final List<E> list = new ArrayList<E>();
            final int len = jsonArray.length();
            for (int index = 0; index < len; index++) {
                // Each element is re-serialised and parsed again by the single parser. A
                // non-object element or one failing element aborts the whole list.
                list.add(parser.parse(jsonArray.getJSONObject(index).toString()));
            }
            return list;
        } catch (final Exception e) {
            // Every failure is wrapped, so callers only see ParserException.
            throw new ParserException(e.getLocalizedMessage());
        }
    }
}
