package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

/**
 * A structure include the key data returned from web-service when get the result from a requesting
 */
class AudioFPResult extends BaseObject {
    
    /**
     * Songdetails returned
     */
    public SongDetails sd;
    
    /**
     * PCMinfo returned 
     */
    public PCMInfo pcm;
}
