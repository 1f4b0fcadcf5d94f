/*
 * Holds only public string fields and adds no behaviour to BaseObject; fields not set stay null.
 */
package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * The song the server recognised, or only an error code
 */
public class SongDetails extends BaseObject {

    public String id;

    public String title;

    public String singer;

    public String version;

    public String album;

    public String lrclink;
}
