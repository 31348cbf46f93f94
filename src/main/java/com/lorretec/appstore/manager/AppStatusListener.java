/*
 * Callback interface through which a JSON object describing an app's status reaches
 * onStatusChange.
 */
package com.lorretec.appstore.manager;

import org.json.JSONObject;

public interface AppStatusListener {
	
	// status {"packageName":"com.androidxappstore",   本地字段     "versionCode":"v1.3",本地字段    
	// "appUrlLogo":"http://appstore.example:8070/appStore/packageName/picture/xxx.png"}
	
	 void onStatusChange(JSONObject status);
	

}
