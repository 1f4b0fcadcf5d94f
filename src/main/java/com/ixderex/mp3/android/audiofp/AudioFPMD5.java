package com.ixderex.mp3.android.audiofp;

/**
 * The two fingerprint values of a sample, made by the native getAudioFP
 */
class AudioFPMD5 {

    /**
     * Fingerprint of the front part of the sample
     */
    public long beginmd5;

    /**
     * Fingerprint of the back part of the sample
     */
    public long endmd5;
}
