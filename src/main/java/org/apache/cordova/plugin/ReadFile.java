/*
 * Reads a text file at a path given by JavaScript. "getFileData" returns each line as an object in
 * an array; "getAllData" returns all lines trimmed, joined without separators and URL-decoded.
 * IOException messages are sent back through the error callback.
 */
package org.apache.cordova.plugin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFile extends CordovaPlugin{
	private static final String TAG = "ReadFile";

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws org.json.JSONException {
		if (action.equals("getFileData")) {
			try {
				callbackContext.success(readByline(args.getString(0)));
			} catch (IOException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}	
		}else if (action.equals("getAllData")) {
			try {
				callbackContext.success(readAll(args.getString(0)));
			} catch (IOException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}	
		}else {
			return false;
		}
		return true;
	}
	
	/**
	 * An empty file gives an empty array. Each line becomes {"name": line} with its whitespace
	 * kept.
	 */
	public JSONArray readByline(String filePath) throws IOException{
		JSONArray  array = new JSONArray();
		BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));
		try {
			String str = null;
			while((str = br.readLine()) != null) {
				JSONObject json = new JSONObject();
			    json.put("name", str);
			    array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			 // The reader is closed in finally, so it is released even when building a JSON entry
			 // fails.
			 br.close();
		}
		Log.i(TAG,array.toString());
		return array;
	    
	}
	
	
	/**
	 * Lines are joined with no separator, so "a%20b" followed by " c" becomes "a%20bc" and decodes
	 * to "a bc".
	 */
	public String readAll(String filePath) throws IOException{
		String mAllData = "";
		BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));
		String str = null;
		while((str = br.readLine()) != null) {
			
		    mAllData += str.trim();
		}
		 br.close();
		 Log.i("readAll=","readAll"+ mAllData.trim());
		
		// URLDecoder also turns "+" into a space and throws IllegalArgumentException on a
		// malformed escape such as "%G1".
		return URLDecoder.decode(mAllData.trim(), "UTF-8");
		
	}
}
