/*
 * Static helpers that turn a View into a bitmap; copy, crop, stretch or scale bitmaps; wrap them
 * as drawables; and compress them to bytes. Copies go through copyBitmapToSize, which draws onto a
 * fresh ARGB_8888 bitmap from createBitmapSafe using the shared anti-aliased paint. The copy and
 * stretch helpers return null for a null or recycled source, for a size below 1, or when
 * allocation fails.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
   
    private static final String bitmapClassName = Bitmap.class.getCanonicalName();
	
	 /**
	  * Used by copyBitmapToSize for its draws; anti-aliasing is switched on once in the static
	  * block below.
	  */
	 protected static Paint paint = new Paint();

	static {
		paint.setAntiAlias(true);
	}

    public static Bitmap createViewBitmap(View view) {
		if (view == null) return null;
		// Mode-0 (unspecified) measure specs let the view pick its own size, and laying it out at
		// the origin with that size is needed before the drawing cache can hold anything.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
				View.MeasureSpec.makeMeasureSpec(0, 0));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		try {
			view.buildDrawingCache();
			// The cache is copied because destroyDrawingCache on the next line releases it; a null
			// cache yields null through copyBitmap.
			Bitmap resultBitmap = copyBitmap(view.getDrawingCache());
			view.destroyDrawingCache();
			return resultBitmap;
		} catch (NullPointerException e) {
		}
		// Reached only when a NullPointerException was raised while building or copying the cache.
		return null;
	}
    
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        return copyBitmapToSize(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }
    
   /**
    * Draws the source unscaled at the top-left of a transparent width x height bitmap, so it crops
    * or pads: a 100x50 source copied to 60x60 keeps its left 60 columns and leaves the bottom 10
    * rows transparent.
    */
   public static Bitmap copyBitmapToSize(Bitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.isRecycled() || width < 1 || height < 1) {
			return null;
		}

		Bitmap drawBmp = createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
		if (drawBmp == null) return null;

		Canvas canvas = new Canvas(drawBmp);
		drawBmp.eraseColor(0);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return drawBmp;
	}
	
    public static Bitmap scaleDrawableBitmap(Bitmap bitmap, Context context, int width, int height) {
		if (bitmap == null || bitmap.isRecycled() || width < 1 || height < 1) {
			return null;
		}
		// Each side is clamped separately to 2048 without keeping the aspect ratio, so 3000x100
		// becomes 2048x100. The drawable then stretches the source to fill those bounds, and
		// context must be non-null for its resources.
		if (width > 2048) width = 2048;
		if (height > 2048) height = 2048;
		Bitmap drawBmp = createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
		if (drawBmp == null) return null;

		drawBmp.eraseColor(0);
		Canvas canvaScale = new Canvas(drawBmp);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvaScale);
		return drawBmp;
	}
	
    public static Drawable toDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * On OutOfMemoryError the same allocation is tried once more; if that also fails, null is
	 * returned instead of throwing.
	 */
	private static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e1) {
			try {
				bm = Bitmap.createBitmap(width, height, config);
			} catch (OutOfMemoryError ex) {
	            bm = null;
			}
		}
		return bm;
	}
    
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		// When scale is exactly 1 or the bitmap is null, the same object comes back rather than a
		// copy. Otherwise a filtered, scaled bitmap is created, so scale 0.5 on 200x100 gives
		// 100x50.
		if (bitmap != null && scale != 1.0f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}


    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat fmt) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the highest setting for lossy formats, and the whole encoded output is
        // returned as one array.
        bitmap.compress(fmt, 100, bos);
        return bos.toByteArray();
    }
}
