package com.lorretec.clean.engine;

import java.io.File;
import java.util.List;

/**
 * sd卡上的处理安装包
 */
public interface IInstallationPackageProvider {

	/**
	 * apk的安装包后缀
	 */
	static final String APK_SUFFIX=".apk";
	
	
	/**
	 * 返回安装包的路径列表
	 * @param file 文件
	 * @return	List<String> 安装包的路径列表
	 */
	List<String> getInstallationPackagePath(File file);
	
	/**
	 * 删除安装包
	 * @param paths 安装包的路径列表
	 */
	void deleteInstallationPackage(List<String> paths);
	
	
	/**
	 * 返回安装包文件的大小
	 * @param isSuitable 是否格式化
	 * @param paths 安装包的路径列表
	 * @return String 返回安装的总的大小
	 */
	String getAllInstallationPackageSize(boolean isSuitable,List<String> paths);
}
