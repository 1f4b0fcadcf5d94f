/*
 * Converts a photo-list response into a PersonPhotoListItemData. ListParser runs
 * PersonPhotoItemDataParser over each element of the "photolist" array, and the resulting list is
 * stored on the data object.
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoListItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.ListParser;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonPhotoListParser extends Parser<PersonPhotoListItemData> {

    public PersonPhotoListParser() {
    }

    @Override
    public PersonPhotoListItemData parseInner(JSONObject json) throws ParserException {
        try {
            PersonPhotoListItemData data = new PersonPhotoListItemData();
            // The key is all lowercase, "photolist". optJSONArray gives null for a missing key or
            // a non-array value, and that null is passed unchanged to ListParser.
            JSONArray array = json.optJSONArray("photolist");

            List<PersonPhotoItemData> photos = new ListParser<PersonPhotoItemData>().parseJsonObjectArray(array, new PersonPhotoItemDataParser());
            data.setItems(photos);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
