/*
 * A list of top-list song groups, each one a TopListSongsData.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class TopListData extends BaseListData<TopListSongsData> {
}
