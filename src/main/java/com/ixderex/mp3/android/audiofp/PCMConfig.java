/*
 * Static, mutable fields that act as one shared setting. Assigning any of them changes it for
 * every later reader in the process, with no locking.
 */
package com.ixderex.mp3.android.audiofp;

/**
 * The pcm-parameters the native code cuts and fingerprints the sample with. They start with these
 * values and are replaced by the ones the server sends (AudioFP.setPCMConfig).
 */
class PCMConfig {

    public static int version = 1;

    public static int mode = 0;

    public static int channel_num = 2;

    /**
     * The sample window, in seconds
     */
    public static double bgn_time = 0;

    /**
     * The defaults, bgn_time 0 and end_time 10, make the window the first ten seconds.
     */
    public static double end_time = 10;

    public static long bit_rate = 128000;

    public static long pcm_rate = 44100;

    public static long pcm_offset1 = 0;

    public static long pcm_offset2 = 0;

    /**
     * The part of the sample the two fingerprints cover, in seconds from its start
     */
    public static long md5_bgn_time = 0;

    public static long md5_end_time = 10;
}
