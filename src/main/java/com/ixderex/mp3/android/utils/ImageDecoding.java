/*
 * Decodes an image file into a 100x100 bitmap. It first reads only the bounds, then picks a
 * power-of-two sample size, decodes, and stretches the result to exactly 100x100. All calls share
 * one static Options object whose fields each call overwrites.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDecoding {

	public static final int THUMBNAIL_WIDTH = 100;
	public static final int THUMBNAIL_HEIGHT = 100;
	private final static BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

	static {
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
		sBitmapOptionsCache.inDither = false;
	}

	public static Bitmap getBitmap(Context context, String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap b = null;
		int sampleSize = 1;
		sBitmapOptionsCache.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, sBitmapOptionsCache);
		// Example for an 800x600 image: the halved sizes 400x300 pass the test, so the sample is
		// 2; then 200x150 passes, so the sample is 4; then 100x75 stops the loop. The decode gives
		// 200x150.
		int nextWidth = sBitmapOptionsCache.outWidth >> 1;
		int nextHeight = sBitmapOptionsCache.outHeight >> 1;
		while (nextWidth > THUMBNAIL_WIDTH && nextHeight > THUMBNAIL_HEIGHT) {
			sampleSize <<= 1;
			nextWidth >>= 1;
			nextHeight >>= 1;
		}

		sBitmapOptionsCache.inSampleSize = sampleSize;
		sBitmapOptionsCache.inJustDecodeBounds = false;
		b = BitmapFactory.decodeFile(path, sBitmapOptionsCache);
		// After the full decode, outWidth and outHeight hold the decoded size, which here decides
		// whether scaling is needed.
		if (b != null) {
			if (sBitmapOptionsCache.outWidth != THUMBNAIL_WIDTH
					|| sBitmapOptionsCache.outHeight != THUMBNAIL_HEIGHT) {
				// The aspect ratio is not kept: 200x150 is stretched to 100x100.
				Bitmap tmp = Bitmap.createScaledBitmap(b,
						THUMBNAIL_WIDTH,
						THUMBNAIL_HEIGHT, true);
				// createScaledBitmap can hand back the same bitmap, so the old one is recycled
				// only when a new one was made.
				if (tmp != b)
					b.recycle();
				b = tmp;
			}
		}
		return b;
	}
}
