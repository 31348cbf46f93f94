/*
 * Parses the uninstall-reminder XML with an XmlPullParser and builds one UninstallReminder for
 * each uninstall_reminder element. The list is created on START_DOCUMENT. A start tag opens a new
 * reminder, child package_name and file_directory tags fill it, and the matching end tag adds it
 * to the list. The caller still owns the stream and must close it.
 */
package com.lorretec.clean.xmlparser;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文件卸载提醒信息解析类
 * @ClassName: UninstallReminderPullParser
 */
public class UninstallReminderPullParser implements UninstallReminderParser {

	private static final String TAG = "UninstallReminderPullParser";

	@Override
	public List<UninstallReminder> parseUninstallReminder(InputStream inStream) throws Exception {

		List<UninstallReminder> uninstallReminderList = null;
		UninstallReminder uninstallReminder = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inStream, "UTF-8");

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// getEventType right after setInput reports START_DOCUMENT, so the list exists
				// before any tag is handled.
				uninstallReminderList = new ArrayList<UninstallReminder>();
				break;
			case XmlPullParser.START_TAG:
				if ("uninstall_reminder".equals(nodeName)) {
					// Child tags are written into the reminder most recently opened here, so
					// package_name and file_directory must sit inside an uninstall_reminder
					// element.
					uninstallReminder = new UninstallReminder();
				} else if ("package_name".equals(nodeName)) {
					String packageName = parser.nextText();
					// Both alternatives and \s* cover whitespace, so replaceAll strips every
					// space, tab and line break. For example, " com.a.b\n" becomes "com.a.b".
					Pattern p = Pattern.compile("\\s*|\t|\r|\n");
					packageName = p.matcher(packageName).replaceAll(""); //正则表达式过滤掉所有空格、空字符串、制表符以及换行符
					uninstallReminder.setPackageName(packageName);
				} else if ("file_directory".equals(nodeName)) {
					String fileName = parser.nextText();
					Pattern p = Pattern.compile("\\s*|\t|\r|\n");
					fileName = p.matcher(fileName).replaceAll("");
					uninstallReminder.setFileReminder(fileName);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("uninstall_reminder".equals(nodeName)) {
					// The reminder is only added once its closing tag is seen. Nulling it
					// afterwards keeps later child tags from reaching a finished entry.
					uninstallReminderList.add(uninstallReminder);
					uninstallReminder = null;
				}
				break;
			default:
				break;
			}
			// nextText leaves the parser on the child's end tag, so this next() moves past it and
			// the END_TAG branch ignores that child's name.
			eventType = parser.next();
		}

		for (UninstallReminder tempUninstallReminder : uninstallReminderList) {
			Log.v(TAG, tempUninstallReminder.toString());
		}
		return uninstallReminderList;
	}

}
