/*
 * A plain map cache for parsed replies. Each read, write and clear locks the cache object, while
 * getItems hands out the map without locking. Values are looked up by the exact URL string.
 */
package com.ixderex.mp3.android.onlinedata;

import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.LinkedHashMap;

/**
 * <p/>
 *
 * @Description: 缓存数据的泛型具体类
 */
class OnlineDataCache<T extends BaseObject> {

    /**
     * Keyed by URL in insertion order. Nothing is evicted; entries stay until releaseData.
     */
    private LinkedHashMap<String, T> mDataItems;

    public OnlineDataCache(int capacity) {
        mDataItems = new LinkedHashMap<String, T>();
    }
    
    /**
     * Returns null for an empty URL or a missing key.
     */
    public T getItemsByKeyUrl(String url) {
        synchronized (this) {
            if (!StringUtils.isEmpty(url)) {
                // An empty map returns null without a lookup, the same result as a missing key.
                if (null != mDataItems && mDataItems.size() > 0) {
                    T cacheItems = mDataItems.get(url);
                    if (cacheItems != null) {
                        return cacheItems;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A repeated URL replaces the earlier entry.
     */
    public void cacheItemsByKeyUrl(String url, T catchObject, boolean alwaysCache) {
        synchronized (this) {
            if (mDataItems != null) {
                // A null catchObject is stored as well. A later get then returns null, which
                // cannot be told apart from a missing URL.
                mDataItems.put(url, catchObject);
            }
        }
    }

    public void releaseData() {
        synchronized (this) {
            if (mDataItems != null) {
                // The map object itself stays, so a reference taken from getItems now sees it
                // empty.
                mDataItems.clear();
            }
        }
    }
    
    /**
     * Returns the live map itself, so reads through it happen outside this cache's lock.
     */
    public LinkedHashMap<String, T> getItems() {
        return mDataItems;
    }
}
