/*
 * Computes locations under the app's files directory for portal data, logo configuration and
 * launcher assets. It also keeps two double-buffered slot choices in the "load_tab_file"
 * SharedPreferences. "loadfile" picks which of JsonFile_1 and JsonFile_2 holds the active role/tab
 * JSON, and "launcherFile" picks between Launcher1 and Launcher2. The "load" getters return the
 * active slot and the "update" getters return the other one; updateLoadFilePath and
 * updateLoadLauncherFileMark flip the choice, so callers can write into the inactive slot and then
 * switch over. A missing preference is initialized to the slot-1 state on first read, and several
 * getters create missing directories as a side effect.
 */
package com.galtedex.download.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class PathNavigator {
	public static final String mImageName = "logo";
	public static final String mJsonName = "json";

	public static final String JSON_FILE1 = "JsonFile_1";
	public static final String JSON_FILE2 = "JsonFile_2";

	/**
	 * Type codes for getRoleTabPath and getRoleInfoPath; any value other than 1 selects slot 2.
	 */
	public static final int LOAD_JSON_FILE1 = 1;
	public static final int LOAD_JSON_FILE2 = 2;

	public static final String TABINFO = "tab_";
	public static final String ROLEFILE = "role_";
	public static final String IMGFILE = "img";
	public static final String LAUNCHER1 = "Launcher1";
	public static final String LAUNCHER2 = "Launcher2";
	public static final String LAUNCHER_INFO = "launchInfo";
	public static final String LAUNCH = "launch";

	/**
	 * Root folder under the files directory for all portal data.
	 */
	private static final String PORTALDATA = "portaldata";
	/**
	 * Value of "loadfile" meaning slot 1 is active; any other stored value means slot 2.
	 */
	public static final String TAGLISTNAME = "roleinfo";

	/**
	 * Returns files/portaldata/img, creating it if needed, or null when the files directory is
	 * unavailable.
	 */
	public static String getPortalImgCachePath(Context context) {
		File cacheFile = context.getFilesDir();
		if (cacheFile == null) {
			return null;
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(cacheFile.getPath());
		sBuffer.append(File.separator);
		sBuffer.append(PORTALDATA);
		sBuffer.append(File.separator);
		sBuffer.append(IMGFILE);
		String path = sBuffer.toString();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * Returns a directory path ending in a separator, e.g. files/portaldata/JsonFile_2/ for type
	 * 2; the directory is not created here.
	 */
	public static String getRoleTabPath(Context context, int type) {
		File cacheFile = context.getFilesDir();
		if (cacheFile == null) {
			return null;
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(cacheFile.getPath());
		sBuffer.append(File.separator);
		sBuffer.append(PORTALDATA);
		if (LOAD_JSON_FILE1 == type) {
			sBuffer.append(File.separator);
			sBuffer.append(JSON_FILE1);
			sBuffer.append(File.separator);
		} else {
			sBuffer.append(File.separator);
			sBuffer.append(JSON_FILE2);
			sBuffer.append(File.separator);
		}
		return sBuffer.toString();
	}

	/**
	 * Returns a file-name prefix rather than a directory, e.g. files/portaldata/JsonFile_1/role_
	 * for type 1, with no separator after "role_".
	 */
	public static String getRoleInfoPath(Context context, int type) {
		File cacheFile = context.getFilesDir();
		if (cacheFile == null) {
			return null;
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(cacheFile.getPath());
		sBuffer.append(File.separator);
		sBuffer.append(PORTALDATA);
		sBuffer.append(File.separator);
		if (LOAD_JSON_FILE1 == type) {
			sBuffer.append(JSON_FILE1);
		} else {
			sBuffer.append(JSON_FILE2);
		}
		sBuffer.append(File.separator);
		sBuffer.append(ROLEFILE);
		return sBuffer.toString();
	}

	private static final String CONFIGDATA = "config";

	/**
	 * Returns files/config, creating it with parents if it is missing.
	 */
	private static String getConfigFilesPath(Context context) {
		File file = context.getFilesDir();
		StringBuffer sBuffer = new StringBuffer(file.getPath());
		sBuffer.append(File.separator);
		sBuffer.append(CONFIGDATA);
		String path = sBuffer.toString();
		File mFile = new File(path);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		return path;
	}

	private static final String CONFIGLOGO = "logo";

	/**
	 * 获取保存logo文件的路径
	 */
	public static String getLogoConfigFilesPath(Context context) {
		// Returns files/config/logo, creating it if missing.
		String files = getConfigFilesPath(context);
		if (files == null) {
			return null;
		}
		StringBuffer sBuffer = new StringBuffer(files);
		sBuffer.append(File.separator);
		sBuffer.append(CONFIGLOGO);
		String logoPath = sBuffer.toString();
		File logoFile = new File(logoPath);
		if (!logoFile.exists()) {
			logoFile.mkdirs();
		}
		return logoPath;
	}

	/**
	 * Images and the logo JSON share one directory; this is the same path as
	 * getLogoConfigFilesPath.
	 */
	public static String getLogoImagePath(Context context) {
		return getLogoConfigFilesPath(context);
	}

	/**
	 * Yields files/config/logo/json; only the parent directory is created, not this path.
	 */
	public static String getLogoJSonPath(Context context) {
		String path = getLogoConfigFilesPath(context);
		StringBuffer sBuffer = new StringBuffer(path);
		sBuffer.append(File.separator);
		sBuffer.append(mJsonName);
		return sBuffer.toString();
	}

	// Launcher files live under config/launcher/Launcher1 or config/launcher/Launcher2
	private static final String CONFIG_LAUNCHER = "launcher";

	/**
	 * Directory of the inactive launcher slot, config/launcher/<slot>, created if missing.
	 */
	public static String getLauncherConfigUpdatePath(Context context) {
		String files = getConfigFilesPath(context);
		String launcherFileName = getUpdateLauncherFileMark(context);
		StringBuffer sBuffer = new StringBuffer(files);
		sBuffer.append(File.separator);
		sBuffer.append(CONFIG_LAUNCHER);
		sBuffer.append(File.separator);
		sBuffer.append(launcherFileName);
		String logoPath = sBuffer.toString();
		File logoFile = new File(logoPath);
		if (!logoFile.exists()) {
			logoFile.mkdirs();
		}
		return logoPath;
	}

	/**
	 * Directory of the active launcher slot, created if missing.
	 */
	public static String getLauncherFilePath(Context context) {
		String files = getConfigFilesPath(context);
		String launcherFileName = getLauncherFileMark(context);
		StringBuffer sBuffer = new StringBuffer(files);
		sBuffer.append(File.separator);
		sBuffer.append(CONFIG_LAUNCHER);
		sBuffer.append(File.separator);
		sBuffer.append(launcherFileName);
		String logoPath = sBuffer.toString();
		File logoFile = new File(logoPath);
		if (!logoFile.exists()) {
			logoFile.mkdirs();
		}
		return logoPath;
	}

	/**
	 * Resets "loadfile" to slot 1 and clears the role1/role2 flags; commit writes synchronously
	 * and returns whether the write succeeded.
	 */
	public static boolean initRoleTabFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("loadfile", TAGLISTNAME);
		ed.putBoolean("role1", false);
		ed.putBoolean("role2", false);
		return ed.commit();

	}

	/**
	 * Marks Launcher1 as the active launcher slot.
	 */
	public static boolean initLauncherFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("launcherFile", LAUNCHER1);
		return ed.commit();
	}

	/**
	 * Role-file prefix in the inactive slot: with "loadfile" equal to "roleinfo" this is
	 * JsonFile_2/role_, otherwise JsonFile_1/role_.
	 */
	public static String getUpdateTabInfoFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String mString = sp.getString("loadfile", "");
		if (TextUtils.isEmpty(mString)) {
			initRoleTabFilePath(context);
			mString = TAGLISTNAME;
		}
		if (mString.equals(TAGLISTNAME)) {
			return getRoleInfoPath(context, LOAD_JSON_FILE2);
		}
		return getRoleInfoPath(context, LOAD_JSON_FILE1);
	}

	/**
	 * Role-file prefix in the active slot, the mirror of getUpdateTabInfoFilePath.
	 */
	public static String getLoadTabInfoFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String mString = sp.getString("loadfile", "");
		if (TextUtils.isEmpty(mString)) {
			initRoleTabFilePath(context);
			mString = TAGLISTNAME;
		}
		if (mString.equals(TAGLISTNAME)) {
			return getRoleInfoPath(context, LOAD_JSON_FILE1);
		}
		return getRoleInfoPath(context, LOAD_JSON_FILE2);
	}

	/**
	 * Directory of the inactive JSON slot, where fresh role/tab data goes before the switch.
	 */
	public static String getUpdateRoleTabFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String mString = sp.getString("loadfile", "");
		if (TextUtils.isEmpty(mString)) {
			initRoleTabFilePath(context);
			mString = TAGLISTNAME;
		}
		if (mString.equals(TAGLISTNAME)) {
			return getRoleTabPath(context, LOAD_JSON_FILE2);
		}
		return getRoleTabPath(context, LOAD_JSON_FILE1);
	}

	/**
	 * Flips the active slot: "roleinfo" becomes "JsonFile_2/roleinfo" and any other value becomes
	 * "roleinfo". The getters only compare against "roleinfo", so the stored text
	 * "JsonFile_2/roleinfo" simply means slot 2. When nothing is stored, the init commit runs
	 * first and this editor then overwrites "loadfile" with the slot-2 value.
	 */
	public static boolean updateLoadFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		String filePath = sp.getString("loadfile", "");
		if (TextUtils.isEmpty(filePath)) {
			initRoleTabFilePath(context);
			filePath = TAGLISTNAME;
		}
		if (filePath.equals(TAGLISTNAME)) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(JSON_FILE2);
			sBuffer.append(File.separator);
			sBuffer.append(TAGLISTNAME);
			ed.putString("loadfile", sBuffer.toString());
		} else {
			ed.putString("loadfile", TAGLISTNAME);
		}
		return ed.commit();
	}

	/**
	 * Directory of the active JSON slot; RefreshTask includes this path in its completion report.
	 */
	public static String getLoadRoleTabFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String filePath = sp.getString("loadfile", "");
		if (TextUtils.isEmpty(filePath)) {
			initRoleTabFilePath(context);
			filePath = TAGLISTNAME;
		}
		if (filePath.equals(TAGLISTNAME)) {
			return getRoleTabPath(context, LOAD_JSON_FILE1);
		}
		return getRoleTabPath(context, LOAD_JSON_FILE2);
	}

	/**
	 * Maps the stored value to the active launcher slot: "Launcher2" stays Launcher2, and any
	 * other non-empty value reads as Launcher1.
	 */
	private static String getLauncherFileMark(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String filePath = sp.getString("launcherFile", "");
		if (TextUtils.isEmpty(filePath)) {
			initLauncherFilePath(context);
			filePath = LAUNCHER1;
		} else {
			if (LAUNCHER2.equals(filePath)) {
				filePath = LAUNCHER2;
			} else {
				filePath = LAUNCHER1;
			}
		}
		return filePath;
	}

	/**
	 * Returns the slot opposite the stored one: a stored "Launcher2" gives Launcher1, and any
	 * other non-empty value gives Launcher2.
	 */
	private static String getUpdateLauncherFileMark(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		String filePath = sp.getString("launcherFile", "");
		if (TextUtils.isEmpty(filePath)) {
			initLauncherFilePath(context);
			filePath = LAUNCHER1;
		} else {
			if (LAUNCHER2.equals(filePath)) {
				filePath = LAUNCHER1;
			} else {
				filePath = LAUNCHER2;
			}
		}
		return filePath;
	}

	/**
	 * Toggles the stored slot: "Launcher1" becomes "Launcher2" and anything else becomes
	 * "Launcher1"; an empty value is first initialized to Launcher1 and so ends as Launcher2.
	 */
	public static void updateLoadLauncherFileMark(Context context) {
		SharedPreferences sp = context.getSharedPreferences("load_tab_file",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String filePath = sp.getString("launcherFile", "");
		if (TextUtils.isEmpty(filePath)) {
			initLauncherFilePath(context);
			filePath = LAUNCHER1;
		}
		if (filePath.equals(LAUNCHER1)) {
			filePath = LAUNCHER2;
		} else {
			filePath = LAUNCHER1;
		}
		ILog.d("dev_user", "update : " + filePath);
		editor.putString("launcherFile", filePath);
		editor.commit();
	}
}
