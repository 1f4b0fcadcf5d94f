/*
 * Wraps a Bitmap with a count of the views showing it, so the bitmap is cleared only once recycle
 * has been asked for and no view still shows it. renderTo counts a view by storing the Image under
 * a keyed view tag and releasing the Image that tag held before. release lowers the count and
 * retries a pending recycle. The class is Parcelable so it can travel in a Bundle with its digest,
 * count, recycled flag and bitmap.
 */
package com.ixderex.mp3.android.onlinedata;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.utils.ImageUtils;
import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.R;

public class Image implements Parcelable {

	private static final String TAG = "ImageClass";
	
	private Bitmap mBitmap;
	private int mReferenceCount;
	/**
	 * Set by the first recycle call; from then on every release retries the recycle, so the bitmap
	 * is cleared once the count reaches zero.
	 */
	private boolean mNeedRecycle;
	private boolean mRecycled;
	private String mDigest;

	private Image(Bitmap bitmap, String digest) {
		mBitmap = bitmap;
		mDigest = digest;
	}
	
	private Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	/**
	 * Returns null for a null or already recycled bitmap, so callers and the parcel creator must
	 * handle a null Image.
	 */
	public static Image create(Bitmap bitmap, String digest) {
		if (bitmap == null || bitmap.isRecycled()) 
			return null;
		return new Image(bitmap, digest);
	}
	
	public static Image create(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) 
			return null;
		return new Image(bitmap);
	}
	
	public String getDigest() {
		return mDigest;
	}
	
	public synchronized void renderTo(ImageView iv) {
		renderTo(iv, R.id.img_tag);
	}
	
	public synchronized void renderTo(ImageView iv, int key) {
		LogUtil.d(TAG, " iv == null : " + (iv == null));
		LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
		LogUtil.d(TAG, " mRecycled : " + mRecycled);
		
		// A count of -1 is only set by finalize, so a finalized or recycled image never draws.
		if (iv == null || mReferenceCount < 0 || mRecycled) {
			return;
		}
		
		Image img = getTagImage(iv, key);
		LogUtil.d(TAG, mBitmap + " renderTo : " + iv);
		// The view already counts this image; setting the bitmap again without incrementing keeps
		// one reference per view.
		if (img == this) {
			LogUtil.d(TAG, "already rendered : " + img);
			iv.setImageBitmap(mBitmap);
			return;
		}
		
		// The view drops its old image, which may clear that image's bitmap if a recycle was
		// waiting. Example: an evicted image shown in one view has count 1; when that view gets a
		// new image, release brings it to 0 and recycle clears it.
		if (img != null) {
			img.release();
		}
		
		iv.setImageBitmap(mBitmap);
		iv.setTag(key, this);
		mReferenceCount++;
		LogUtil.d(TAG, "render mReferenceCount = " + mReferenceCount + " " + mBitmap);
	}
	
	public synchronized void renderToListView(ListView lv, Object tag, int key) {
		if (lv == null || tag == null)
			return;
		
		ImageView iv = getImageViewByTag(lv, tag);
		renderTo(iv, key);
	}
	
	public Image revise(int width, int height, int radius, boolean needCrop, boolean needScale, boolean recycleSource) {
		LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
		if (mBitmap != null) {
			LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
		}
		if (mBitmap == null || mBitmap.isRecycled()) {
			return null;
		}
		
		LogUtil.d(TAG, "revise to width : " + width + " height : " + height);
		
		Bitmap bitmap = ImageUtils.revise(mBitmap, width, height, radius, needCrop, needScale, recycleSource);
		// When revise hands back the source, it is copied so the new Image never shares a bitmap
		// that this Image may later clear. The result has no digest, so ImageManager.put would not
		// cache it.
		if (bitmap == mBitmap) {
			bitmap = ImageUtils.copy(mBitmap);
		}
		
 		return create(bitmap);
	}
	
	public int getWidth() {
		if (mBitmap == null || mBitmap.isRecycled()) return 0;
		return mBitmap.getWidth();
	}
	
	public int getHeight() {
		if (mBitmap == null || mBitmap.isRecycled()) return 0;
		return mBitmap.getHeight();
	}
	
	public void save(String path) {
		if (mBitmap == null || mBitmap.isRecycled() || TextUtils.isEmpty(path))
			return ;
		ImageUtils.writeToFile(mBitmap, path, 80, false);
	}
	
	public synchronized void release() {
		if (mReferenceCount > 0) mReferenceCount--;
		if (mNeedRecycle) recycle();
		LogUtil.d(TAG, "release mReferenceCount = " + mReferenceCount + " " + mBitmap);
	}
	
	public synchronized void recycle() {
		mNeedRecycle = true;
		// While views still reference the bitmap only the flag is set, and release does the
		// clearing later.
		if (mReferenceCount <= 0 && mBitmap != null) {
			ImageUtils.clear(mBitmap);
			mRecycled = true;
		}
		LogUtil.d(TAG, " recycle mReferenceCount = " + mReferenceCount + " " + mBitmap);
	}
	
	private Image getTagImage(ImageView iv, int key) {
		if (iv == null)
			return null;
		
		Object obj = iv.getTag(key);
		if (obj == null)
			return null;
		
		Image img = null;
		try {
			// A tag of another type under the same key is treated as no image.
			img = (Image) obj;
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
	
	private ImageView getImageViewByTag(ListView lv, Object tag) {
		if (lv == null || tag == null)
			return null;
		
		ImageView iv = null;
		
		try {
			iv = (ImageView) lv.findViewWithTag(tag);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDigest);
		dest.writeInt(mReferenceCount);
		dest.writeInt(mRecycled ? 1 : 0);
		dest.writeParcelable(mBitmap, flags);
	}
	
	public static final Parcelable.Creator<Image> CREATOR = new Creator<Image>() {
		
		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
		
		@Override
		public Image createFromParcel(Parcel source) {
			
			String digest = source.readString();
			int referenceCount = source.readInt();
			boolean recycled = source.readInt() == 1 ? true : false;
			// create rejects a null or recycled bitmap; then null is returned and the read count
			// and flag are dropped.
			Bitmap bitmap = source.readParcelable(Image.class.getClassLoader());
			Image img = create(bitmap, digest);
			if (img != null) {
				img.mReferenceCount = referenceCount;
				img.mRecycled = recycled;
			}
			return img;
		}
	};
	
	@Override
	protected void finalize() throws Throwable {
		ImageUtils.clear(mBitmap);
		// Marks the object unusable so any later renderTo returns early.
		mReferenceCount = -1;
		mRecycled = true;
		super.finalize();
	}

	public boolean isRecycled() {
		return mRecycled;
	}

}
