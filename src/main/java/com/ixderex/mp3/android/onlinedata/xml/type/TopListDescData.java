/*
 * A list of top-list descriptions, each one a TopListDescItemData.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class TopListDescData extends BaseListData<TopListDescItemData> {
}
