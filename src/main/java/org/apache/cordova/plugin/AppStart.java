/*
 * Launches other Android activities on request from JavaScript and reports each outcome as the
 * string "true" or "false". execute routes three actions: startActivity builds an explicit intent
 * for a class loaded by name, startAction builds an implicit intent from an action string, and
 * startPackage picks one of three strategies by the form of its argument (view a URI, open a
 * package/class component, or open a package's launcher activity). Arguments after the first are
 * JSON arrays of key/value/type objects, and putExtraIntent converts each one into an intent extra
 * or the intent's data URI.
 */
package org.apache.cordova.plugin;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStart extends CordovaPlugin {

    static String TAG = "ActivityPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args,
            CallbackContext callbackContext) throws JSONException {
        // Each helper returns "true" or "false", and that string is always passed to success, so
        // JavaScript reads a failure as a successful callback with the value "false". Only an
        // unknown action makes execute return false.
        boolean callResult = true;
        Log.d(TAG, "action == " + action);
        if (action.equals("startActivity")) {
            callbackContext.success(startActivity(args));
        } else if (action.equals("startPackage")) {
            callbackContext.success(startPackage(args));
        } else if (action.equals("startAction")) {
            callbackContext.success(startAction(args));
        } else {
            callResult = false;
        }
        return callResult;
    }

    public String startActivity(CordovaArgs args) {
        String temp = null;
        try {
            String className = args.getString(0);
            // All semicolons are removed from the class name before lookup. For example,
            // "a.b.Main;" becomes "a.b.Main".
            temp = className.replaceAll(";", "");
            className = temp;
            // Class.forName resolves the name through this code's class loader, so only classes
            // packaged with the app can be targeted. An unknown name goes to the
            // ClassNotFoundException handler, which returns "false".
            Intent intent = new Intent().setClass(this.cordova.getActivity(),
                    Class.forName(className));
            // The pre-increment makes the first index read 1, because index 0 holds the class
            // name. The loop stops at the first index that is null or past the end, since
            // JSONArray.isNull is true for a missing index, so a null argument hides any arguments
            // after it.
            for (Integer i = 0; !args.isNull(++i);) {
                JSONArray json = new JSONArray(args.getString(i));
                putExtraIntent(intent, json);
            }
            this.cordova.getActivity().startActivity(intent);
        } catch (JSONException e) {
            Log.w(TAG, "StartByActivity Error: JSONException!");
            return "false";
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "StartByActivity Error: '" + temp
                    + "' ClassNotFoundException! ");
            return "false";
        }
        return "true";
    }

    private String startPackage(CordovaArgs args) throws JSONException {
        String data = "false";
        String s_package;
        try {
            s_package = args.getString(0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return data;
        }
        // The argument's form chooses the strategy. A string containing "detail" is opened as a
        // URI. A string without "S.package" that has "/" or "=" (for example "com.a/.Main") names
        // a component. Anything else, such as a bare package name or a "S.package=...;S.key=value"
        // list, goes to startByPackage.
        if (s_package.trim().contains("detail")) { // start by 优酷
            Log.d(TAG, "startByYouKu");
            data = startByYouKu(s_package);
        } else if (!s_package.contains("S.package")
                && (s_package.contains("/") || s_package.contains("="))) {
            Log.d(TAG, "startByClass");
            data = startByClass(s_package);
        } else {
            Log.d(TAG, "startByPackage");
            data = startByPackage(s_package, args);
        }
        return data;
    }

    private String startByPackage(String sPackageName, CordovaArgs args) {
        Log.d(TAG, "startByPackage : " + sPackageName);
        String data = "true";
        // There are two modes: a plain package name whose launcher activity is looked up, or a
        // semicolon-separated list of "S."-prefixed pairs.
        if (TextUtils.isEmpty(sPackageName)) {
            data = "false";
        } else if (!sPackageName.contains("S.package")) {
            sPackageName = sPackageName.replaceAll(";", "");
            Context context = this.cordova.getActivity();
            PackageManager pmManager = context.getPackageManager();
            PackageInfo pInfo;
            try {
                // Looking the package up first turns an uninstalled package into a logged
                // NameNotFoundException and a "false" result before any intent is built.
                pInfo = pmManager.getPackageInfo(sPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.e(TAG, "StartByPackage Error: '" + sPackageName
                        + "' NameNotFoundException!");
                return "false";
            }

            // This template intent is used only to query launcher activities inside that package.
            // The intent that is actually started is built separately with an explicit component.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resolveIntent.setPackage(pInfo.packageName);

            List<ResolveInfo> it = pmManager.queryIntentActivities(resolveIntent,
                    0);
            // The first matching launcher activity is used. If the package has none, nothing is
            // started and the method still returns "true".
            ResolveInfo ri = it.isEmpty() ? null : it.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(sPackageName, className);

                intent.setComponent(cn);
                try {
                    // Extra JSON arrays start at argument index 1, as in startActivity. A
                    // malformed array aborts the launch with "false".
                    for (Integer i = 0; !args.isNull(++i);) {
                        JSONArray json = new JSONArray(args.getString(i));
                        putExtraIntent(intent, json);
                    }
                    context.startActivity(intent);
                } catch (JSONException e) {
                    Log.w(TAG, "StartByPackage Error: JSONException!!");
                    return "false";
                }
            }

        } else {
            Log.d(TAG, "start by package : " + sPackageName);
            // For example, "S.package=com.x;S.mode=1" splits into "S.package=com.x" and
            // "S.mode=1". The first gives the target package and the second becomes the string
            // extra mode="1".
            String[] datas = sPackageName.split(";");
            int len = datas.length;
            ArgConstant[] constants = new ArgConstant[len];
            String _package = null;
            for (int i = 0; i < len; i++) {
                String str = datas[i];
                // Segments without "=" are skipped, so a trailing ";" or an empty segment adds
                // nothing.
                if (str != null && "" != str && str.contains("=")) {
                    // Splitting at the first "=" keeps any later "=" inside the value. For
                    // example, "S.q=a=b" gives key "S.q" and value "a=b".
                    int index = str.indexOf("=");
                    String[] pair = { str.substring(0, index),
                            str.substring(index + 1, str.length()) };

                    // Because of startsWith, a key such as "S.packageName" is also taken as the
                    // package. If several segments match, the last one wins.
                    if (pair[0].startsWith("S.package")) {
                        _package = pair[1];
                    } else if (pair[0].startsWith("S.")) {
                        ArgConstant constant = new ArgConstant();
                        constant.key = pair[0].substring(2);
                        constant.value = pair[1];
                        // constants is indexed by segment position, so slots for the package
                        // segment and for skipped segments stay null and are passed over when
                        // extras are added.
                        constants[i] = constant;
                        Log.d(TAG, "constant.key : " + constant.key
                                + " ; constant.value : " + constant.value);
                    }
                }
            }
            if (_package == null) return "false";
            Context context = this.cordova.getActivity();
            PackageManager pm = context.getPackageManager();
            Intent intent;
            try {
                Log.d(TAG, "start query package : " + _package);
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher entry, and that case returns "false".
                intent = pm.getLaunchIntentForPackage(_package);
                Log.d(TAG, "start  get intent: " + intent);

                if (intent == null) { return "false"; }
                for (int i = 0; i < len; i++) {
                    if (constants[i] != null) {
                        ArgConstant argConstant = constants[i];
                        intent.putExtra(argConstant.key, argConstant.value);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return "false";
            }
            try {
                Log.d(TAG, "intent == " + intent.toString());
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return "false";
            }
        }
        return data;
    }

    private String startByClass(String packAndClsName) throws JSONException {
        Context context = this.cordova.getActivity();
        try {
            Intent intent = new Intent();
            // A "/" separator is tried first, then "=". For example, "com.a=com.a.Main" has no
            // "/", so the "/" split gives one element and the string is split again on "=".
            String[] strings = packAndClsName.split("/");
            if (strings.length < 2) {
                strings = packAndClsName.split("=");
            }
            // Empty pieces from leading, trailing or doubled separators are dropped. An input such
            // as "/" leaves an empty list, so get(0) throws and the catch below returns "false".
            List<String> reals = filter(strings);
            String sPackage = reals.get(0);
            String cls = "";
            // With only a package and no class, cls stays "". The component is still built and the
            // launch attempt goes to the catch if it fails.
            if (reals.size() >= 2) {
                cls = reals.get(1);
            }
            // A short class name is expanded against the package. For example, "com.a/.Main"
            // becomes the component com.a / com.a.Main.
            if (cls.startsWith(".")) { // 处理类名前面自带点这种情况
                cls = sPackage + cls;
            }
            ComponentName componentName = new ComponentName(sPackage, cls);
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
        return "true";
    }

    private String startByYouKu(String uri) {
        Context context = this.cordova.getActivity();
        // This is an implicit VIEW intent, so the system picks the handler from the URI's scheme
        // and content. ActivityNotFoundException means no app accepts it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.d("devuser", "YoukuDetail data = " + uri);
        try {
            intent.setData(Uri.parse(uri));
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "StartByYouKu Error: ActivityNotFoundException!");
            return "false";
        }
        return "true";
    }

    private String startAction(CordovaArgs args) {
        Context context = this.cordova.getActivity();
        String str = null;
        try {
            Intent intent = new Intent();
            String action = args.getString(0);
            // Semicolons are stripped from the action string, just as they are from class names in
            // startActivity.
            str = action.replaceAll(";", "");
            action = str;
            Log.d(TAG, "action == " + action);
            intent.setAction(action);
            // FLAG_ACTIVITY_NEW_TASK starts the resolved activity in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Argument index 0 is the action, so extras are read from index 1 until the first null
            // or missing argument.
            for (Integer i = 0; !args.isNull(++i);) {
                JSONArray json = new JSONArray(args.getString(i));
                putExtraIntent(intent, json);
            }
            context.startActivity(intent);
        } catch (JSONException e) {
            Log.w(TAG, "StartByAction Error: JSONException!");
            return "false";
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "StartByAction Error: '" + str
                    + "' ActivityNotFoundException!");
            return "false";
        }
        return "true";
    }

    /**
     * 添加extra数据到intent中
     */
    private void putExtraIntent(Intent intent, JSONArray jsonArr) {
        try {
            // Each element must be an object with "key", "value" and "type". The value always
            // arrives as a string and is parsed according to type.
            for (Integer j = 0; j < jsonArr.length(); j++) {
                JSONObject jsonObj = (JSONObject) jsonArr.get(j);
                // 获取json中的变量参数
                String key = jsonObj.getString("key");
                String value = jsonObj.getString("value");
                String type = jsonObj.getString("type");
                Log.i(TAG, "JSON:key=" + jsonObj.getString("key")
                        + ",value=" + jsonObj.getString("value")
                        + ",type=" + jsonObj.getString("type"));
                // For example, {"key":"id","value":"42","type":"Integer"} adds the int extra
                // id=42, while the same entry with type "Long" adds a long extra.
                if ("Integer".equals(type)) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if ("Boolean".equals(type)) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if ("Byte".equals(type)) {
                    intent.putExtra(key, Byte.parseByte(value));
                } else if ("Short".equals(type)) {
                    intent.putExtra(key, Short.parseShort(value));
                } else if ("Long".equals(type)) {
                    intent.putExtra(key, Long.parseLong(value));
                } else if ("Float".equals(type)) {
                    intent.putExtra(key, Float.parseFloat(value));
                } else if ("Double".equals(type)) {
                    intent.putExtra(key, Double.parseDouble(value));
                } else if ("Uri".equals(type)) {
                    // For type "Uri" the key is ignored and the value replaces the intent's data
                    // URI. If several entries have this type, the last one wins.
                    intent.setData(Uri.parse(value));
                } else {
                    // Any other type, including a misspelled one, stores the value as a String
                    // extra.
                    intent.putExtra(key, value);
                }
            }
        } catch (JSONException e) {
            // One bad element (not an object, or missing a field) stops the whole loop. Extras
            // added before it remain on the intent and the launch still goes ahead.
            Log.w(TAG, "PutExtraIntent Error: JSONException!");
        }
    }

    /**
     * Returns the non-empty elements of src in their original order. It returns null only when src
     * itself is null.
     */
    private List<String> filter(String[] src) {
        List<String> reals = null;
        if (src == null) return null;
        reals = new ArrayList<String>();
        for (String tmp : src) {
            if (!TextUtils.isEmpty(tmp)) {
                reals.add(tmp);
            }
        }
        return reals;
    }

    /**
     * Holds one parsed "S.key=value" pair until the launch intent exists and the pair can be added
     * as a string extra.
     */
    private class ArgConstant {
        public String key;
        public String value;
    }
}
