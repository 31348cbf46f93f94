/*
 * Finds the uninstall-reminder XML, parses it and caches the result in a static field.
 * searchFilePath checks the appdata directory first, then the system CSC directory. If both are
 * missing or cannot be opened, getFileStream falls back to the copy in the app assets. parserXML
 * drives the lookup and parsing and always closes the stream. isParserUninstallReminderList then
 * reports whether the most recent parse succeeded.
 */
package com.lorretec.clean.xmlparser;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * XML文件解析类
 * @ClassName: XMLParserOperator
 */
public class XMLParserOperator {

	private static final String TAG = "XMLParserOperator";

	private static final String SYSCSC_PATH = "/system/csc/UninstallReminder";
	private static final String APPDATA_PATH = "/appdata/UninstallReminder";
	private static final String XML_FILE_NAME = "uninstall_reminder.xml";

	/**
	 * Shared by parserXML and isParserUninstallReminderList. It holds the last successful result,
	 * or null before the first parse or after a failed one.
	 */
	private static List<UninstallReminder> uninstallReminderList = null;

	private static File searchFilePath() throws NotFindFileException {
		File xmlFile = null;
		// The appdata copy takes priority; the system CSC copy is read only when the appdata file
		// does not exist.
		xmlFile = new File(APPDATA_PATH, XML_FILE_NAME);
		if (!xmlFile.exists()) {
			Log.v(TAG, " fail to find /system/csc ");
			xmlFile = new File(SYSCSC_PATH, XML_FILE_NAME);
			if (!xmlFile.exists()) {
				throw new NotFindFileException("failed to find path /system/csc and /areadata ");
			}
		}
		return xmlFile;
	}

	private static InputStream getFileStream(Context context) throws NotFindFileException {
		InputStream xmlStream = null;
		try {
			File xmlFile = null;
			xmlFile = XMLParserOperator.searchFilePath();
			xmlStream = new FileInputStream(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				xmlStream = context.getAssets().open(XML_FILE_NAME);
			} catch (IOException e1) {
				e1.printStackTrace();
				throw new NotFindFileException("failed to get uninstall_reminder_list file stream");
			}
		}
		return xmlStream;
	}

	public static List<UninstallReminder> parserXML(Context context) {

		InputStream xmlStream = null;
		try {
			xmlStream = XMLParserOperator.getFileStream(context);
			UninstallReminderParser uninstallReminderParser = new UninstallReminderPullParser();
			uninstallReminderList = uninstallReminderParser.parseUninstallReminder(xmlStream);
			for (UninstallReminder uninstallReminder : uninstallReminderList) {
				Log.v(TAG, uninstallReminder.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "parser XML exception");
			e.printStackTrace();
			// On any failure the cache is reset to null, so callers get null instead of a stale
			// list and isParserUninstallReminderList returns false.
			uninstallReminderList = null;
		} finally {
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uninstallReminderList;
	}

	/**
	 * True only after a parserXML call that finished without an exception.
	 */
	public static boolean isParserUninstallReminderList() {
		return uninstallReminderList != null;
	}

}
