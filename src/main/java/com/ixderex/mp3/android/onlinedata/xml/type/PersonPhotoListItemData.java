/*
 * A list of person photo items, with all of its behaviour coming from BaseListData.
 */
package com.ixderex.mp3.android.onlinedata.xml.type;

public class PersonPhotoListItemData extends BaseListData<PersonPhotoItemData> {
}
