/*
 * Bitmap work for the image cache. A URL maps to a stable file name, and the file is decoded and
 * passed through one revise routine that crops, scales and rounds in a single draw onto a new
 * bitmap; results can then be saved or recycled. Both allocation points catch OutOfMemoryError,
 * report it through OutOfMemoryHandler and return null, so null covers a missing file, bad data
 * and low memory alike.
 */
package com.baidu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixderex.mp3.android.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the image cache: file names, decoding, cropping, scaling, rounded corners.
 */
public class ImageUtils {

    /**
     * The name of the app-private file that holds the image of url: its MD5 digest followed by
     * postfix.
     */
    public static String getImageNameFromUrl(String url, String postfix) {
        if (url == null) {
            return null;
        }
        // The same URL always gives the same name, so a saved image can be found again from its
        // URL alone.
        return MD5Util.encode(url) + postfix;
    }

    /**
     * Decodes the app-private file fileName and revises it as revise(Bitmap, ...) does; null when
     * the file is missing or cannot be decoded.
     */
    public static Bitmap revise(String fileName, Context context, int width, int height, int radius,
            boolean needCrop, boolean needScale) {
        final File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            // recycleSource is true because the decoded bitmap belongs to this call alone.
            // decodeFile gives null for data it cannot decode, and revise then returns null.
            return revise(BitmapFactory.decodeFile(file.getAbsolutePath()), width, height, radius, needCrop, needScale,
                    true);
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            return null;
        }
    }

    /**
     * needCrop keeps the centre of the bitmap with the width:height ratio; needScale scales the
     * result to width x height (to fit inside it, keeping the ratio, when not cropped); radius > 0
     * rounds the corners. Returns the source itself when nothing changes; otherwise the source is
     * recycled if recycleSource is set.
     */
    public static Bitmap revise(Bitmap source, int width, int height, int radius, boolean needCrop,
            boolean needScale, boolean recycleSource) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        final Rect src = new Rect(0, 0, sourceWidth, sourceHeight);
        if (needCrop && width > 0 && height > 0) {
            // A source wider than the target ratio keeps its full height and is cut in width. For
            // example, 400x200 cut to 100x100 gives w = 200*100/100 = 200, left = 100 and right =
            // 300. A 200x400 source takes the else branch instead, with h = 200, top = 100 and
            // bottom = 300.
            if (sourceWidth * height > sourceHeight * width) {
                final int w = sourceHeight * width / height;
                src.left = (sourceWidth - w) / 2;
                src.right = src.left + w;
            } else {
                final int h = sourceWidth * height / width;
                src.top = (sourceHeight - h) / 2;
                src.bottom = src.top + h;
            }
        }
        int destWidth = src.width();
        int destHeight = src.height();
        if (needScale && width > 0 && height > 0) {
            // The smaller ratio makes the result fit inside the target. An uncropped 400x200 into
            // 100x100 scales by min(0.25, 0.5) = 0.25, giving 100x50. A scale above 1 enlarges the
            // image.
            final float scale = Math.min((float) width / destWidth, (float) height / destHeight);
            // Each side is at least one pixel, since createBitmap rejects a zero size.
            destWidth = Math.max(1, Math.round(destWidth * scale));
            destHeight = Math.max(1, Math.round(destHeight * scale));
        }
        // In this case the source comes back as it is and is not recycled, even when recycleSource
        // is set.
        if (radius <= 0 && destWidth == sourceWidth && destHeight == sourceHeight
                && src.width() == sourceWidth && src.height() == sourceHeight) {
            return source;
        }
        try {
            final Bitmap dest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(dest);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            final RectF destRect = new RectF(0, 0, destWidth, destHeight);
            if (radius > 0) {
                // The rounded rectangle is drawn first as an opaque mask. Switching the paint to
                // SRC_IN afterwards keeps bitmap pixels only where the mask is, and the ARGB_8888
                // dest leaves the cut corners transparent. Swapping these two steps would leave
                // dest empty.
                canvas.drawRoundRect(destRect, radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(source, src, destRect, paint);
            if (recycleSource) {
                // The source is recycled only after drawing, because drawBitmap has already copied
                // its pixels into dest. If createBitmap throws, the source is left intact.
                source.recycle();
            }
            return dest;
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            return null;
        }
    }

    public static Bitmap copy(Bitmap bitmap) {
        final Bitmap.Config config = bitmap.getConfig();
        // getConfig can return null for formats with no public config, so ARGB_8888 is the
        // fallback. The copy is immutable.
        return bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
    }

    /**
     * Saves the bitmap to path, as PNG when png is set, else as JPEG of the given quality.
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality, boolean png) {
        FileOutputStream out = null;
        try {
            // getParent is null for a bare file name, and checkDir skips null.
            FileUtils.checkDir(new File(path).getParent());
            out = new FileOutputStream(path);
            // PNG is lossless, so it ignores quality.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Recycles the bitmap; null and recycled bitmaps are left alone.
     */
    public static void clear(Bitmap bitmap) {
        BitmapUtil.clean(bitmap);
    }
}
