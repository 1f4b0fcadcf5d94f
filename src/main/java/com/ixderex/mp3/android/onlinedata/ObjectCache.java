/*
 * Keeps parsed response objects in a LinkedHashMap keyed by string. get, put and clear each lock
 * the instance, so one cache can be shared across threads. A key that StringUtils.isEmpty rejects
 * returns null without any lookup.
 */
package com.ixderex.mp3.android.onlinedata;

import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.xmlparser.type.BaseObject;

import java.util.LinkedHashMap;

class ObjectCache<T extends BaseObject> {

	private LinkedHashMap<String, T> mEntries;

	public ObjectCache(int maxEntries) {
		mEntries = new LinkedHashMap<String, T>();
	}

	public T get(String key) {
		synchronized (this) {
			if (StringUtils.isEmpty(key)) {
				return null;
			}
			if (mEntries != null && mEntries.size() > 0) {
				T obj = mEntries.get(key);
				if (obj != null) {
					return obj;
				}
			}
			return null;
		}
	}

	public void put(String key, T obj, boolean force) {
		synchronized (this) {
			if (mEntries != null) {
				mEntries.put(key, obj);
			}
		}
	}

	public void clear() {
		synchronized (this) {
			if (mEntries != null) {
				mEntries.clear();
			}
		}
	}
}
