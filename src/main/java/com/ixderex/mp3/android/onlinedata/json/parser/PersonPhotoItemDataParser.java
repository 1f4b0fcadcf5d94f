/*
 * Copies one photo entry (author, picture URL and the "sizew"/"sizeh" dimensions) into a
 * PersonPhotoItemData. PersonPhotoListParser applies it to every element of "photolist".
 */
package com.ixderex.mp3.android.onlinedata.json.parser;

import com.ixderex.mp3.android.onlinedata.xml.type.PersonPhotoItemData;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

public class PersonPhotoItemDataParser extends Parser<PersonPhotoItemData> {

    public PersonPhotoItemDataParser() {
    }

    @Override
    public PersonPhotoItemData parseInner(JSONObject json) throws ParserException {
        try {
            PersonPhotoItemData photo = new PersonPhotoItemData();
            photo.mAuthor = json.optString("author");
            photo.mPicUrl = json.optString("pic");
            // Width and height stay strings exactly as sent, for example "640" and "480", and
            // become empty strings when absent; no numeric parsing happens here.
            photo.mWidth = json.optString("sizew");
            photo.mHeight = json.optString("sizeh");
            return photo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getLocalizedMessage());
        }
    }

}
