/*
 * The radio groups of a reply as list items, plus the reply's error code.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

/**
 * mErrorCode keeps the reply's error_code as text.
 */
public class RadioListData extends BaseListData<RadioItemData> {
	public String mErrorCode;
}
