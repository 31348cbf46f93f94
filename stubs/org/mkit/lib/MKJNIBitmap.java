// Stand-in for org.mkit.lib.MKJNIBitmap of the MKit engine (not available): bitmaps handed to the
// engine's native side, kept by id so the HTML5 UI can show them by that id.
package org.mkit.lib;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class MKJNIBitmap {
	private static final Map<String, Bitmap> sBitmaps = new HashMap<String, Bitmap>();
	private static int sLastId = 0;

	/**
	 * Keeps the bitmap and returns its new id.
	 */
	public static synchronized String putBitmap(Bitmap bitmap) {
		String id = "MKJNIBitmap" + (++sLastId);
		sBitmaps.put(id, bitmap);
		return id;
	}

	/**
	 * The bitmap kept under this id, or null.
	 */
	public static synchronized Bitmap getBitmap(String id) {
		return sBitmaps.get(id);
	}

	public static synchronized void removeBitmap(String id) {
		sBitmaps.remove(id);
	}
}
