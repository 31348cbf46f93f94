/*
 * Plain holder that QrControl reads: spanX is passed as the width and spanY as the height.
 */
package com.galtedex.barcode.bean;

import android.graphics.Bitmap;

/**
 * What the QR code is drawn to: its size in pixels and the icon drawn in its centre (may be null).
 */
public class QrBean {
	public int spanX;
	public int spanY;
	public Bitmap centerIcon;
}
