/*
 * Finds .apk files under a directory tree, totals their sizes and deletes them by path.
 * getInstallationPackagePath walks the tree recursively, appending each matching path. The size
 * and delete methods take such a list back in.
 */
package com.lorretec.clean.engine;

import com.lorretec.clean.utils.TextFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * sd卡上的处理安装包
 */
public class InstallationPackageProvider implements IInstallationPackageProvider{

	/**
	 * The list is replaced at the start of each call to
	 * getInstallationPackagePath, so each call returns only the packages it finds.
	 */
	private  List<String> list = new ArrayList<String>();
	@Override
	public String getAllInstallationPackageSize(boolean isSuitable,List<String> paths) {
		
		String packageSize=null;
		// A null list returns null; an empty list gives a total of zero.
		if(paths!=null){
			File file = null;
			long totalFileLen=0L;
			for(String path:paths){
				file=new File(path);
				if(file!=null){
					// File.length is 0 for a missing file, so absent paths add nothing.
					totalFileLen+=file.length();
				}
			}	
			if(isSuitable){
				packageSize = TextFormater.dataSizeFormat(totalFileLen);
			}else{
				packageSize=String.valueOf(totalFileLen);
			}
		}	
		return packageSize;
	}

	

	@Override
	public List<String> getInstallationPackagePath(File targetFile) {
		list = new ArrayList<String>();
		collectInstallationPackagePath(targetFile);
		return list;
	}

	private void collectInstallationPackagePath(File targetFile) {
		// A null or missing target, or a plain file, which lists as null, yields an empty result.
		if (targetFile != null && targetFile.exists()) {
			File[] files = targetFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Recurses into subdirectories. Its results go into the shared list.
						collectInstallationPackagePath(file);
					} else {
						String filepath = file.getAbsolutePath();
						// The suffix test is case-sensitive, so a name ending in .APK is not
						// collected.
						if (filepath.endsWith(APK_SUFFIX)) {
							list.add(filepath);
						}
					}
				}
			}
		}
	}



	@Override
	public void deleteInstallationPackage(List<String> paths) {
		if(paths!=null){
			int size = paths.size();
			String path = null;
			File file = null;
			for (int i = 0; i < size; i++) {
				path=paths.get(i);
				// Null entries are skipped, and the result of delete is not checked, so a file
				// that cannot be removed is passed over silently.
				if(path!=null){
					file = new File(path);
					file.delete();
				}		
			}
		}	
	}

}
