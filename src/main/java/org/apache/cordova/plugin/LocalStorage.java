/*
 * Gives JavaScript string get, set, remove and clear operations over Android SharedPreferences
 * files, with the file chosen by name on each call. Every operation first calls setSharedName,
 * which reopens the named file and a fresh editor into shared fields, so the helpers rely on that
 * call coming first and on calls not interleaving. An empty, blank or literal "null" name selects
 * the default file named LocalStorage.
 */
package org.apache.cordova.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.lib.MKActivity;

public class LocalStorage extends CordovaPlugin {
	private final String TAG = "LocalStoragePlugin";
	/**
	 * Taken once in the constructor from MKActivity, so that activity must already exist when the
	 * plugin is created.
	 */
	private Context context = null;
	private SharedPreferences mySharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	private final String PREFERENCES_NAME = "LocalStorage";

	@SuppressLint("WorldReadableFiles")
	public LocalStorage() {
		
		if(context == null){
			context = MKActivity.getInstance().getActivity();
			
		}
	}
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		// Only an unknown action returns false. Argument errors in set and remove are logged and
		// still reported as success, while a failing get sends no callback at all.
		boolean result = true;
		if (action.equals("get")) {
			try {
				callbackContext.success(this.get(args.getString(0), args
						.getString(1)));
			} catch (JSONException e) {
				Log.e(TAG, TAG + ".get() JSONException Error!!");
				e.printStackTrace();
			}
		} else if (action.equals("set")) {
			try {
				// Argument order is key, value, then file name.
				this.set(args.getString(0), args.getString(1), args.getString(2));
			} catch (JSONException e) {
				Log.e(TAG, TAG + ".set() JSONException Error!!");
				e.printStackTrace();
			}
			callbackContext.success();
		} else if (action.equals("clean")) {
			this.clean(args.getString(0));
			callbackContext.success();

		} else if (action.equals("remove")) {
			try {
				// remove takes the file name first and the key second, the reverse of get and set.
				this.remove(args.getString(0), args.getString(1));
			} catch (JSONException e) {
				Log.e(TAG, TAG + ".remove() JSONException Error!!");
				e.printStackTrace();
			}
			callbackContext.success();
		} else {
			result = false;
		}
		return result;
	}

	private String get(String key, String spName) {
		setSharedName(spName);
		// A missing key gives null.
		return mySharedPreferences.getString(key,
				null);
	}

	private void set(String key, String value, String spName) {

		setSharedName(spName);
		editor.putString(key, value);
		// commit writes synchronously before execute reports success.
		editor.commit();
	}

	private void clean(String spName) {

		setSharedName(spName);

		editor.clear();
		editor.commit();

	}

	private void remove(String spName, String key) {
		setSharedName(spName);

		editor.remove(key);
		editor.commit();
	}
	private void setSharedName(String spName){
		// The literal string "null" is treated like an empty name; any other value is used as the
		// file name unchanged.
		if(spName.equals("null") || spName.trim().length()<=0)
			mySharedPreferences = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_WORLD_READABLE);
		else
			mySharedPreferences = context.getSharedPreferences(
					spName, Context.MODE_WORLD_READABLE);

		editor = mySharedPreferences.edit();
	}
}
