/*
 * Bitmap helpers for scaling, JPEG encoding, file output and sampled decoding. filterFileImage
 * chains resizeBitmap and bitmap2Bytes to shrink an image file in place. createBitmap decodes a
 * content Uri in two passes, first reading only the bounds to pick a sample size.
 * createBitmapThumbnail draws into a fixed-size bitmap through one static Canvas, Paint and pair
 * of Rects; the method is synchronized, so two thumbnail calls never reset them during a draw.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.baidu.utils.OutOfMemoryHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	
	/**
	 * Used only by createBitmapThumbnail and reused on every call instead of being allocated for
	 * each thumbnail.
	 */
	private static final Paint paint = new Paint();
	private static final Rect destRect = new Rect();
	private static final Rect srcRect = new Rect();
	private static Canvas canvas = new Canvas();
	
	/**
	 * Bitmap转字节数组
	 * @param bm
	 * @param quality
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// quality uses Bitmap.compress's 0–100 scale, and the whole JPEG is held in memory.
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
	/**
	 * 调整Bitmap大小
	 * @param bmp
	 * @param newSize
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int newSize) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		float scaleWidth;
		float scaleHeight;
		// One factor for both axes keeps the aspect ratio and brings the longer side to newSize:
		// 1200x800 with newSize 600 gives 0.5 and 600x400. Squares take the else branch with the
		// same result.
		if(width > height) {
			scaleWidth = ((float) newSize) / width;
			scaleHeight = scaleWidth;
		} else {
			scaleHeight = ((float) newSize) / height;
			scaleWidth = scaleHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
		      matrix, true);
		return resizeBmp;
	}
	
	
	
	/**
	 * 等比例缩小bitmap，支持复用，在内存不够时封装异常
	 * 
	 * @param bitmap 原始的bitmap
	 * @param width 缩略图bitmap的宽度
	 * @param height 缩略图bitmap的高度
	 * 
	 * @return 缩小过后的bitmap, 当原始bitmap为 null时, 返回null, 内存不足时返回null, 发生其他异常时, 返回原始
	 */
	public static synchronized Bitmap createBitmapThumbnail(final Bitmap bitmap, int width,
			int height) {
		if(bitmap == null){
			return bitmap;
		}
		
		int  newWidth = width;
		int  newHeight = height;

		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();

		// A non-positive target returns the source as is; a source already equal to the target
		// skips both branches below and is returned too.
		if (newWidth <= 0 || newHeight <= 0) {
			return bitmap;
		}

		if(newWidth < sourceWidth || newHeight < sourceHeight){  //缩小图片
			
			final float imageRatio = (float) sourceWidth / sourceHeight;

			// Fits the source inside width x height: the longer source side keeps the target size
			// and the other follows the ratio, e.g. 400x200 into 100x100 gives ratio 2 and 100x50.
			if (sourceWidth > sourceHeight) {
				newHeight = (int) (newWidth / imageRatio);
			} else if (sourceWidth < sourceHeight) {
				newWidth = (int) (newHeight * imageRatio);
			}

			// calc a good bitmap config
			Bitmap.Config config = (newWidth == width && newHeight == height)
			? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
			// if bitmap config is null default it to ARGB8888 for a good
			// drawing quality and a alpha channel
			if(config == null) {
				config = Bitmap.Config.ARGB_8888;
			}
			try{
				// The output is always width x height with the fitted image centered, so in the
				// 400x200 example destRect is (0, 25, 100, 75) and the bands above and below are
				// left as created.
				Bitmap dest = Bitmap.createBitmap(width, height, config);
				final Canvas canvas = BitmapUtil.canvas;
				final Paint paint = BitmapUtil.paint;
				canvas.setBitmap(dest);
				
				paint.setDither(false);
				paint.setFilterBitmap(true);
				final Rect destRect = BitmapUtil.destRect;
				destRect.left = (width - newWidth) / 2;
				destRect.top = (height - newHeight) / 2;
				destRect.right = destRect.left + newWidth;
				destRect.bottom = destRect.top + newHeight;
				final Rect srcRect = BitmapUtil.srcRect;
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = sourceWidth;
				srcRect.bottom = sourceHeight;
				canvas.drawBitmap(bitmap, srcRect, destRect, paint);
				return dest;
			}catch (OutOfMemoryError e) {
				// OutOfMemoryError is reported to the handler and turned into null; any other
				// Throwable is printed and falls through to return the original bitmap.
				OutOfMemoryHandler.handle();
				return null;
			}catch (Throwable e) {
				e.printStackTrace();
			}
			
		}else if(sourceWidth < newWidth || sourceHeight < newHeight){  //扩大图片
			// Growing stretches the source over the whole width x height with no aspect
			// correction, since newWidth and newHeight still equal the targets here.
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			try{
				Bitmap dest = Bitmap.createBitmap(width, height, config);
				final Canvas canvas = BitmapUtil.canvas;
				final Paint paint = BitmapUtil.paint;
				canvas.setBitmap(dest);
				
				paint.setDither(false);
				paint.setFilterBitmap(true);
				final Rect destRect = BitmapUtil.destRect;
				destRect.left = 0;
				destRect.top = 0;
				destRect.right = newWidth;
				destRect.bottom = newHeight;
				final Rect srcRect = BitmapUtil.srcRect;
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = sourceWidth;
				srcRect.bottom = sourceHeight;
				canvas.drawBitmap(bitmap, srcRect, destRect, paint);
				return dest;
			}catch (OutOfMemoryError e) {
				OutOfMemoryHandler.handle();
				return null;
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	

	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5
        // px.
        return (int) (dpValue * scale + 0.5f);  
    }  

    /**
     * 把图片存到文件
     * @param bitmap
     * @param path
     * @return
     */
	public static String writeToFile(Bitmap bitmap, String path) {
		if(null == bitmap){
			return null;
		}
		File f = null;
		FileOutputStream fOut = null;
		try {
			f = new File(path);
			// mkdirs runs on the full path, then whatever now sits there is deleted so
			// createNewFile can make the file. If createNewFile returns false, nothing is written
			// but path is still returned.
			if(!f.exists()){
				f.mkdirs();
			}
			f = new File(path);
			if(f.exists()){
				f.delete();
			}
			if(f.createNewFile()){
				fOut = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}
	/**
	 * 把图片存到文件
	 * @param bitmap
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static String writeToFile(Bitmap bitmap, String filePath, String fileName) {
		if(null == bitmap){
			return null;
		}
		File f = null;
		FileOutputStream fOut = null;
		try {
			f = new File(filePath);
			if(!f.exists()){
				f.mkdirs();
			}
			// No separator is inserted: filePath "/sdcard/img" with fileName "a.jpg" gives
			// "/sdcard/imga.jpg", so filePath needs a trailing separator for the file to land in
			// the directory made above.
			f = new File(filePath+fileName);
			if(f.exists()){
				f.delete();
			}
			if(f.createNewFile()){
				fOut = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return filePath+fileName;
	}
	/**
	 * 用URI创建Bitmap，对图片进行压缩
	 * @param context
	 * @param uri 本地图片的Uri
	 * @param max 最长边的目标大小
	 * @return Bitmap 图片的Bitmap
	 */
	public static Bitmap createBitmap(Context context, Uri uri, int max){
		ContentResolver resolver = context.getContentResolver();
		ParcelFileDescriptor descriptor = null;
		if(uri != null) {
			try {
				descriptor = resolver.openFileDescriptor(uri, "r");
				//基本位图处理以节约内存
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888; // default Bitmap.Config.ARGB_8888
				options.inDither = false; //If dither is true, the decoder will attempt to dither the decoded image
				//If set to true, the decoder will return null (no bitmap), but the out... fields will still be set
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
				// The sample size is the longer side divided by max, truncated: a 3000x2000 image
				// with max 800 gives 3.
				if(options.outWidth > options.outHeight){
					options.inSampleSize = options.outWidth / max;
				} else {
					options.inSampleSize = options.outHeight / max;
				}
				options.inJustDecodeBounds = false;
				Bitmap bitmapFactory = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
				if(bitmapFactory != null){
					// After the real decode, outWidth and outHeight hold the decoded size. If its
					// longest side still exceeds max, it is scaled down in proportion, e.g.
					// 1500x1000 with max 800 becomes 800x533, and the larger bitmap is recycled.
					int longest = Math.max(options.outWidth, options.outHeight);
					Bitmap bitmapAfterScale = longest <= max ? bitmapFactory
							: Bitmap.createScaledBitmap(bitmapFactory, options.outWidth * max / longest, options.outHeight * max / longest, true);
					if(bitmapAfterScale != bitmapFactory){
						bitmapFactory.recycle();
					}
					bitmapFactory = bitmapAfterScale;
				}
				return bitmapFactory;
            } catch (FileNotFoundException e) {
				return null;
			} finally {
				// The descriptor is closed whether decoding returned a bitmap or null or threw
				// FileNotFoundException.
				try {
					if (descriptor != null) {
	                	descriptor.close();
	                }
				} catch (IOException e) {
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 手动清理Bitmap
	 * @param bm
	 */
	public static void clean(Bitmap bm) {
        // Null or already recycled bitmaps are skipped, so calling this twice on one bitmap is
        // allowed.
        if (null != bm && !bm.isRecycled()) {
        	bm.recycle();
        }
    }

	@SuppressWarnings("resource")
	public static File filterFileImage(String lastImagePath, final int MAX_SIZE) throws IOException, FileNotFoundException {
		
		final int IMAGE_MAX_SIZE = 600;
		
		File image = new File(lastImagePath);
		FileInputStream fsInput = null;
		
		fsInput = new FileInputStream(image);
		// available() on a freshly opened stream serves as the file size, then integer division
		// gives whole KB.
		int available = fsInput.available();
		fsInput.close();
		int length = available / 1024; // byte --> KB
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		
		// Files under MAX_SIZE KB are returned as they are, without being decoded.
		if(length < MAX_SIZE){
			return image;
		}
		
		//按文件大小与上限之比的平方根取采样率
		opts.inSampleSize = (int)Math.ceil(Math.sqrt( (double) length / MAX_SIZE));
		Bitmap bm = BitmapFactory.decodeFile(lastImagePath, opts);
		
		if(null == bm){
			return image;
		}
		if(length >= MAX_SIZE){
			// The sampled bitmap is then scaled so its longer side is IMAGE_MAX_SIZE pixels, which
			// enlarges it if it came out smaller.
			bm = BitmapUtil.resizeBitmap(bm, IMAGE_MAX_SIZE);  //具体大小自行修改
		}
		if(null == bm){
			return image;
		}
		
		byte[] bts = BitmapUtil.bitmap2Bytes(bm, 70);
		// The original file is overwritten with the quality-70 JPEG only when encoding produced
		// bytes; a decode returning null above leaves the file as it was.
		if(null != bts && bts.length > 0 ){
			image.delete();
			image.createNewFile();
			FileOutputStream fOut = new FileOutputStream(image);
			try {
				fOut.write(bts);
			} finally {
				fOut.close();
			}
		}
		return image;
	}
}
