/*
 * Forwards hashing to StringUtils.md5s; ImageUtils uses it for cache file names.
 */
package com.baidu.utils;

import com.ixderex.mp3.android.utils.StringUtils;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

    public static String encode(String str) {
        return StringUtils.md5s(str);
    }
}
