/*
 * A namespace for two nested BaseObject types: SongUrlDetail for one file entry, and SongInfo for
 * the song together with a list of those entries.
 */
package com.ixderex.mp3.android.download;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The song detail that SongInfoParser builds from "songinfo", with the file links that
 * FileUrlParser builds from "songurl.url".
 */
public class SongDetailInfo {

    public static class SongUrlDetail extends BaseObject {

        public String fileBitrate;
        public String fileLink;
        public String fileExtension;
        public String fileSize;
        public String isAuditionUrl;

        public SongUrlDetail() {}
    }

    public static class SongInfo extends BaseObject {

        public String songId;
        public String picBig;
        public String picSmall;
        public String lrcLink;
        public String tingUid;
        public String title;
        public String author;
        public String albumId;
        public String albumTitle;
        public String publishTime;
        public String fileDuration;
        public String copyType;

        /**
         * The list starts empty, so a reply without "songurl" gives an empty list rather than
         * null.
         */
        public List<SongUrlDetail> urls = new ArrayList<SongUrlDetail>();

        public SongInfo() {}

        /**
         * Stores the given list itself in place of the default. A null argument makes urls null.
         */
        public void setUrls(List<SongUrlDetail> urls) {
            this.urls = urls;
        }
    }
}
