/*
 * Static helpers that turn Drawables into Bitmaps and derive new Bitmaps from existing ones, each
 * returning null on null input instead of throwing. drawableToBitmap2 reuses a BitmapDrawable's
 * own bitmap and falls back to drawableToBitmap for any other drawable. The reflection and alpha
 * helpers always allocate a new Bitmap and leave the source unchanged.
 */
package com.lorretec.appstore.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具：Drawable转Bitmap、倒影、透明度
 */
public class BitmapUtil {

	/**
	 * 把Drawable按其固有大小画到一张新的Bitmap上
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Drawables with no intrinsic size, such as plain colours, report -1; clamping to 1 keeps
		// createBitmap from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		// Anything not fully opaque needs an alpha channel, so ARGB_8888; opaque drawables use the
		// smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * BitmapDrawable直接取其Bitmap，其他Drawable按drawableToBitmap画出
	 */
	public static Bitmap drawableToBitmap2(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the same bitmap the drawable draws with, so callers must not recycle or
			// change it while the drawable is still in use.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return drawableToBitmap(drawable);
	}

	/**
	 * 取图片底部reflectionHeight像素高的部分，上下翻转作为倒影
	 */
	public static Bitmap createReflectedByCreateImages(Bitmap src,
			int reflectionHeight) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// Clamped into 1..height: for a 100-pixel-high image, reflectionHeight 0 gives 1 row and
		// 150 gives all 100 rows.
		int reflectHeight = Math.min(Math.max(reflectionHeight, 1), height);
		Matrix matrix = new Matrix();
		// Flips vertically, so the bottom row of the slice becomes the top row of the result.
		matrix.preScale(1, -1);
		return Bitmap.createBitmap(src, 0, height - reflectHeight, width,
				reflectHeight, matrix, false);
	}

	/**
	 * 返回按百分比(0-100)降低了不透明度的新图片
	 */
	public static Bitmap setAlpha(Bitmap src, int percent) {
		if (src == null) {
			return null;
		}
		// ARGB_8888 so the lowered alpha is kept even when src itself has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Maps 0-100 onto 0-255 with integer division: 50 gives 127, 100 gives 255.
		paint.setAlpha(percent * 255 / 100);
		canvas.drawBitmap(src, 0, 0, paint);
		return bitmap;
	}
}
