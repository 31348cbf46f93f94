/*
 * Gives each install a persistent random identifier. The first call to id creates a file holding a
 * random UUID if none exists, reads it back, and caches it in sID for all later calls. The method
 * is synchronized, so concurrent first calls in one process cannot both create the file or race on
 * sID. Any I/O failure is rethrown as a RuntimeException.
 */
package com.lorretec.appstore.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 本次安装的唯一标识：首次调用时生成UUID并保存在应用私有目录，之后一直返回同一个值
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation);
				}
				// Read back even right after writing, so the value returned is always exactly what
				// the file holds.
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation)
			throws Exception {
		InputStream in = new FileInputStream(installation);
		try {
			return StreamTools.convertStreamToString(in);
		} finally {
			StreamTools.closeInputStream(in);
		}
	}

	private static void writeInstallationFile(File installation)
			throws Exception {
		OutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
