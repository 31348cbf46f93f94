/*
 * Lets JavaScript move the system wallpaper. initialize obtains the WallpaperManager and the GL
 * surface view's window token once. execute then turns integer arguments into fractional offsets
 * and applies them to that token.
 */
package org.apache.cordova.plugin;

import android.app.WallpaperManager;
import android.os.IBinder;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.lib.MKActivity;

public class WallPaper extends CordovaPlugin {
	private static final String TAG="WallPaper";
	private WallpaperManager  wallpaperManager=null;
	private IBinder windowToken=null;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		wallpaperManager=WallpaperManager.getInstance( MKActivity.getInstance().getContext());
		// An x step of 0.5 gives three horizontal positions (0, 0.5, 1), and a y step of 1 gives
		// two (0, 1).
		wallpaperManager.setWallpaperOffsetSteps(0.5f, 1);
		windowToken=MKActivity.getInstance().mGLSurfaceView.getWindowToken();
	}
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if (action.equals("offset")) {
			// Offset is a page index over a page count; for example, args 1, 2, 0, 1 give x 0.5
			// and y 0. Each integer is cast to float before dividing so the fraction is kept.
			float xOffset=(float)args.getInt(0)/(float)args.getInt(1);
			float yOffset=(float)args.getInt(2)/(float)args.getInt(3);
			wallpaperManager.setWallpaperOffsets(windowToken, xOffset, yOffset);
			callbackContext.success();
		}else if(action.equals("position")){
			// Position is given in thousandths; for example, 250 becomes 0.25.
			float xOffset=(float)args.getInt(0)/1000.f;
			float yOffset=(float)args.getInt(1)/1000.f;
			wallpaperManager.setWallpaperOffsets(windowToken, xOffset, yOffset);
			callbackContext.success();
		}else {
			// Returning false lets Cordova report the action as invalid.
			result = false;
		}
		return result;
	}
}
