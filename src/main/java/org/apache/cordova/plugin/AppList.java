package org.apache.cordova.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.lib.MKActivity;
import org.mkit.lib.MKJNIBitmap;

public class AppList extends CordovaPlugin {
	private static final String TAG = "AppList";
	/**
	 * Both statics are set when the class is initialised, and pm is derived from activity, so the
	 * activity must already be available the first time AppList is touched.
	 */
	private static Activity activity = MKActivity.getInstance().getActivity();
	/**
	 * Shared cache of launcher entries; the constructor thread, execute and refreshAppList all
	 * synchronize on it while filling it.
	 */
	private static ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private static List<PackageInfo> packs = new ArrayList<PackageInfo>();
	private static PackageManager pm = activity.getPackageManager();

	public AppList() {
	Log.i(TAG, "FirstAppList");

		// Prefills the cache off the calling thread so the first getAppList usually finds it
		// ready; holding the lock makes an early getAppList wait instead of querying a second
		// time.
		new Thread() {
			public void run() {
				synchronized (items) {
					Log.i(TAG, "synchronizedAppList");
					getItems();
					Log.i(TAG, "synchronizedAppListEnd");
				}
			}
		}.start();
	Log.i(TAG, "FirstAppListEnd");

	}
	
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if (action.equals("getAppList")) {
            // Sending NO_RESULT with keepCallback first keeps the JavaScript callback open;
            // getInstalledApks later delivers the list and closes it.
            PluginResult threadResult = new PluginResult(PluginResult.Status.NO_RESULT);
            threadResult.setKeepCallback(true);
            callbackContext.sendPluginResult(threadResult);
			synchronized (items) {
				Log.i(TAG, "executeAppList");
				Log.d(TAG, items.isEmpty() + " executeAppList");
				// Covers a cache that is still empty, for example when the background query failed
				// or found nothing.
				if (items.isEmpty()) {
					items = getItems();
				}
				getInstalledApks(args, callbackContext);
			}
		} else if (action.equals("getInstalledByName")) {
			JSONObject  json = getInstalledApkByName(args.getString(0));
			callbackContext.success(json);
		} else if (action.equals("installApk")) {
			installApk(args.getString(0));
		} else if (action.equals("uninstallApk")) {
			uninstallApk(args.getString(0));
		} else if (action.equals("preLoadAppList")) {
			// Only logs; the real preloading happens in the constructor's thread.
			Log.i(TAG, "preLoadAppList");
		} else if (action.equals("getDetails")) {
			JSONObject  json = getDetails(args.getString(0));
			callbackContext.success(json);
		} else {
			// Returning false tells Cordova that the action is unknown.
			result = false;
		}
		return result;
	}
	
    /**
     * Refresh the AppList
     */
    public static void refreshAppList () {
    	Log.i(TAG, "AppList has been refreshed.");
    	// Clearing first is required, because getItems leaves a non-empty list untouched and would
    	// otherwise keep the stale entries.
    	synchronized (items) {
    		items.clear();
    		items = getItems();
    	}
    }

    /**
     * Load the launcher apps into the cache if it is empty
     */
    @SuppressLint("NewApi")
    private static ArrayList<HashMap<String, Object>> getItems() {
    	// This guard makes repeated calls cheap: once the list has entries, it is returned
    	// unchanged.
    	if(items.isEmpty()) {
	    	try {  

				final Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);  
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
				final List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent,0);
				for (final ResolveInfo resInfo : allApps){  
					ActivityInfo activityInfo = resInfo.activityInfo;  
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					map.put("icon", activityInfo.applicationInfo.loadIcon(pm));
					map.put("iconName", "DataRes://" + activityInfo.applicationInfo.packageName + ".png");
					CharSequence appNameChar = activityInfo.applicationInfo.loadLabel(pm);
					if (!appNameChar.equals(null)) {
						// Encodes with the platform default charset, so a label "My App" becomes
						// "My+App".
						map.put("name", URLEncoder.encode(appNameChar.toString()));	    			
					} else {
						map.put("name", "");
					}
					map.put("package", activityInfo.applicationInfo.packageName);
					// Updated system apps also count as system, so the default list filter hides
					// them as well.
					if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || 
							(activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { 
			        	map.put("isSystemApp", true);
			        } else {
			        	map.put("isSystemApp", false);
			        }
					items.add(map);
				}  	     
	        } catch (Exception e) {  
	            // The failure is only logged; entries added before it stay, and the empty-list
	            // guard will not refill them until refreshAppList clears the list.
	            e.printStackTrace(); 
	        } 
    	}
    	Log.i(TAG, "getItems.size = " + items.size());
    	return items;
    }
       
    /**
     * Send the cached launcher apps to the callback;
     * system apps are skipped unless the argument is "true" or empty
     */
    @SuppressLint("NewApi")
    public void getInstalledApks(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    	JSONArray jsonArr = new JSONArray();
		Log.d("getInstall", items.isEmpty() + "");
        for (HashMap<String, Object> itemTmp : items) {
        	String mArgs = "";
            try {
            	// If reading the argument fails, mArgs stays "" and every app, system apps
            	// included, is sent.
            	mArgs = args.getString(0);
				} catch (JSONException e) {
				e.printStackTrace();
			}
            
            // System apps are skipped unless the argument is "true" or ""; with "false", only
            // non-system apps are returned.
            if (!"true".equals(mArgs) && !"".equals(mArgs) && (boolean) itemTmp.get("isSystemApp") == true) {
            	continue;
            }

            JSONObject json = new JSONObject();
			try {
				// Only the three string fields are copied; the icon drawable and the system flag
				// never reach JavaScript.
				json.put("iconName", itemTmp.get("iconName"));
				json.put("name", itemTmp.get("name"));
				json.put("package", itemTmp.get("package"));
				jsonArr.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        Log.i(TAG, jsonArr.length() + "pppp");
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonArr);
		// Clearing keepCallback ends the callback that execute left open with NO_RESULT.
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
    }

	@SuppressLint("SimpleDateFormat")
	private static  String long2date(long longtime) {
		Date first = new Date();
		first.setTime(longtime);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = df.format(first);
		return dateString;
	}

    public JSONObject getInstalledApkByName(String packageName) throws JSONException {  
		Log.d(AppList.TAG, packageName + items.size());
    	JSONObject json = new JSONObject();
    	// Reads the cache without forcing a fill; an unknown or uncached package yields an empty
    	// JSON object.
    	for (HashMap<String, Object> itemTmp : items) {
        	if (packageName.equals(itemTmp.get("package"))) {
        		json.put("iconName", itemTmp.get("iconName"));
        		json.put("name", itemTmp.get("name"));
        		json.put("package", itemTmp.get("package"));
        		break;
        	}
        }
		Log.d(AppList.TAG, json.toString());
        return json;
    }
    
    /**
     * Convert Drawable into Bitmap
     */
    private static Bitmap drawable2Bitmap(Drawable drawable) {  
    	// The bitmap takes the drawable's intrinsic size; opaque drawables use RGB_565, at 2 bytes
    	// per pixel instead of the 4 that ARGB_8888 needs.
    	Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() 
    		, drawable.getIntrinsicHeight()
    		, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
    	: Bitmap.Config.RGB_565);  
        
    	Canvas canvas = new Canvas(bitmap);  
    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
        drawable.getIntrinsicHeight());  
    	drawable.draw(canvas);  
        return bitmap;  
    }  
    
    /**
     * Convert Bitmap into bytes
     */
    private static byte[] bitmap2Bytes(Bitmap bm) throws IOException {  
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    	// PNG is lossless, so the quality value of 100 has no effect.
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();  
    }  
    
    /**
     * Return DataRes
     */
    public static byte[] getDataRes(String packageName) throws IOException {  
    	// A bitmap held by MKJNIBitmap takes priority and is removed once read, so later calls
    	// fall back to the cached icon; null means neither source had one.
    	Bitmap mBitmap = MKJNIBitmap.getBitmap(packageName);
    	if (mBitmap != null) {
    		MKJNIBitmap.removeBitmap(packageName);
    		return bitmap2Bytes(mBitmap);
    	} else {
	    	Drawable drawable = getApplicationIcon(packageName);  
	    	if (drawable != null) {  
	   			return bitmap2Bytes(drawable2Bitmap(drawable));  
	    	} else {
	    		return null;
	    	}
    	}
    }  
    
    /**
     * Return Application Icon
     */
    private static Drawable getApplicationIcon(String packageName) {
    	// Fills the cache first if it is empty; the match compares full icon names, so packageName
    	// must carry the ".png" suffix.
    	getItems();
    	for (int i = 0; i < items.size(); i++) {
    		if ("DataRes://".concat(packageName).equals(items.get(i).get("iconName"))) {
    			return (Drawable) items.get(i).get("icon");
    		}
    	}
    	return null;
   	}
    
    /**
     * Install Application
     */
    public void installApk(String apkPath){
    	// Hands the APK file to the system installer and returns at once; nothing is sent back to
    	// the JavaScript callback.
    	Intent localIntent = new Intent(Intent.ACTION_VIEW);  
    	localIntent.setDataAndType(Uri.fromFile(new File(apkPath)),  
            "application/vnd.android.package-archive");  
    	activity.startActivity(localIntent);
    }  
    
    private boolean isInstalled(String packageName) {
    	File mAppFile = new File("/data/data/" + packageName);
    	if ((mAppFile.exists())) {
    		getItems();
    		for (int i = 0; i < items.size(); i++) {
    			if (packageName.equals(items.get(i).get("packageName"))) {
	    			return true;
    			}
			}
		}
    	return false;
    }
    
    /**
     * Uninstall Application
     */
    public void uninstallApk(String packageName){
        // The "package:" URI makes the system ask the user to confirm removal; the outcome only
        // reaches scripts through AppListener's removal event.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        activity.startActivity(uninstallIntent);
    }
    
    /**
     * Get Application Details
     */
    @SuppressLint("NewApi")
    public JSONObject getDetails(String packageName) throws JSONException{
    	JSONObject json = new JSONObject();
	    // Queries the system directly instead of the launcher cache, so packages without a
	    // launcher activity can be found too; no match yields an empty object.
	    List<PackageInfo> packages = pm.getInstalledPackages(0);
	    for (int i = 0; i < packages.size(); i++) {
	    	if (packageName.equals(packages.get(i).packageName.trim())) {
	    		json.put("updateTime", long2date(packages.get(i).lastUpdateTime));
	    		// versionCode is the integer build number, while versionName is the display
	    		// string.
	    		json.put("version", packages.get(i).versionCode);
	    		json.put("versionName", packages.get(i).versionName);
	    		json.put("installTime", long2date(packages.get(i).firstInstallTime));
	    		json.put("package", packages.get(i).packageName);
	    		break;
	    	}
	    }
	    return json;
    }
     
}
