/*
 * QrControl calls this from inside its constructor, and only when drawing succeeded.
 */
package com.galtedex.barcode.inteface;

import android.graphics.Bitmap;

/**
 * Gets the QR code bitmap once QrControl has drawn it.
 */
public interface QrCallBack {
	void onCallBack(Bitmap qrCodeBitmap);
}
