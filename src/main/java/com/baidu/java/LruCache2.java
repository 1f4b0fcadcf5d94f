/*
 * An LRU map guarded by the instance lock. put adds first and then evicts down to the maximum,
 * while trim and evictAll evict down to trimSize or to zero. Every eviction goes through one loop
 * that removes entries from the least recently used end and passes each value to the hook.
 */
package com.baidu.java;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most maxSize entries and drops the least recently used first. Every
 * dropped entry is handed to recycleEldestEntry. trim() shrinks the cache to trimSize entries.
 */
public class LruCache2<K, V> {

    /**
     * The true flag orders entries by access, so get moves an entry to the end. That makes get a
     * structural change to the map, which is why it is synchronized as well.
     */
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(0, 0.75f, true);

    private final int mMaxSize;

    private final int mTrimSize;

    public LruCache2(int maxSize, int trimSize) {
        mMaxSize = maxSize;
        mTrimSize = trimSize;
    }

    /**
     * Called for each entry the cache drops.
     */
    public void recycleEldestEntry(V eldest) {
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        final V previous = mMap.put(key, value);
        trimToSize(mMaxSize);
        return previous;
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    public synchronized void evictAll() {
        trimToSize(0);
    }

    public synchronized void trim() {
        trimToSize(mTrimSize);
    }

    private void trimToSize(int size) {
        final Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
        while (mMap.size() > size && it.hasNext()) {
            final V value = it.next().getValue();
            it.remove();
            // The hook runs after removal, while the lock is still held. A value that put replaces
            // is returned to the caller and never reaches this hook.
            recycleEldestEntry(value);
        }
    }

    @Override
    public synchronized String toString() {
        return "LruCache2[size=" + mMap.size() + ",maxSize=" + mMaxSize + ",trimSize=" + mTrimSize + "]";
    }
}
