/*
 * Builds the install-page URL from the first non-loopback IPv4 address and WebService.PORT. It
 * encodes the URL with ZXing at the highest error correction, paints the module matrix into an
 * ARGB bitmap and overlays the icon. All of this runs inside the constructor, so the callback
 * fires before the constructor returns, and it never fires when encoding fails. The bitmap is kept
 * so onDestroy can recycle it. After onDestroy, the bitmap the caller was given must not be used.
 */
package com.galtedex.barcode.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.galtedex.barcode.bean.QrBean;
import com.galtedex.barcode.inteface.QrCallBack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorretec.appstore.remoteinstall.WebService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the QR code of the box's LAN install page, http://<LAN ip>:8888/ (the address
 * RemoteInstallActivity shows), so a phone on the same network can scan it and upload an APK. The
 * bitmap has the size of the QrBean, the bean's icon in the centre, and is handed to the callback
 * as soon as it is drawn.
 */
public class QrControl {
	private static final String TAG = "QrControl";
	/** The centre icon covers 1/5 of the code's side; the high correction level keeps it readable. */
	private static final int ICON_SCALE = 5;

	/**
	 * Kept only so that onDestroy can recycle it; it is null before a successful draw and after
	 * onDestroy.
	 */
	private Bitmap mQrBitmap;

	public QrControl(Context context, QrCallBack callBack, QrBean bean) {
		String content = "http://" + getLocalIpAddress() + ":" + WebService.PORT + "/";
		Log.i(TAG, "create qr code: " + content);
		try {
			mQrBitmap = createQrBitmap(content, bean.spanX, bean.spanY, bean.centerIcon);
			// Runs on the constructor's thread. On a WriterException it is skipped, and the
			// failure shows only in the log.
			callBack.onCallBack(mQrBitmap);
		} catch (WriterException e) {
			Log.e(TAG, "create qr code failed: " + e);
		}
	}

	/**
	 * Frees the drawn bitmap.
	 */
	public void onDestroy() {
		// The isRecycled check keeps a second onDestroy call from recycling the bitmap again.
		if (mQrBitmap != null && !mQrBitmap.isRecycled()) {
			mQrBitmap.recycle();
		}
		mQrBitmap = null;
	}

	private Bitmap createQrBitmap(String content, int width, int height, Bitmap icon)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 is set for the text. Level H lets about 30% of the code be covered, which leaves
		// room for the icon. The margin is one module instead of ZXing's default quiet zone of
		// four.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix is larger than asked when the size is below the code's smallest one.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		// The loops use the matrix's own size, not the requested one, because the matrix may be
		// larger.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The fill is row-major: index y * w + x matches the stride w passed to setPixels
				// below.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (icon != null) {
			// Example: a 300x300 matrix gives a 60 px icon placed from (120,120) to (180,180). The
			// icon is scaled to fit that rectangle.
			int iconSize = Math.min(w, h) / ICON_SCALE;
			Rect dst = new Rect((w - iconSize) / 2, (h - iconSize) / 2,
					(w + iconSize) / 2, (h + iconSize) / 2);
			// The bitmap from createBitmap is mutable, so the Canvas draws into it in place. A
			// null source rectangle means the whole icon is used.
			new Canvas(bitmap).drawBitmap(icon, null, dst, null);
		}
		return bitmap;
	}

	/**
	 * The first IPv4 address of a network interface that is not the loopback; 127.0.0.1 when there
	 * is none.
	 */
	private static String getLocalIpAddress() {
		try {
			// null when the device has no interface at all
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				// Interfaces are walked in the order the platform returns them, and the first
				// non-loopback IPv4 address wins. IPv6 addresses are skipped.
				for (InetAddress address : Collections.list(interfaces.nextElement().getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "getLocalIpAddress: " + e);
		}
		// Also reached when the walk finds no match or throws a SocketException.
		return "127.0.0.1";
	}
}
