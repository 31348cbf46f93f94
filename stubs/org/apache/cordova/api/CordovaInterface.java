// Stand-in for org.apache.cordova.api.CordovaInterface of the Cordova 2.x plugin API bundled with
// the MKit engine: what a plugin may ask of its host activity.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;

public interface CordovaInterface {

	Activity getActivity();

	Context getContext();
}
