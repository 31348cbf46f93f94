package com.lorretec.clean.engine;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

import com.lorretec.clean.model.ProcessInfo;

import java.io.File;
import java.util.List;

/**
 * Provides process, memory and storage information. Methods that take isSuitable return a
 * formatted size text when it is true and a raw number string when it is false.
 */
public interface IProcessInfoProvider {
	
	/**
	 * 数字正则表达式
	 */
	static final String DIGITAL_REGEX ="^[0-9]*$";
	/**
	 * 系统meminfo文件
	 */
	static final String MEMINFO_FILE_PATH ="/proc/meminfo";
	/**
	 * 文件包含memtotal行信息
	 */
	static final String MEMTOTAL_LINE ="MemTotal";
	/**
	 * 错误信息
	 */
	static final String ERROR = "error";
	
	/**
	 * 禁止用户应用程序boot_completed事件
	 */
	void disabledUserAppBootCompleted();
	/**
	 * 判断指定应用软件是否为系统软件
	 */
	boolean isSystemApp(ApplicationInfo appInfo);
	/**
	 * 获取运行的应用软件进程信息
	 * @param runningApps 当前所有运行的应用软件程序集合
	 * @return List<ProcessInfo> 运行的应用软件程序集合
	 */
	List<ProcessInfo> getAllRunningAppProcesses(List<ActivityManager.RunningAppProcessInfo> runningApps);
	/**
	 * 返回当前可用空间
	 * @param file 指定文件,只能为文件夹
	 * @return String 可用空间
	 */
	String getAvailableStorageSizeForFile(boolean isSuitable,File file);
	/**
	 * 返回当前总内存
	 * @return String 
	 */
	String getTotalMemorySize(boolean isSuitable);
	
	/**
	 * 返回当前可用内存
	 * @return String 
	 */
	String getAvailableMemorySize(boolean isSuitable);
	
	/**
	 * 返回当前已使用内存大小
	 * @return String
	 */
	String getUsedMemorySize(boolean isSuitable);
	
	/**
	 * 返回当前总空间
	 * @param file 指定文件,只能为文件夹
	 * @return String 总空间
	 */
	String getTotalStorageSizeForFile(boolean isSuitable,File file);
	/**
	 * 获取当前进程数量
	 */
	int getAllRunningAppProcessesCount();
	/**
	 * 获取当前运行进程占用内存总大小
	 * @param isSuitable
	 * @return String
	 */
	String getAllRunningAppProcessesMemory(boolean isSuitable);
	/**
	 * 获取当前内存占用率
	 * @return double
	 */
	double getUsedMemoryPercentage();
	/**
	 * 结束当前正在运行的指定程序的进程(后台运行的应用软件)
	 */
    void killBackgroundProcesses(List<String> packages);
    
    /**
     * 获取当前系统的可用存储空间
     * @param isSuitable
     */
    String getCurrentSystemAvailableStorageSize(boolean isSuitable);
    /**
     * 获取当前系统的总存储空间
     * @param isSuitable
     */
    String getCurrentSystemTotalStorageSize(boolean isSuitable);
    
    /**
     * 获取当前系统使用的存储空间大小
     * @param isSuitable
     */
    String getCurrentSystemUsedStorageSize(boolean isSuitable);
    
    /**
     * 获取当前机器已使用存储空间的百分比
     */
    double getUsedStoragePercentage();
    /**
     * 获取当前系统级运行进程数量
     */
    int getSystemRunningAppProcessesCount();
    /**
     * 获取当前系统级的运行进程占用内存大小
     * @param isSuitable
     */
    String getSystemRunningAppProcessesMemory(boolean isSuitable);
    /**
     * 获取当前用户级运行进程数量
     */
    int getUserRunningAppProcessesCount();
    /**
     * 获取当前用户级的运行进程占用内存大小
     * @param isSuitable
     */
    String getUserRunningAppProcessesMemory(boolean isSuitable);

}
