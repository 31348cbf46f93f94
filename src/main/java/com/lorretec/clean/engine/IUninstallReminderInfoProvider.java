package com.lorretec.clean.engine;

import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 软件卸载残留提醒提供接口
 */
public interface IUninstallReminderInfoProvider {

	/**
	 * 返回当前系统中已安装应用软件包
	 */
	List<PackageInfo> getAllApps();
	
	/**
	 * 获取卸载残留提醒的地址
	 * @return List<String> 卸载残留提醒路径
	 */
	List<String> getAllUninstallReminder();
	
	/**
	 * 删除卸载残留提醒
	 * @param paths 路径
	 */
	void deleteAllUninstallReminder(List<String> paths);
	
	/**
	 * 获取卸载残留提醒数目
	 * @return 残留提醒数目
	 */
	int getUninstallReminderNumber(List<String> paths);
	/**
	 * 计算卸载残留提醒大小
	 */
	String getAllUninstallReminderSize(boolean isSuitable,List<String> paths);
}
