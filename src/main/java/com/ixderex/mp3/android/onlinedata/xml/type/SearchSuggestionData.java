/*
 * Search suggestions as plain strings, kept in the order that addItem receives them; duplicates
 * and nulls are kept as well.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class SearchSuggestionData extends BaseObject {
	public ArrayList<String> mItems = new ArrayList<String>();

	public void addItem(String item) {
		mItems.add(item);
	}
}
