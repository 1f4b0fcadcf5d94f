/*
 * Base for JSON parsers: parse turns a string into a JSONObject and hands it to the subclass's
 * parseInner to build the result. It then copies any error_code and error_msg fields onto that
 * result, so server-reported errors ride along on a normal object. Any failure along the way comes
 * out as a ParserException.
 */
package com.ixderex.mp3.android.utils.jsonparser;

import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import org.json.JSONObject;

/**
 * 
 * Parser implement
 */
public abstract class Parser<T extends BaseObject> {

    /**
     * constructor
     */
    public Parser() {
        super();
    }

    /**
     * parse
     * 
     * @param s
     *            the json string
     * @return object
     * @throws ParserException
     */
    public T parse(final String s) throws ParserException {
        // Empty input yields null rather than an exception, so callers must check for null.
        if (StringUtils.isEmpty(s)) {
            return null;
        }

        try {
            final JSONObject jsonObject = new JSONObject(s);
            final T obj = parseInner(jsonObject);
            // The has() checks leave the object's error fields untouched when the keys are absent;
            // optInt gives 0 if error_code is not a number.
            if (jsonObject.has("error_code")) {
                obj.setErrorCode(jsonObject.optInt("error_code"));
            }
            if (jsonObject.has("error_msg")) {
                obj.setErrorDescription(jsonObject.optString("error_msg"));
            }
            return obj;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

    /**
     * parse json object to object
     * 
     * @param jsonObject
     *            json object
     * @return object
     * @throws ParserException
     */
    public abstract T parseInner(final JSONObject jsonObject) throws ParserException;

}
