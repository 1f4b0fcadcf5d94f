/*
 * Loads images by url into views or callbacks, resized, cropped and rounded per request, through a
 * memory LRU of soft references keyed by a digest of url and sizes, then app-private files, then
 * the network. init must run first to create the singleton; until then render and request do
 * nothing. setImage shows a placeholder, queues a callback under the digest and starts a Job whose
 * result mHandler delivers to every queued callback. Cached files are deleted once the expiry
 * since the last clean has passed, and an out-of-memory broadcast trims the memory cache.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.java.LruCache2;
import com.baidu.utils.FileUtils;
import com.baidu.utils.ImageUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.OutOfMemoryHandler;
import com.ixderex.mp3.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageManager {
	
	/** 默认图片 宽高相同 */
	public static final int TYPE_DEFAULT_IMAGE = 0;
	/** 默认图片 长方形 */
	public static final int TYPE_DEFAULT_RECT_IMAGE = 1;
	/** 默认图片 宽高相同 比小一型图片尺寸大 */
	public static final int TYPE_DEFAULT_BIG_IMAGE = 2;
	/** 默认评论头像 */
	public static final int TYPE_DEFAULT_AVATAR = 3;
	
	/** 不显示默认图片 */
	public static final int TYPE_NONE = 4;

	public static final String POSTFIX_JPG = ".jpg";
	public static final String POSTFIX_PNG = ".png";
	
	private static final String TAG = "ImageManager";

	private String mPostfix = POSTFIX_JPG;
	/**
	 * One day in milliseconds, 86,400,000; init may replace it with any non-negative value.
	 */
	private long mCacheExpireTime = 1 * 24 * 60 * 60 * 1000;

	private Context mContext;

	private static final String SEPARATOR = "-";
	private static final String URL = "url";
	private static final String IMAGE = "image";
	private static final String IMAGE_DIGEST = "image_digest";
	
	private static final String CACHE_CLEAN_TIME = "cachecleantime";
	
	public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";

	protected ConcurrentHashMap<String, List<IImageLoadCallback>> mCallbacks = new ConcurrentHashMap<String, List<IImageLoadCallback>>();
	/**
	 * Images pushed out of the cache are asked to recycle, which clears their bitmap at once or,
	 * if views still show them, when the last view releases them.
	 */
	protected LruCache2<String, SoftReference<Image>> mCache = new LruCache2<String, SoftReference<Image>>(30, 10) {
		public void recycleEldestEntry(SoftReference<Image> eldest) {
			if (eldest == null)
				return ;
			Image image = eldest.get();
			if (image == null)
				return ;
			
			LogUtil.d(TAG, "remove from cache digest : " + image.getDigest());
			image.recycle();
		};
	};
	
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that built the
	 * manager, and onLoad callbacks run there.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			String url = data.getString(URL);
			String digest = data.getString(IMAGE_DIGEST);
			// Null when the load failed or timed out; callbacks are still called with null.
			Image img = data.getParcelable(IMAGE);

			// Callbacks are keyed by digest. Every request with the same url and sizes that is
			// still pending is told by the first result.
			List<IImageLoadCallback> callbacks = mCallbacks.get(digest);
			
			if (callbacks != null) {
				for (IImageLoadCallback callback : callbacks)
					callback.onLoad(url, img);
			}
			
			// The callbacks are removed after delivery, also when img is null after a failure or
			// timeout.
			mCallbacks.remove(digest);

		};
	};

	private static ImageManager instance;
	
	/**
	 * Only reached through init, so init is the only way the singleton gets created; the
	 * OutOfMemoryHandler context is refreshed on every call.
	 */
	private static ImageManager getInstance(Context context) {
		if (instance == null) {
            synchronized (ImageManager.class) {
                instance = new ImageManager(context);
            }
        }
        
        OutOfMemoryHandler.setContext(context);
        
        return instance;
	}
	
	public static void init(Context context, String postfix, long expireTime) {
		getInstance(context);
		if (instance == null)
			return ;
		instance.mPostfix = postfix;
		// A negative expiry, as passed by the shorter init overloads, keeps the current value.
		if (expireTime >= 0)
			instance.mCacheExpireTime = expireTime;
		instance.validate();
	}
	
	public static void init(Context context, String postfix) {
		init(context, postfix, -1);
	}
	
	public static void init(Context context) {
		init(context, POSTFIX_JPG, -1);
	}

	private void validate() {
		long now = new Date().getTime();

		try {
			// With no stored time getLong returns -1, so now - (-1) exceeds the one-day default
			// and the first validate cleans.
			long lastCleanTime = getLong(CACHE_CLEAN_TIME);

			if (now - lastCleanTime >= mCacheExpireTime) {
				new Job() {
					public void run() {
						clean();
					}
				}.start();
				// The timestamp is written as soon as the clean job is queued, not after it
				// finishes.
				setLong(CACHE_CLEAN_TIME, now);
			}
		} catch (NumberFormatException e) {
			setLong(CACHE_CLEAN_TIME, now);
		}
	}

	public long getLong(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return preferences.getLong(key, -1);
	}

	public void setLong(String key, long value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private ImageManager(Context context) {
		mContext = context;
		registerOutOfMemoryBroadcastReceiver();
	}

	public static void render(String url, ImageView iv, int width,
			int height, int radius, boolean needCrop, boolean needScale, int type) {
		if (instance == null)
			return ;
		instance.setImage(url, null, iv, null, width, height, radius, needCrop, needScale, type);
	}

	public static void render(String url, ListView lv, ImageView iv,
			int width, int height, int radius, boolean needCrop, boolean needScale, int type) {
		if (instance == null)
			return ;
		instance.setImage(url, lv, iv, null, width, height, radius, needCrop, needScale, type);
	}

	public static void request(String url, IImageLoadCallback callback,
			int width, int height, int radius, boolean needCrop, boolean needScale, int type) {
		if (instance == null)
			return ;
		instance.setImage(url, null, null, callback, width, height, radius, needCrop, needScale, type);
	}

	private void clean() {
		if (mContext == null)
			return;
		String[] files = mContext.fileList();
		for (String file : files) {
			// Deletes every private file with the configured postfix and also any PNG, regardless
			// of age.
			if (file.endsWith(mPostfix) || file.endsWith(POSTFIX_PNG)) {
				mContext.deleteFile(file);
			}
		}
	}

	public void clear() {
		if (mCache != null && !mCache.isEmpty()) {
			LogUtil.d(TAG, mCache.toString());
			mCache.evictAll();
		}
		// The receiver is registered only by the constructor, so after clear it stays unregistered
		// for this instance.
		unRegisterOutOfMemoryBroadcastReceiver();
	}
	
	public static void finish() {
		if (instance == null)
			return ;
		instance.clear();
	}

	private void setImage(final String url, ListView lv, ImageView iv,
			IImageLoadCallback callback, final int width, final int height, final int radius, final boolean needCrop, final boolean needScale, int type) {
		
		// A request needs a view or a callback and a non-empty url; otherwise not even the
		// placeholder is set.
		if ((iv == null && callback == null) || TextUtils.isEmpty(url))
			return ;
		
		// TYPE_NONE and any unknown type leave the view's current drawable in place.
		setDefaultImage(iv, type);

		final String digest = getDigest(url, width, height, radius, needCrop, needScale);

		if (iv != null) {
			// This plain tag is what findViewWithTag matches in getCallback, so a ListView
			// callback renders into whichever row currently carries this digest, or nowhere if the
			// row was reused for another url.
			iv.setTag(digest);
		}

		List<IImageLoadCallback> callbacks = new CopyOnWriteArrayList<IImageLoadCallback>();
		// Joins an already pending list for the same digest. A caller callback is added if given,
		// else a view callback that prefers the ListView. Each call still starts its own job; once
		// the first result has removed the list, a later result for that digest finds no
		// callbacks.
		List<IImageLoadCallback> pending = mCallbacks.putIfAbsent(digest, callbacks);
		(pending != null ? pending : callbacks).add(callback != null ? callback : getCallback(lv != null ? lv : iv, digest));
		
		new Job() {
			public void run() {
				Image img = load(url, width, height, radius, needCrop, needScale);
				onImageLoad(img);
			}
			
			// Ten seconds in place of Job's 30000 ms default.
			public int getMaxTime() {
				
				return 10 * 1000;
			}
			
			public void onTimeOut() {
				
				// A timeout reports null, so pending callbacks are still told and then removed.
				onImageLoad(null);
			}
			
			private void onImageLoad(Image img) {
				if (img != null) {
					LogUtil.d(Job.TAG, "onImageLoad image " + img + " loaded, digest : " + img.getDigest());
				}
				// Hands the result to mHandler so the callbacks run on its thread, not the pool's.
				Message msg = mHandler.obtainMessage();
				Bundle data = msg.getData();
				data.putString(URL, url);
				data.putString(IMAGE_DIGEST, digest);
				data.putParcelable(IMAGE, img);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void setDefaultImage(ImageView iv, int type) {
		if (iv == null)
			return ;
		
		switch (type) {
		case TYPE_DEFAULT_IMAGE:
			iv.setImageResource(R.drawable.default_pic);
			break;
		case TYPE_DEFAULT_RECT_IMAGE:
			iv.setImageResource(R.drawable.default_rect_pic);
			break;
		case TYPE_DEFAULT_BIG_IMAGE:
			iv.setImageResource(R.drawable.default_big_pic);
			break;
		case TYPE_DEFAULT_AVATAR:
			iv.setImageResource(R.drawable.default_avatar);
			break;
		}
	}

	private String getDigest(String url, int width, int height, int radius, boolean needCrop, boolean needScale) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		
		// Example key: "u-100-100-0-true-false"; any change in size, radius or flags gives a
		// different digest and cache entry.
		String key = url + SEPARATOR + String.valueOf(width) + SEPARATOR + String.valueOf(height) + SEPARATOR + String.valueOf(radius) + SEPARATOR + String.valueOf(needCrop) + SEPARATOR + String.valueOf(needScale);

		return MD5Util.encode(key);
	}

	protected IImageLoadCallback getCallback(final View view, final String tag) {
		return new IImageLoadCallback() {
			public void onLoad(String url, Image img) {
				if (view == null || img == null) {
					return;
				}
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					img.renderTo(imageView, R.id.img_tag);
				}
				if (view instanceof ListView) {
					ListView listView = (ListView) view;
					img.renderToListView(listView, tag, R.id.img_tag);
				}
			}
		};
	}

	private Image load(String url, int width, int height,
			int radius, boolean needCrop, boolean needScale) {

		if (TextUtils.isEmpty(url)) 
			return null;

		// A zero dimension takes the other one, so the digest here can differ from setImage's:
		// width 0, height 120 hashes as 120 by 120 here but as 0 by 120 there. Delivery still
		// works because the message carries setImage's digest.
		if (width == 0) {
			width = height;
		}
		
		if (height == 0) {
			height = width;
		}

		Image img = null;

		String digest = getDigest(url, width, height, radius, needCrop, needScale);
		SoftReference<Image> ref = mCache.get(digest);

		if (ref != null) {
			img = ref.get();
		}
		
		if (img == null) {
			LogUtil.d(TAG, "image not found in cache : " + digest);
		}

		if (img != null) {
			LogUtil.d(TAG, "load from memory : " + digest);
			LogUtil.d(TAG, "mImages.size() : " + mCache.size());
			// A recycled image is dropped from the cache and rebuilt from the file.
			if (!img.isRecycled()) {
				return img;
			} else {
				mCache.remove(digest);
				LogUtil.d(TAG, "img recycled! digest: " + digest);
			}
		}

		String filename = ImageUtils.getImageNameFromUrl(url, mPostfix);

		if (filename == null)
			return null;

		// First tries the file already in private storage; null means it is missing or could not
		// be decoded.
		Bitmap bitmap = ImageUtils.revise(filename, mContext, width, height, radius, needCrop, needScale);

		if (bitmap != null) {
			LogUtil.d(TAG, "load from file : " + digest);
		}
		
		if (bitmap == null) {
			// Network and write failures are logged and end with a null result.
			try {
				LogUtil.d(TAG, "load from net : " + digest);
				download(mContext, url);
				bitmap = ImageUtils.revise(filename, mContext, width, height, radius, needCrop, needScale);
			} catch (Exception e) {
				LogUtil.d(TAG, "load() Exception : " + e.getMessage());
			}
		}
		
		if (bitmap == null)
			return null;

		img = Image.create(bitmap, digest);
		put(img);

		return img;
	}
	
	private void put(Image img) {
		if (img == null || mCache == null || TextUtils.isEmpty(img.getDigest())) 
			return ;
		
		LogUtil.d("ImageManager", "put into cache digest : " + img.getDigest());
		mCache.put(img.getDigest(), new SoftReference<Image>(img));
	}
	
	/**
	 * 网络下载方法
	 * @param context
	 * @param url
	 * @return 下载好图片的文件路径
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private String download(Context context, String url) throws MalformedURLException,
			IOException {
		if (TextUtils.isEmpty(url)) 
			return null;

		InputStream is = NetClient.getStreamFromUrl(context, url);
		return FileUtils.writeToFile(mContext, is, ImageUtils.getImageNameFromUrl(url, mPostfix));
	}

	public interface IImageLoadCallback {
		public void onLoad(String url, Image img);
	}
	
	class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "OutOfMemoryBroadcastReceiver :onReceive");
			if (mCache != null)
				mCache.trim();
		}
		
	}
	
	private OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;
	
	private void registerOutOfMemoryBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(ACTION_OOM_OCCURRED);
		mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
		mContext.registerReceiver(mOutOfMemoryBroadcastReceiver, intentFilter);
		LogUtil.d(TAG, "registerOutOfMemoryBroadcastReceiver ");
	}
	
	private void unRegisterOutOfMemoryBroadcastReceiver() {
		// A second call skips unregistering because the field was set to null.
		if (mOutOfMemoryBroadcastReceiver != null)
			mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
		mOutOfMemoryBroadcastReceiver = null;
		LogUtil.d(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
	}
}
