// Stand-in for org.mkit.engine.MKit, the MKit engine (not available) that draws the store's HTML5 UI
// and bridges its calls to the Cordova 2.x plugins. The UI itself is not in this project, so this
// stand-in keeps only the host's part:
// - the plugin bridge: service names mapped to plugin classes from res/xml/config.xml
//   (<plugins><plugin name="LocalStorage" value="org.apache.cordova.plugin.LocalStorage"/>...</plugins>),
//   each plugin created once, on its first call, then initialize(cordova, webView), and
//   execute(service, action, JSON arguments, callbackId) for every call;
// - the JavaScript side: everything sent back (plugin results, notifyRetrieveJsMessages,
//   MKRenderer.javaCallJS) is printed, one line each as "JS <- ...", and kept in getJsMessages();
// - the images a line names are loaded as the engine does to draw them: DataRes://<name> (AppList's
//   app icons) through AppList.getDataRes, and a QRCode bitmap id (MKJNIBitmap<n>) from the bitmaps
//   kept by MKJNIBitmap; each is printed as "image <name> <format> <width>x<height>" (the PNG that
//   getDataRes answers, or the bitmap's config), or "image <name> not found".
package org.mkit.engine;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.plugin.AppList;
import org.json.JSONArray;
import org.json.JSONException;
import org.mkit.lib.MKActivity;
import org.mkit.lib.MKJNIBitmap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MKit extends MKActivity implements CordovaInterface {
	private static final String TAG = "MKit";

	private static final List<String> sJsMessages = Collections.synchronizedList(new ArrayList<String>());
	/** an image a line names: DataRes://<name> (group 1), or a bitmap id of MKJNIBitmap */
	private static final Pattern IMAGE = Pattern.compile("DataRes://([\\w.]+)|MKJNIBitmap\\d+");

	/** service name -> plugin class name, from config.xml */
	private final Map<String, String> mPluginClasses = new HashMap<String, String>();
	/** service name -> the plugin created for it */
	private final Map<String, CordovaPlugin> mPlugins = new HashMap<String, CordovaPlugin>();
	private final CordovaWebView mWebView = new CordovaWebView();

	public static MKit getInstance() {
		return (MKit) MKActivity.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPlugins();
	}

	@Override
	protected void onDestroy() {
		synchronized (mPlugins) {
			for (CordovaPlugin plugin : mPlugins.values()) {
				plugin.onDestroy();
			}
		}
		super.onDestroy();
	}

	/**
	 * Reads the <plugin name="..." value="..."/> entries of res/xml/config.xml.
	 */
	private void loadPlugins() {
		XmlResourceParser xml;
		try {
			xml = getResources().getXml(com.lorretec.appstore.R.xml.config);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "config.xml missing, no plugins");
			return;
		}
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					mPluginClasses.put(xml.getAttributeValue(null, "name"),
							xml.getAttributeValue(null, "value"));
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "config.xml: " + e);
		} catch (IOException e) {
			Log.e(TAG, "config.xml: " + e);
		} finally {
			xml.close();
		}
	}

	/**
	 * The plugin of this service, created and initialized on first use; null when the service is
	 * not in config.xml or its class cannot be created.
	 */
	private CordovaPlugin getPlugin(String service) {
		synchronized (mPlugins) {
			CordovaPlugin plugin = mPlugins.get(service);
			String className = mPluginClasses.get(service);
			if (plugin == null && className != null) {
				try {
					plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					Log.e(TAG, "Error adding plugin " + className + ": " + e);
					return null;
				}
				plugin.initialize(this, mWebView);
				mPlugins.put(service, plugin);
			}
			return plugin;
		}
	}

	/**
	 * One call from JavaScript: service, action, the arguments as a JSON array, and the id of the
	 * JavaScript callback. An unknown service answers CLASS_NOT_FOUND_EXCEPTION, an action the
	 * plugin does not know (execute returns false) INVALID_ACTION, and arguments that are no JSON
	 * array, or a JSONException from the plugin, JSON_EXCEPTION.
	 */
	public void execute(String service, String action, String args, String callbackId) {
		PluginResult result = null;
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			result = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
		} else {
			try {
				CallbackContext callbackContext = new CallbackContext(callbackId, mWebView);
				if (!plugin.execute(action, new JSONArray(args), callbackContext)) {
					result = new PluginResult(PluginResult.Status.INVALID_ACTION);
				}
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
		}
		if (result != null) {
			mWebView.sendPluginResult(result, callbackId);
		}
	}

	/**
	 * Tells JavaScript to fetch the results queued for it.
	 */
	public void notifyRetrieveJsMessages() {
		sendToJs("notify");
	}

	/**
	 * Sends one message of the given type ("S": a string) to the JavaScript callback with this id.
	 */
	public void notifyRetrieveJsMessages(String callbackId, String message, String type) {
		sendToJs("notify " + callbackId + " " + type + " " + message);
	}

	/**
	 * The JavaScript side: prints the line and keeps it.
	 */
	public static void sendToJs(String line) {
		sJsMessages.add(line);
		System.out.println("JS <- " + line);
		loadImages(line);
	}

	/**
	 * Loads and prints the images the line names (its JSON text may write "/" as "\/").
	 */
	private static void loadImages(String line) {
		Matcher image = IMAGE.matcher(line.replace("\\/", "/"));
		while (image.find()) {
			String got = "not found";
			try {
				if (image.group(1) != null) {
					byte[] data = AppList.getDataRes(image.group(1));
					if (data != null) {
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, size);
						// the format by its signature: getDataRes encodes PNG
						boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
						got = (png ? "PNG " : "unknown ") + size.outWidth + "x" + size.outHeight;
					}
				} else {
					Bitmap bitmap = MKJNIBitmap.getBitmap(image.group());
					if (bitmap != null) {
						got = bitmap.getConfig() + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
					}
				}
			} catch (Exception e) {
				got = "failed: " + e;
			}
			System.out.println("image " + image.group() + " " + got);
		}
	}

	/**
	 * Every line sent to JavaScript so far, oldest first (the list itself, so a test may clear it).
	 */
	public static List<String> getJsMessages() {
		return sJsMessages;
	}
}
