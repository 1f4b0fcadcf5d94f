/*
 * A generic list holder; subclasses add their own count fields and read them through the
 * package-level toCount.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list replies. The list starts empty; setItems stores the list the parser hands
 * over as given, so a missing or empty array in the reply leaves it null.
 */
public class BaseListData<T extends BaseObject> extends BaseObject {

	public List<T> mItems = new ArrayList<T>();

	public void setItems(List<T> items) {
		mItems = items;
	}

	public List<T> getItems() {
		return mItems;
	}

	/**
	 * A count field kept as text, as a number; 0 when it is not one.
	 */
	static int toCount(String count) {
		try {
			// parseInt(null) also throws NumberFormatException, so a null count gives 0. "12"
			// gives 12, while " 12" or "1.5" gives 0.
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
