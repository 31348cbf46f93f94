/*
 * Loads and saves the store's server address and port as a small XML file in the app's private
 * files directory. readConfigFile prefers the saved file and otherwise parses the bundled raw
 * resource, both through parseConfig. On a fresh install the first read therefore yields the
 * defaults. Once writeToConfig has saved a file, later reads use it instead of the resource.
 * Errors are only logged: a failed read returns null and a failed write returns normally.
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.util.Xml;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.Configure;
import com.lorretec.appstore.constants.Constant;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 读写应用商店配置文件 configure.xml（保存在应用私有files目录）。
 * 文件不存在时读取 res/raw/configure.xml 中的默认配置。格式：
 * 
 * <pre>
 * &lt;Configure&gt;
 *     &lt;serviceIp&gt;ip&lt;/serviceIp&gt;
 *     &lt;servicePort&gt;port&lt;/servicePort&gt;
 * &lt;/Configure&gt;
 * </pre>
 */
public class FileService {
	private static final String TAG = "FileService";

	private Context mContext;

	public FileService(Context context) {
		mContext = context;
	}

	/**
	 * 读取配置，失败时返回null
	 */
	public Configure readConfigFile() {
		InputStream is = null;
		try {
			// getFileStreamPath names the same file that openFileInput and openFileOutput use, so
			// the existence check matches what is read and written.
			File configFile = mContext.getFileStreamPath(Constant.CON_FILE_NAME);
			if (configFile.exists()) {
				is = mContext.openFileInput(Constant.CON_FILE_NAME);
			} else {
				is = mContext.getResources().openRawResource(R.raw.configure);
			}
			return parseConfig(is);
		} catch (Exception e) {
			ILog.e(TAG, "readConfigFile error:" + e);
			return null;
		} finally {
			// Runs on both branches, including when parseConfig threw midway.
			StreamTools.closeInputStream(is);
		}
	}

	/**
	 * 把配置写入configure.xml
	 */
	public void writeToConfig(Configure config) {
		OutputStream os = null;
		try {
			// MODE_PRIVATE without MODE_APPEND replaces any existing file, so the result holds
			// only this configuration.
			os = mContext.openFileOutput(Constant.CON_FILE_NAME,
					Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, Constant.CONFIG);
			serializer.startTag(null, Constant.APPSTORE_IP);
			// A null field is written as an empty element, which parseConfig reads back as an
			// empty string rather than null.
			serializer.text(config.getAppstoreIp() == null ? "" : config
					.getAppstoreIp());
			serializer.endTag(null, Constant.APPSTORE_IP);
			serializer.startTag(null, Constant.APPSTORE_PORT);
			serializer.text(config.getAppstorePort() == null ? "" : config
					.getAppstorePort());
			serializer.endTag(null, Constant.APPSTORE_PORT);
			serializer.endTag(null, Constant.CONFIG);
			serializer.endDocument();
			os.flush();
		} catch (Exception e) {
			ILog.e(TAG, "writeToConfig error:" + e);
		} finally {
			com.lorretec.appstore.localinstall.FileUtil.closeIO(os);
		}
	}

	/**
	 * Walks the whole document and picks up the ip and port elements wherever they appear,
	 * ignoring every other tag; a missing element leaves that field unset. nextText leaves the
	 * parser on the matching end tag, so the next() below continues after it.
	 */
	private Configure parseConfig(InputStream is) throws Exception {
		Configure config = new Configure();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (Constant.APPSTORE_IP.equals(name)) {
					// trim removes the indentation and line breaks around the value in a
					// pretty-printed file.
					config.setAppstoreIp(parser.nextText().trim());
				} else if (Constant.APPSTORE_PORT.equals(name)) {
					config.setAppstorePort(parser.nextText().trim());
				}
			}
			eventType = parser.next();
		}
		return config;
	}
}
