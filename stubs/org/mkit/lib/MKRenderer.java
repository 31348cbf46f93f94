// Stand-in for org.mkit.lib.MKRenderer of the MKit engine (not available): Java calling a function
// of the HTML5 UI. Here the call goes to the JavaScript side of org.mkit.engine.MKit as
// "call <function> <arguments as a JSON array>".
package org.mkit.lib;

import org.json.JSONArray;
import org.mkit.engine.MKit;

import java.util.Arrays;

public class MKRenderer {

	public static void javaCallJS(String function, String... args) {
		MKit.sendToJs("call " + function + " " + new JSONArray(Arrays.asList(args)));
	}
}
