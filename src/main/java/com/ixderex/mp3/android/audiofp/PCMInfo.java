package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * This structure holds the pcm-parameters returned by the server when it asks for them
 */
class PCMInfo extends BaseObject {

    /**
     * The version of pcm-parameters
     */
    public String version;

    /**
     * The mode of pcm-parameters
     */
    public String mode;

    /**
     * The channel number of pcm-parameters
     */
    public String channel_num;

    /**
     * The begin time of pcm-parameters
     */
    public String bgn_time;

    /**
     * The end time of pcm-parameters
     */
    public String end_time;

    /**
     * The bit rate of pcm-parameters
     */
    public String bit_rate;

    /**
     * The pcm rate of pcm-parameters
     */
    public String pcm_rate;

    /**
     * The first offset of pcm-parameters
     */
    public String pcm_offset1;

    /**
     * The second offset of pcm-parameters
     */
    public String pcm_offset2;

    /**
     * The begin time of pcm-parameters used to calculate MD5
     */
    public String md5_bgn;

    /**
     * The end time of pcm-parameters used to calculate MD5
     */
    public String md5_end;
}
