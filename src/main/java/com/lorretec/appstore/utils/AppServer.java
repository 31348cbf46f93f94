package com.lorretec.appstore.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorretec.appstore.bean.Configure;

/**
 * 
 * 应用商店服务器模块
 * 
 * 格式为"http://$ip:$port$/$_portal$/"
 * 
 * 主要用来解析服务器的url，可根据参数进行互换
 * 
 */

@SuppressLint("NewApi")
public class AppServer {

	// 单例模式
	private static AppServer sInstance = null;

	// http://
	private static final String sHTTP = "http://";

	// 斜线 /
	private static final String sSLANT = "/";

	// 门户
	private static final String sPORTAL = "api";

	// 应用商店服务器url
	private String mUrl;

	// 应用商店ip地址
	private String mIp;

	// 应用商店端口
	private String mPort;

	// 应用商店子目录
	private String mSubDir = null;

	private String TAG = "AppServer";

	private AppServer() {
	}

	/**
	 * Creates the instance on the first call and returns that same one afterward.
	 */
	public static AppServer getInstance() {
		if (null == sInstance) {
			sInstance = new AppServer();
		}
		return sInstance;
	}
	
	/**
	 * 初始化AppServer，从配置文件中加载配置数据后调用
	 * 
	 * @param context
	 */
	public void initAppServer(Context context) {
		FileService fService = new FileService(context);
		Configure config = fService.readConfigFile();
		// When no configuration is read, the URL is built from whatever IP and port were already
		// held; with nothing set, both parts come out as "null".
		if (null != config) {
			mIp = config.getAppstoreIp();
			mPort = config.getAppstorePort();
			fService.writeToConfig(config);
		}
		constructServerAbsolutePath(mIp, mPort);
		ILog.d(TAG, "AppServer.ip="
				+ AppServer.getInstance().getIp() + " AppServer.port="
				+ AppServer.getInstance().getPort() + " AppServer.SubDir="
				+ AppServer.getInstance().getSubDir());
	}

	/**
	 * Replaces the built URL directly; a later initAppServer or setAddr overwrites it.
	 */
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * 获取门户的URL
	 * 
	 * @return
	 */
	public String getURL() {
		return mUrl;
	}

	/**
	 * 获取服务器地址
	 * 
	 * @return
	 */
	public String getIp() {
		return mIp;
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param ip
	 */
	public void setIp(String ip) {
		// Null or empty input is ignored, and the stored URL is not rebuilt.
		if (null != ip && ip.length() > 0) {
			mIp = ip;
		}
	}

	/**
	 * 获取服务器端口
	 * 
	 * @return
	 */
	public String getPort() {
		return mPort;
	}

	/**
	 * 设置服务器端口
	 * 
	 * @param port
	 */
	public void setPort(String port) {
		if (null != port && port.length() > 0) {
			mPort = port;
		}
	}

	/**
	 * 获取子目录
	 * 
	 * @return
	 */
	public String getSubDir() {
		return mSubDir;
	}

	/**
	 * 设置子目录
	 * 
	 * @param subDir
	 */
	public void setSubDir(String subDir) {
		mSubDir = subDir;
	}

	/**
	 * 
	 * @param ip
	 * @param port
	 */
	public void setAddr(String ip, String port) {
		// Builds the URL from the arguments without storing them, so getIp and getPort keep their
		// earlier values.
		constructServerAbsolutePath(ip, port);
	}

	/**
	 * IP地址 PORT端口 构造服务器的绝对路径
	 * 
	 * @param ip
	 * @param port
	 */
	private void constructServerAbsolutePath(String ip, String port) {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(sHTTP);
		sbuffer.append(ip);
		sbuffer.append(":");
		sbuffer.append(port);
		sbuffer.append(sSLANT);
		sbuffer.append(sPORTAL);
		sbuffer.append(sSLANT);
		mUrl = sbuffer.toString();
	}

}
