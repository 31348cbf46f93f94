/*
 * Generates QR code bitmaps for JavaScript. Each "create" parses size and icon options into a
 * QrBean and starts a QrControl whose QrListener registers every produced bitmap with MKJNIBitmap.
 * The listener then sends the returned id on that call's kept callback. "release" destroys every
 * control made since the last release.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galtedex.barcode.bean.QrBean;
import com.galtedex.barcode.inteface.QrCallBack;
import com.galtedex.barcode.tools.QrControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.engine.MKit;
import org.mkit.lib.MKActivity;
import org.mkit.lib.MKJNIBitmap;

public class QRCode extends CordovaPlugin {

	private static final String TAG = "ORCodePlugin";
	private  Context mContext=null;
	/**
	 * Collects every QrControl created so release can destroy all of them.
	 */
	private List<QrControl> mBarControlList;
	public QRCode(){
		mBarControlList = new ArrayList<QrControl>();
		// The context is taken from the MKActivity singleton at construction, so that activity
		// must exist before this plugin is instantiated.
		mContext = MKActivity.getInstance().getActivity();
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {

		if (action.equals("create")) {
			try {
				this.createQRCode(args, callbackContext);
			} catch (JSONException e) {
				Log.e(TAG, "ORCodePlugin Error: JSONException!!");
				PluginResult result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
				callbackContext.sendPluginResult(result);
			}
		} else if (action.equals("release")) {
			this.releaseQRCode();
		} else {
			return false;
		}
		return true;
	}

	private void createQRCode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		// Argument 0 is a JSON string, not an object, and is parsed here. A missing width, height
		// or icon throws JSONException, which execute turns into a JSON_EXCEPTION result.
		JSONObject jsonObj = new JSONObject(args.getString(0));
		QrBean mQrBean = new QrBean();
		mQrBean.spanX = jsonObj.getInt("width");
		mQrBean.spanY = jsonObj.getInt("height");
		// The icon is an asset path. If it cannot be opened, centerIcon is null.
		mQrBean.centerIcon = getImageFromAssetsFile(jsonObj.getString("icon"));
		// Nothing is sent to the callback here. Results arrive later through QrListener.
		mBarControlList.add(new QrControl(mContext, new QrListener(callbackContext), mQrBean));
	}
	
	private void releaseQRCode() {
		for (Integer i = 0; i < mBarControlList.size(); i++) {
			mBarControlList.get(i).onDestroy();
		}
		// Clearing after destroying stops a later release from destroying the same controls again.
		// Release sends no result to JavaScript.
		mBarControlList.clear();
	}

	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap imageBitmap = null;
		AssetManager mAssetManager = mContext.getAssets();
		try {
			InputStream mInputStream = mAssetManager.open(fileName);
			imageBitmap = BitmapFactory.decodeStream(mInputStream);
			mInputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "ORCodePlugin Error: IOException!!");
			e.printStackTrace();
		}
		return imageBitmap;
	}

	/**
	 * Ties one create call's callback to its QrControl so each generated code goes back to the
	 * caller that requested it.
	 */
	class QrListener implements QrCallBack {

		private CallbackContext qrCallContext = null;
		
		public QrListener(CallbackContext callbackContext) {
			this.qrCallContext = callbackContext;
		}
		
		@Override
		public void onCallBack(Bitmap qrCodeBitamp) {
			// The bitmap is passed to MKJNIBitmap, and only the returned id string is sent to
			// JavaScript.
			String quCodeId = MKJNIBitmap.putBitmap(qrCodeBitamp);
			Log.i(TAG, "ORCodePlugin: callBack success!!");
			PluginResult result = new PluginResult(PluginResult.Status.OK, quCodeId);
			// The callback stays open, so one create call can receive several generated codes.
			result.setKeepCallback(true);
			qrCallContext.sendPluginResult(result);
			MKit.getInstance().notifyRetrieveJsMessages();
		}
	}
	
}
