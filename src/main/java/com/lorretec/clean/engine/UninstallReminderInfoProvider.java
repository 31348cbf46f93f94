/*
 * Finds leftover files on external storage that belong to apps no longer installed, and measures
 * or deletes them. A scan compares the package names of installed non-system apps with reminder
 * entries parsed from XML. Each entry whose package is absent contributes its storage-relative
 * paths, and these are expanded recursively into fileList. The caller then passes that list back
 * to the count, size and delete methods, which work on any list of paths and do not read fileList
 * themselves.
 */
package com.lorretec.clean.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.lorretec.clean.utils.TextFormater;
import com.lorretec.clean.xmlparser.UninstallReminder;
import com.lorretec.clean.xmlparser.XMLParserOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UninstallReminderInfoProvider.java 
 * @Description: 扫描卸载后残留数据类
 * 
 */
public class UninstallReminderInfoProvider implements IUninstallReminderInfoProvider {
	private static final String TAG = "UninstallReminderInfoProvider";
	private Context mContext = null;
	/**
	 * Reminder entries from the most recent parse; each scan overwrites them.
	 */
	List<UninstallReminder> allUninstallApp = null;
	/**
	 * External storage root, fixed at construction; every reminder path is resolved against it.
	 */
	private File sdFilePath = null;
	/**
	 * Accumulator that getAllFilePath appends to. The scan resets it before walking, so paths from
	 * one scan do not mix with another.
	 */
	private List<String> fileList = null;
	
	public UninstallReminderInfoProvider(Context context) {
		mContext = context;
		sdFilePath = Environment.getExternalStorageDirectory();
		fileList = new ArrayList<String>();

	}
	@Override
	public List<String> getAllUninstallReminder() {
		List<String> possibleUninstallReminder = new ArrayList<String>();
		String sdPath = sdFilePath.getAbsolutePath();
		List<String> allAppPackage = getAllAppPackageName();
		// Null only arises when the package query itself returns null. An empty list still
		// proceeds, and then every XML entry counts as uninstalled.
		if (allAppPackage == null) {
			Log.v(TAG, "there is no non-system app in the STB");
			return null;
		}
		allUninstallApp = XMLParserOperator.parserXML(mContext);
		if (allUninstallApp != null) {
			
			for (UninstallReminder tmpUninstallApp: allUninstallApp) {
				
				// Entries whose package is still installed are skipped. For a missing package, an
				// entry path "foo/cache" becomes sdPath + "/foo/cache".
				if (!allAppPackage.contains(tmpUninstallApp.getPackageName())) {
					//add the possible package reminder to the list
					List<String> tmpUninstallReminder = tmpUninstallApp.getFileReminderList();
					for (String singleUninstallReminder :tmpUninstallReminder) {
						singleUninstallReminder = sdPath + "/" + singleUninstallReminder;
						Log.v(TAG, singleUninstallReminder);
						possibleUninstallReminder.add(singleUninstallReminder);
					}
				}
			}

			fileList = new ArrayList<String>();
			for(String path: possibleUninstallReminder) {
				File tmpFile = new File(path);
				// Expands each candidate path into its files and directories, with children listed
				// before their parents.
				getAllFilePath(tmpFile);
			}
			
			for(String tmp : fileList) {
				Log.v(TAG, tmp);
			}
			
			// fileList is replaced with a fresh list on each call, so earlier results are not
			// returned again.
			return fileList;
		} else {
			Log.v(TAG, "failed to parser xml");
			return null;
		}
		
		
	}

	@Override
	public int getUninstallReminderNumber(List<String> fileReminderList) {
		// When the list comes from getAllUninstallReminder, the count includes directories as well
		// as files.
		return fileReminderList.size();
	}

	@Override
	public String getAllUninstallReminderSize(boolean isFormat,List<String> fileReminderList) {
		String packageSize = null;
		long totalFileLen = 0;
		// A null list yields a null result rather than a size string.
		if (fileReminderList != null) {
			for(String path : fileReminderList) {
				File file = new File(path);
				if (file != null) {
					// File.length returns 0 for paths that no longer exist, so stale entries add
					// nothing to the total.
					totalFileLen += file.length();
				}
			}
			
			// For example, a total of 1536 bytes gives "1.5K" when formatted and "1536" otherwise.
			if (isFormat) {
				packageSize = TextFormater.dataSizeFormat(totalFileLen);
			} else {
				packageSize = String.valueOf(totalFileLen);
			}
		}
		return packageSize;
	}
	@Override
	public void deleteAllUninstallReminder(List<String> fileReminderList) {
		if (fileReminderList != null) {
			int size = fileReminderList.size();
			// Deletes in list order. getAllFilePath places each directory after its contents, so
			// the contents go first; File.delete needs this because it fails on a non-empty
			// directory. Failed deletions are ignored.
			for (int i=0; i<size;i++) {
				
				String path = fileReminderList.get(i);
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}


	@Override
	public List<PackageInfo> getAllApps() {
		List<PackageInfo> result;
		List<PackageInfo> pakList = mContext.getPackageManager().getInstalledPackages(0);
		if (pakList == null) {
			result = null;
		} else {
			result = new ArrayList<PackageInfo>();
			PackageInfo pak;
			for (int i = 0; i < pakList.size(); i++) {
				pak = pakList.get(i);
				// 判断是否为非系统预装的应用程序
				if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
					// customs applications
					result.add(pak);
				}
			}
		}
		return result;
	}


	/**
	 * Maps the non-system packages to their names, or returns null when the package query returned
	 * null.
	 */
	private List<String> getAllAppPackageName() {
		List<String> allPackage = new ArrayList<String>();
		List<PackageInfo> allApp = getAllApps();
		if (allApp == null) {
			Log.v(TAG, "failed to get all App");
			return null;
		} else {
			for (PackageInfo tempApp : allApp) {
				allPackage.add(tempApp.packageName);
			}
		}
		return allPackage;
		
	}
	
	/**
	 * Appends every file under targetFile depth-first, then targetFile itself, so each directory
	 * follows its contents. For a plain file listFiles returns null, so only its own path is
	 * added; a missing path adds nothing.
	 */
	private List<String> getAllFilePath(File targetFile) {
		if(targetFile   !=   null && targetFile.exists()){
			File[] files = targetFile.listFiles();
			if(files   !=   null && files.length > 0){
				for(File file   :   files){
					if(file.isDirectory()){
						getAllFilePath(file);
					}else{
						fileList.add(file.getAbsolutePath());
					}
				}
			}
			fileList.add(targetFile.getAbsolutePath());
		}
		return fileList;
	}
	
}
