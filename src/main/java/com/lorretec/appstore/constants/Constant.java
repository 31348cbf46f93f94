/*
 * Holds the app store client's shared constants (JSON field names, status and message codes,
 * broadcast action strings, storage names, timing values) and builds its server request URLs. The
 * nested URLUtil does the URL work in two steps. First, setAllUrl reads the server address, the
 * city-code system property, the manifest channel, the stored user code and the device MAC, and
 * writes one static prefix per endpoint. Then the getters append paging, id, sort and osVersion
 * parameters to those prefixes. The prefixes are static fields that only setAllUrl fills, so it
 * must run before any getter and again whenever its inputs change. hashKeyForDisk and
 * bytesToHexString turn a string into an MD5 hex key.
 */
package com.lorretec.appstore.constants;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.utils.AppServer;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.TV;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Constant {
	public static final boolean DEBUG = true;

	/**
	 * 门户IP地址
	 */
	public static final String APPSTORE_IP = "serviceIp";

	/**
	 * 门户端口
	 */
	public static final String APPSTORE_PORT = "servicePort";

	/**
	 * sharedPreferences键值，键为APPSTORE
	 */
	public static final String APPSTORE_PREFERENCES = "appstore";

	/**
	 * 服务配置文件名
	 */
	public static final String SERVER_CONFIG_FILENAME = "serverconfig";

	/**
	 * 服务器连接状态，0表示连接
	 */
	public static final int SERVER_CONNECTED = 0;

	/**
	 * 服务器连接状态，1表示未连接
	 */
	public static final int SERVER_UNCONNECTED = 1;

	// -----------------------------------------------------------------------------
	// start 应用商店客户端属性
	// -----------------------------------------------------------------------------

	public static final String PROP_KEY_SERVER_IP = "persist.sys.appstore.ip";
	public static final String PROP_KEY_SERVER_PORT = "persist.sys.appstore.port";
	public static final String PROP_KEY_SERVER_ADDR = "persist.sys.appstore.addr";

	// -----------------------------------------------------------------------------
	// end 应用商店客户端属性
	// -----------------------------------------------------------------------------

	private static final String sHTTP = "http://";
	private static final String sDIVIDER = "&";
	private static final String sSLANT = "/";
	
	/**
	 * sHTTP, sSLANT and sPORTAL are used only to assemble sSERVER_ABSOLUTE_PATH just below; the
	 * URLUtil prefixes are built from getServerAbsolutePath instead and never include them.
	 */
	private static final String sPORTAL = "appstore_service";

	/**
	 * Evaluated once, when Constant is first initialized, so it keeps whatever address the server
	 * object returned at that moment. It does not follow later changes to the server address,
	 * unlike the prefixes that URLUtil.setAllUrl rebuilds on each call.
	 */
	public static final String sSERVER_ABSOLUTE_PATH = sHTTP
			+  AppServer.getInstance().getURL() + sSLANT + sPORTAL + sSLANT;

	// 请求显示参数的公共域
	public static final String sCURRENT_PAGE = "currentPage";
	public static final String sPAGE_SIZE = "pageSize";
	public static final String sTOTAL_COUNT = "totalCount";
	public static final String sTOTAL_PAGE = "totalPage";
	public static final String sHAS_NEXT_PAGE = "hasNextPage";
	public static final String sHAS_PRE_PAGE = "hasPrePage";

	// 接收信息的应答码
	public static final String sRESPSE_STATUS = "respseStatus";
	// 接收信息的描述
	public static final String sRESPSE_DESC = "respseDesc";
	// 接收信息的应答对象
	public static final String sRESULT_OBJECT = "resultObject";
	// 接收信息的应答列表
	public static final String sRESULT_LIST = "resultList";

	// 成功
	public static final int sSUCCEED = 0;
	// 失败
	public static final int sFAILED = 1;
	// 结果集为空
	public static final int sRESULT_IS_NULL = 2;

	/**
	 * 默认值
	 */
	public static final String sMSG_NULL = "Null values";

	// ------------------------应用商店服务端接口-- Start----------------------
	public static final String sAPP_ID = "appId";
	/**
	 * JSON keys of an app record. Several constants share a value: sAPP_NAME and sFORM_NAME are
	 * both "name", sAPP_ID and sApp_COMMLIST_APPID are both "appId", and sAPP_PACKAGE_NAME matches
	 * sIMPLAPP_PACKAGENAME and APPINFO_PACKAGE_NAME. Either constant in such a pair reads the same
	 * field.
	 */
	public static final String sAPP_NAME = "name";
	public static final String sAPP_DESCRIPTION = "description";
	public static final String sAPP_LEVEL = "level";
	public static final String sAPP_DOWNLOAD_COUNT = "downloadCount";
	public static final String sAPP_AVERAGE_SCORE = "averageScore";
	public static final String sAPP_PER_STAR_COUNT_STR = "perStarCountStr";
	public static final String sAPP_COMMENT_COUNT = "commentCount";
	public static final String sAPP_SIZE = "size";
	public static final String sAPP_VERSION = "version";
	public static final String sAPP_VERSION_CODE = "versionCode";
	public static final String sAPP_LANGUAGE = "language";
	public static final String sAPP_TYPE = "appType";
	public static final String sAPP_DEVELOPER = "developer";
	public static final String sAPP_PUBLISH_TIME = "publishTime";
	public static final String sAPP_FILE_PACKAGE = "appFilePackage";
	public static final String sAPP_APK_FILE_URL = "apkFileUrl";
	public static final String sAPP_LOGOS = "appLogos";
	public static final String sAPP_IMAGES = "appImages";
	public static final String sAPP_POSTERS = "appPosters";
	public static final String sAPP_SYSTEM = "system";
	public static final String sAPP_CERTIFICATE_ID = "certificateId";
	public static final String sAPP_PRICE = "price";
	public static final String sAPP_PACKAGE_NAME = "packageName";

	public static final String sApp_COMM_USERID = "userId";
	public static final String sApp_COMM_USERNAME = "userName";
	public static final String sApp_COMM_CONTENT = "commentContent";
	public static final String sApp_COMM_DATE = "createDate";
	public static final String sApp_COMMLIST_USERNAME = "commentUserName";
	public static final String sApp_COMMLIST_SCORE = "score";
	public static final String sApp_COMMLIST_APPID = "appId";
	/**
	 * sAPP_COMMLIST_START and sAPP_COMMLIST_LIMIT also serve as the paging keys that URLUtil
	 * appends as start= and limit= to detail-list and search URLs, and limit= to plain list URLs.
	 */
	public static final String sAPP_COMMLIST_START = "start";
	public static final String sAPP_COMMLIST_LIMIT = "limit";
	public static final String sUSER_PARAM1 = "param1";
	public static final String sUSER_PARAM2 = "param2";
	public static final String sUSER_PARAM3 = "param3";
	/**
	 * These four keys are the ones URLUtil.getUserOperationUrlBy writes, in the order optType,
	 * optContent, optContentId, deviceMac.
	 */
	public static final String sUSER_OPTTYPE = "optType";
	public static final String sUSER_OPTCONTENT = "optContent";
	public static final String sUSER_OPTCONTENTID = "optContentId";
	public static final String SUSER_DEVICEMAC = "deviceMac";

	/**
	 * 启动向相关服务发送日志
	 */
	public static final String OPTTYPE_START = "1";
	/**
	 * 退出向相关服务发送日志
	 */
	public static final String OPTTYPE_EXIT = "2";
	/**
	 * 进入专题列表后向相关服务发送日志
	 */
	public static final String OPTTYPE_SUBJECT = "3";
	/**
	 * 进入分类列表后向相关服务发送日志
	 */
	public static final String OPTTYPE_CLASSIFICATION = "4";
	/**
	 * 进入推荐列表后向相关服务发送日志
	 */
	public static final String OPTTYPE_RECOMMEND = "5";
	/**
	 * 进入应用、游戏详情后向相关服务发送日志
	 */
	public static final String OPTTYPE_APPDETAIL = "6";
	/**
	 * 浏览其他应用商店后向相关服务发送日志
	 */
	public static final String OPTTYPE_BROWSE_OTHER = "7";
	/**
	 * 安装事件统向相关服务发送日志
	 */
	public static final String OPTTYPE_INSTALL = "8";
	/**
	 * 卸载事件向相关服务发送日志
	 */
	public static final String OPTTYPE_UNINSTALL = "9";
	/**
	 * 下载事件向相关服务发送日志
	 */
	public static final String OPTTYPE_DOWNLOAD = "10";
	/**
	 * 向相关服务发送我的中心事件
	 */
	public static final String OPTTYPE_MYCENTER = "11";

	/**
	 * List type selectors read by URLUtil.getListUrlFieldBy and getAppInfoUrlBy. sTYPE_SEARCH is
	 * accepted only by getAppInfoUrlBy, sTYPE_BOTTOM_RECOMMEND only by getListUrlFieldBy, and
	 * sTYPE_MINES by neither, so passing it makes both throw IllegalArgumentException.
	 */
	public static final int sTYPE_FORM = 244;
	public static final int sTYPE_MINES = 245;
	public static final int sTYPE_RECOMMEND = 241;
	public static final int sTYPE_SUBJECT = 242;
	public static final int sTYPE_RANDLIST = 243;
	public static final int sTYPE_SEARCH = 246;
	/**
	 * 应用商店底部推荐类型列表
	 */
	public static final int sTYPE_BOTTOM_RECOMMEND = 247;
	/**
	 * 应用商店底部推荐详情列表
	 */
	public static final int sTYPE_BOTTOM_RECOMMEND_INFO = 248;

	/**
	 * 专题列表图片类型
	 */
	public static final String sSUBJECT_IMG = "subjectImg";

	public static final String sSUBJECT_IMG2 = "subjectImg2";
	/**
	 * 专题列表专题ID
	 */
	public static final String sSUBJECT_ID = "subjectId";
	/**
	 * 专题列表专题名称
	 */
	public static final String sSUBJECT_NAME = "subjectName";
	/**
	 * 专题列表专题描述
	 */
	public static final String sSUBJECT_DESC = "subjectDesc";

	/**
	 * 应用程序类型描述
	 */

	public static final String sFORM_DESC = "desc";

	/**
	 * 应用程序类型下的应用总数
	 */

	public static final String sFORM_APPTOTAL = "appTotal";

	/**
	 * 分类类型图片1
	 */
	public static final String sFORM_IMG = "typeImg1";
	/**
	 * 分类类型图片2
	 */
	public static final String sFORM_IMG2 = "typeImg2";

	/**
	 * 应用程序类型ID
	 */
	public static final String sFORM_ID = "id";
	/**
	 * 应用程序类型NAME
	 */
	public static final String sFORM_NAME = "name";
	/**
	 * 排序类型常量(全部)
	 */

	public static final int sAPP_SORT_ALL = 0;
	/**
	 * 排序类型常量(最热)
	 */
	public static final int sAPP_SORT_HOTTEST = 1;
	/**
	 * 排序类型常量(最新)
	 */
	public static final int sAPP_SORT_NEWEST = 2;

	/**
	 * 排序类型常量(最赞)
	 */
	public static final int sAPP_SORT_FAVORABLE = 3;
	/**
	 * 排序类型常量(免费)
	 */
	public static final int sAPP_TYPE_FREE = 4;
	/**
	 * 排序类型常量(收费)
	 */
	public static final int sAPP_TYPE_PAY = 5;

	/**
	 * 排行类型常量(最热)
	 */
	public static final int sAPP_TYPE_HOTTEST = 1;
	/**
	 * 排行类型常量(最新)
	 */
	public static final int sAPP_TYPE_NEWEST = 2;
	/**
	 * 排行类型常量(最赞)
	 */
	public static final int sAPP_TYPE_MOST_PRAISE = 3;
	/**
	 * 星条对应字符串分割字符串
	 */
	public static final String sSTAR_REGULAR_EXPRESSION = ",";

	/**
	 * 评分相关键值
	 */
	public static final String STAR_AVG_SCORE = "avgScore";
	public static final String STAR_ONE = "star1";
	public static final String STAR_TWO = "star2";
	public static final String STAR_THREE = "star3";
	public static final String STAR_FOUR = "star4";
	public static final String STAR_FIVE = "star5";

	/** 应用程序更新常量(不需要更新) */
	public static final int sAPP_UPDATE_NONE = 1;
	/** 应用程序更新常量(需要更新) */
	public static final int sAPP_UPDATE_REQ = 2;
	/** 应用程序更新常量(忽略更新) */
	public static final int SAPP_UPDATE_IGNORE = 3;
	/** 应用程序安装常量(未安装) */
	public static final int sAPP_INSTALLED_NONE = 1;
	/** 应用程序安装常量(已安装) */
	public static final int sAPP_INSTALLED = 2;

	/** 应用程序下载完常量(已下载) */
	public static final int sAPP_DOWNLOADED = 1;
	/** 应用程序下载完常量(下载中) */
	public static final int sAPP_DOWNLOADING = 2;
	/** 应用程序下载完常量(未下载) */
	public static final int sAPP_DOWNLOAD_NONE = 3;

	/**
	 * 应用程序详细页面推荐应用图片
	 */
	public static final float DETAIL_SCALE = 1.02f;
	/**
	 * 应用程序详细页面热推荐应用图片
	 */
	public static final float LONG_PAGER_VIEW_SCALE = 1.03f;
	/**
	 * 应用程序首页推荐图片
	 */
	public static final float HOT_RECOMMEND_SCALE = 1.08f;
	// ------------------------- 应用商店服务接口 -------------------------
	// 接收服务的应用包名
	public static final String SERVICE_APK_PAG = "com.galtedex.appstorerecive";

	/**
	 * 存放修补补丁文件的目录
	 */
	public static final String UPGRADE_DIR_NAME = "upgrade";

	/**
	 * 缓存应用apk文件的目录
	 */
	public static final String APK_DIR_NAME = "apk";
	public static final String ImplicitApp_DIR_NAME = "implict";

	public static final String JSON_DIR_NAME = "jsons";

	public static final String CERTIFICATE_DIR_NAME = "certificate";

	/**
	 * 缓存应用apk文件目录的路径
	 */
	public static final String SDCARD_APK_DIR = "/mnt/sdcard/appstore/apk";

	/**
	 * SD卡所需空间大小(30M)
	 */
	public static final int SDCARD_NEED_SPACE = 1024 * 1024 * 30;

	/**
	 * 填充数据
	 */
	public static final int FILL_DATA = 188;

	/**
	 * 应用列表分类ID
	 */
	public static final String CLASSLIST_ID = "classlist_id";

	/**
	 * 应用列表分类名称
	 */
	public static final String CLASSLIST_NAME = "classlist_name";

	/**
	 * APPS 游戏ID
	 */
	private static final int APP_TYPE = 0;
	private static final int GAME_TYPE = 1;
	/**
	 * Not final and not linked to the private APP_TYPE and GAME_TYPE ints. They hold plain strings
	 * that any code in the process may reassign.
	 */
	public static String mClassid_App = "APP_TYPE";
	public static String mClassid_Game = "GAME_TYPE";

	/**
	 * 查看APP 详细信息
	 */
	public static final String APPDETAIL_VISIT = "appdetail_visit";

	/**
	 * 下载安装APP详细信息
	 */
	public static final String APP_DOWNLOAD_STAT = "app_download_stat";
	public static final String APP_DOWNLOAD_SUCCESS_STAT = "app_download_success_stat";

	/**
	 * 卸载APP 详细信息
	 */
	public static final String APP_UNINSTALL_STAT = "app_uninstall_stat";

	/**
	 * 运行APP 详细信息
	 */
	public static final String APP_RUN_STAT = "app_run_stat";

	/**
	 * 应用列表分类ID(从列表)
	 */
	public static final String APPTYPE_VISIT = "apptype_visit";

	/**
	 * 查看APP Key信息
	 */
	public static final String APPINFO_KEY = "appinfo";

	/**
	 * APP 应用程序名称
	 */
	public static final String APPINFO_APP_NAME = "appName";

	/**
	 * APP 应用程序包名
	 */
	public static final String APPINFO_PACKAGE_NAME = "packageName";

	/**
	 * 感兴趣的应用程序链
	 */
	public static final String APPCOLLECT_KEY = "appcollect";

	/**
	 * 查看专题消息列表
	 */
	public static final String SUBJECTINFO_KEY = "subejectinfo";

	/**
	 * 专题ID
	 */
	public static final String SUBJECTINFO_ID = "subejectid";

	/**
	 * 专题名称
	 */
	public static final String SUBJECTINFO_NAME = "subejectname";

	/**
	 * 专题查看
	 */
	public static final String APPSUBJECT_VISIT = "appsubject_visit";

	/**
	 * Public and not final, so this works as process-wide mutable state rather than a constant;
	 * every reader sees the last value written.
	 */
	public static int APPHOME_CLIENT = 0;

	/**
	 * 应用商店活动总页数（包含顶部栏和底部栏）
	 */
	public static final int ACTIVITY_COUNT = 5;

	/**
	 * 应用商店数据缓存周期(8小时)
	 */
	public static final long sCACHE_DATE = 1000 * 60 * 60 * 8;

	/**
	 * 应用商店APK缓存大小
	 */
	public static final String APK_CACHE_SIZE = "apk_cache_size";

	/**
	 * Not final, unlike most keys here, so a reassignment anywhere changes it for all later
	 * readers.
	 */
	public static String KEY_URL = "key_url";

	/**
	 * Static holder for the request URL prefixes and the builders that extend them. All state
	 * lives in static fields, so every caller in the process shares one set of URLs, and a second
	 * setAllUrl call replaces them for everyone.
	 */
	public static final class URLUtil {
		/**
		 * Each of these prefix fields stays null until setAllUrl runs. A builder called earlier
		 * appends the four characters null in place of the prefix, because StringBuffer.append
		 * writes null that way for a null String.
		 */
		public static String sAPP_NEW_RECOMMEND_FIELD;
		public static String sAPP_BOTTOM_RECOMMEND_FIELD;
		public static String sAPP_BOTTOM_RECOMMEND_INFO_FIELD;
		public static String sAPP_RECOMMEND_FIELD;

		public static String sAPP_SUBJECT_LIST_FIELD;
		public static String sAPP_APPINFO_YOULIKE_APP;
		public static String sAPP_SUBJECT_INFO_FIELD;
		public static String sAPP_FORM_LIST_FIELD;
		public static String sAPP_FORM_INFO_FIELD;
		public static String sAPP_RANKLIST_LIST_FIELD;
		public static String sAPP_RANKLIST_INFO_FIELD;
		public static String sAPP_RANKITEMCOUNT_FIELD;
		public static String sAPP_SEARCH_INFO_FIELD;

		public static String ADD_MY_APP;

		public static String sCERTIFICATE;

		public static String sAPP_UPDATE_LIST;

		public static String sAPP_CLIENT_UPDATE_CHECK;

		public static String sAPP_GET_COMMMENT_LIST;
		public static String sAPP_REPORT_COMMENT;
		public static String sAPP_REPORT_APPSCORE;

		public static String sAPP_IMPLICITAPP_LIST;

		public static String sDEVICE_INFO_SUBMIT;

		public static String sUSER_OPRATION_INFO;

		public static String sGET_APPINFO_PACKAGE;

		/**
		 * Unlike sSERVER_ABSOLUTE_PATH, this adds no scheme and no portal path. Every prefix built
		 * in setAllUrl therefore starts with exactly the string the server object returns at the
		 * time of the call.
		 */
		public static String getServerAbsolutePath() {
			return AppServer.getInstance().getURL();
		}

		/**
		 * Reads a channel string from the application's own manifest meta-data. It returns "" when
		 * the package lookup throws NameNotFoundException, which is swallowed. It returns null
		 * when the entry is missing, since Bundle.getString gives null for an absent key;
		 * setAllUrl turns that null into "".
		 */
		public static String getAppChannel(Context context) {
			String channel = "";
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("GALTEDEX_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {

			}
			return channel;
		}

		/**
		 * Rebuilds every endpoint prefix from the current inputs and must be called before any
		 * builder below. Each prefix is the base address, then an endpoint path, then the common
		 * fields, e.g.
		 * <base>appStore!getRankAppList.action?cityCode=<c>&channelId=<ch>&userCode=<u>&. Values
		 * are inserted as read, without URL encoding.
		 */
		public static void setAllUrl(Context context) {
			// The city code comes from the system property named by SYSTEM_CITY_CODE, with ""
			// passed as the fallback.
			String cityCode = Tools.getProperties(SYSTEM_CITY_CODE, "");
			String channelId = getAppChannel(context);
			if (channelId == null) {
				channelId = "";
			}

			String sAPP_Store_IP = getServerAbsolutePath();

			String userCode = CommonUtil.getData(context, USER_CODE);
			ILog.d("11","cityCode:"+cityCode+";channelId:"+channelId);
			// 所有接口共用的请求参数
			final String sCOMMON_FIELD = "cityCode=" + cityCode + "&channelId="
					+ channelId + "&userCode=" + userCode + "&";

			// Two path styles are mixed: appStore!name.action? and ?method=name&. Every path ends
			// in ? or &, so the common fields can follow directly, and because the common fields
			// end in & themselves, further key=value pairs can follow them without a separator.
			final String sAPP_RECOMMEND_PATH = "appStore!getRecommendAppList.action?";
			final String sAPP_SUBJECT_LIST_PATH = "appStore!getAppSubjectList.action?";
			final String sAPP_APPINFO_YOULIKE_PATH = "?method=getAppRelate&";
			final String sAPP_SUBJECT_INFO_PATH = "?method=getSubjectAppInfoList&";
			// The type-list path carries flag=1 as fixed text. getFormListUrlBy later removes
			// exactly "getAppTypeList&flag=1&" to put in a different flag, so changing this
			// literal also needs that replace to change.
			final String sAPP_FORM_LIST_PATH = "?method=getAppTypeList&flag="
					+ 1 + "&";
			final String sAPP_FORM_INFO_PATH = "?method=getTypeAppInfoList&";
			final String sAPP_RANKLIST_INFO_PATH = "appStore!getRankAppList.action?";
			final String sAPP_SEARCH_INFO_PATH = "?method=getAppListByKeyword&";

			final String ADD_MY_APP_FIELD = "?method=addMyApp&";

			final String sAPP_IMPLICITAPP_FIELD = "appStore!getImplicitAppList.action?";
			final String sAPP_CERTIFICATE_FIELD = "appStore!getCertificateById.action?";
			final String sAPP_BOTTOM_RECOMMEND_INFO_PATH = "appStore!getRecommendAppListByType.action?";
			final String sAPP_BOTTOM_RECOMMEND_PATH = "appStore!getRecommentTypeList.action?";

			final String sAPP_UPDATE_LIST_FIELD = "?method=getUpdateAppList&";

			final String sAPP_NEW_RECOMMEND_PATH = "?method=AppRecommendPanelList&";

			final String sAPP_CLIENT_UPDATE_CHECK_FIELD = "?method=getAppStoreUpgradeInfo&";

			final String sAPP_GET_COMMMENT_LIST_FIELD = "appStore!getAppComment.action?";

			final String sAPP_REPORT_COMMENT_FIELD = "appStore!addAppComment.action?";

			final String sAPP_REPORT_APPSCORE_FIELD = "?method=addAppScore&";

			final String sDEVICE_INFO_SUBMIT_FIELD = "appStore!submitDeviceInfo.action?";

			final String sUSER_OPRATION_INFO_FIELD = "?method=submitUserOpera&";

			final String INFO_MY_APP_FIELD = "?method=doDetail&";
			// The MAC is sent only as the decimal String.hashCode of its text, which may be
			// negative. It is used solely as userId in sAPP_REPORT_APPSCORE.
			String Mac = Tools.getMyMac();// deviceMac
			if (Mac != null) {
				Mac = String.valueOf(Mac.hashCode());
			}

			sAPP_NEW_RECOMMEND_FIELD = sAPP_Store_IP
					+ sAPP_NEW_RECOMMEND_PATH + sCOMMON_FIELD;
			sAPP_BOTTOM_RECOMMEND_FIELD = sAPP_Store_IP
					+ sAPP_BOTTOM_RECOMMEND_PATH + sCOMMON_FIELD;
			sAPP_BOTTOM_RECOMMEND_INFO_FIELD = sAPP_Store_IP
					+ sAPP_BOTTOM_RECOMMEND_INFO_PATH + sCOMMON_FIELD;
			sAPP_RECOMMEND_FIELD = sAPP_Store_IP + sAPP_RECOMMEND_PATH
					+ sCOMMON_FIELD;
			sAPP_SUBJECT_LIST_FIELD = sAPP_Store_IP + sAPP_SUBJECT_LIST_PATH
					+ sCOMMON_FIELD;
			// Ends in an empty appPackageName= so that a caller completes the URL by appending the
			// package name directly.
			sAPP_APPINFO_YOULIKE_APP = sAPP_Store_IP + sAPP_APPINFO_YOULIKE_PATH
					+ sCOMMON_FIELD + "osVersion=" + AppStoreApplication.sVersion+"&appPackageName=";
			sAPP_SUBJECT_INFO_FIELD = sAPP_Store_IP + sAPP_SUBJECT_INFO_PATH
					+ sCOMMON_FIELD;
			sAPP_FORM_LIST_FIELD = sAPP_Store_IP + sAPP_FORM_LIST_PATH
					+ sCOMMON_FIELD;
			sAPP_FORM_INFO_FIELD = sAPP_Store_IP + sAPP_FORM_INFO_PATH
					+ sCOMMON_FIELD;
			// Ranking lists reuse the type-list prefix, including its built-in flag=1&, so
			// getListUrlFieldBy returns the same string for sTYPE_RANDLIST and sTYPE_FORM.
			sAPP_RANKLIST_LIST_FIELD = sAPP_FORM_LIST_FIELD;
			sAPP_RANKLIST_INFO_FIELD = sAPP_Store_IP + sAPP_RANKLIST_INFO_PATH
					+ sCOMMON_FIELD;
			// flag=1& is added after the common fields here, so search URLs always carry that
			// flag, followed by what getAppInfoUrlBy appends.
			sAPP_SEARCH_INFO_FIELD = sAPP_Store_IP + sAPP_SEARCH_INFO_PATH
					+ sCOMMON_FIELD + "flag=1&";
			// Unlike the other prefixes, this one ends without a trailing &, and its userId is the
			// device serial number from TV.getSerialNo().
			ADD_MY_APP = sAPP_Store_IP + ADD_MY_APP_FIELD + sCOMMON_FIELD
					+ "userId=" + TV.getSerialNo();

			sCERTIFICATE = sAPP_Store_IP + sAPP_CERTIFICATE_FIELD
					+ sCOMMON_FIELD;

			sAPP_UPDATE_LIST = sAPP_Store_IP + sAPP_UPDATE_LIST_FIELD
					+ sCOMMON_FIELD + "osVersion=" + AppStoreApplication.sVersion + "&";

			sAPP_CLIENT_UPDATE_CHECK = sAPP_Store_IP
					+ sAPP_CLIENT_UPDATE_CHECK_FIELD + sCOMMON_FIELD;

			sAPP_GET_COMMMENT_LIST = sAPP_Store_IP
					+ sAPP_GET_COMMMENT_LIST_FIELD + sCOMMON_FIELD;

			sAPP_REPORT_COMMENT = sAPP_Store_IP + sAPP_REPORT_COMMENT_FIELD
					+ sCOMMON_FIELD;
			// Ends in an empty appId= for the caller to complete. userId here is the hashed MAC
			// from above, not the serial number used by ADD_MY_APP.
			sAPP_REPORT_APPSCORE = sAPP_Store_IP + sAPP_REPORT_APPSCORE_FIELD
					+ sCOMMON_FIELD + "userId=" + Mac + "&appId=";

			sAPP_IMPLICITAPP_LIST = sAPP_Store_IP + sAPP_IMPLICITAPP_FIELD
					+ sCOMMON_FIELD;

			sDEVICE_INFO_SUBMIT = sAPP_Store_IP + sDEVICE_INFO_SUBMIT_FIELD
					+ sCOMMON_FIELD;

			sUSER_OPRATION_INFO = sAPP_Store_IP + sUSER_OPRATION_INFO_FIELD
					+ sCOMMON_FIELD;

			sGET_APPINFO_PACKAGE = sAPP_Store_IP + INFO_MY_APP_FIELD
					+ sCOMMON_FIELD + "osVersion=" + AppStoreApplication.sVersion + "&";

		}

		/**
		 * Appends osVersion=<AppStoreApplication.sVersion>, keyed by sAndroidOSVersion, after the
		 * new-recommend prefix and a separator. The result depends on setAllUrl having filled that
		 * prefix.
		 */
		public static String getAppRecommendPanel() {
			StringBuffer sb = new StringBuffer(256);
			sb.append(sAPP_NEW_RECOMMEND_FIELD);
			sb.append("&");
			sb.append(sAndroidOSVersion + "=" + AppStoreApplication.sVersion);
			return sb.toString();
		}

		/**
		 * Form with no limit: it passes Integer.MAX_VALUE, so the URL carries limit=2147483647.
		 * Types unknown to getListUrlFieldBy throw IllegalArgumentException.
		 */
		public static String getAppListUrlBy(int type) {
			return getAppListUrlBy(type, Integer.MAX_VALUE);
		}

		/**
		 * Swaps the built-in flag=1 for the given flag. For sTYPE_FORM with flag 2 the prefix
		 * <base>?method=getAppTypeList&flag=1&cityCode=... becomes
		 * <base>?method=getAppTypeList&cityCode=...&flag=2&osVersion=<sVersion>. For a type whose
		 * prefix lacks that text, replace changes nothing and the flag is simply added.
		 */
		public static String getFormListUrlBy(int type, int flag) {
			StringBuffer sb = new StringBuffer(256);
			sb.append(getListUrlFieldBy(type).replace("getAppTypeList&flag=1&",
					"getAppTypeList&"));
			sb.append("flag" + "=" + flag);
			sb.append("&");
			sb.append(sAndroidOSVersion + "=" + AppStoreApplication.sVersion);
			return sb.toString();
		}

		/**
		 * Rejects a limit of 0 or less before looking at type. Otherwise, for sTYPE_SUBJECT and 20
		 * it yields <subject list prefix>limit=20&osVersion=<sVersion>. No start parameter is
		 * added on this path.
		 */
		public static String getAppListUrlBy(int type, int limit) {
			if (limit <= 0) {
				throw new IllegalArgumentException("limit must > 0 !");
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append(getListUrlFieldBy(type));
			sb.append(sAPP_COMMLIST_LIMIT + "=" + limit);
			sb.append("&");
			sb.append(sAndroidOSVersion + "=" + AppStoreApplication.sVersion);
			return sb.toString();
		}

		/**
		 * The content (an app name) is URL-encoded; the other values are appended as they are, so
		 * they must already be safe in a query string. params must not be null.
		 */
		public static String getUserOperationUrlBy(UserOptParams params) {
			// Begins from the sUSER_OPRATION_INFO prefix, which already ends in &. A null content
			// is first turned into the text null by String.valueOf. The one-argument
			// URLEncoder.encode uses the platform default charset.
			StringBuffer sb = new StringBuffer(512);
			sb.append(sUSER_OPRATION_INFO);
			sb.append(sUSER_OPTTYPE + "=" + params.getOptType());
			sb.append("&");

			sb.append(sUSER_OPTCONTENT + "=" + URLEncoder.encode(String.valueOf(params.getOptContent())));
			sb.append("&");

			sb.append(sUSER_OPTCONTENTID + "=" + params.getOptContentId());
			sb.append("&");

			sb.append(SUSER_DEVICEMAC + "=" + params.getDeviceMac());
			return sb.toString();
		}

		/**
		 * Builds a detail-list URL from the prefix chosen by type. id and sortBy fill a
		 * type-specific key pair, except for search, where sortBy is the keyword and id is
		 * ignored. Any type outside the switch throws IllegalArgumentException before anything is
		 * returned.
		 */
		public static String getAppInfoUrlBy(int type, int start, int limit,
				String id, String sortBy) {

			String targetId = null;
			/** 排序用的字段 */
			String what = null;

			StringBuffer buffer = new StringBuffer(256);
			switch (type) {
			case sTYPE_RECOMMEND:
				/** 推荐类 */

				break;
			case sTYPE_SUBJECT:
				/** 主题列表 */
				buffer.append(sAPP_SUBJECT_INFO_FIELD);
				targetId = "subjectId";
				what = "orderBy";
				break;
			case sTYPE_FORM:
				/** 种类(列表) */
				buffer.append(sAPP_FORM_INFO_FIELD);
				targetId = "typeId";
				what = "orderBy";
				break;
			// Ranking lists send id under rankType and sortBy under typeId, so a caller passes the
			// ranking kind as id and the type filter as sortBy.
			case sTYPE_RANDLIST:
				/** 排行榜 */
				buffer.append(sAPP_RANKLIST_INFO_FIELD);
				targetId = "rankType";
				what = "typeId";
				break;
			// Search returns early with its own parameter order and no id or orderBy pair. For
			// example, start 0, limit 10 and keyword "a b" give <search
			// prefix>keyWord=a+b&start=0&limit=10&osVersion=<sVersion>, since URLEncoder writes a
			// space as +.
			case sTYPE_SEARCH:
				/** 搜索 */
				buffer.append(sAPP_SEARCH_INFO_FIELD);
				String encode = null;
				try {
					// Every Java platform is required to support UTF-8, so this encoding call does
					// not throw in practice.
					encode = URLEncoder.encode(sortBy, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				buffer.append("keyWord" + "=" + encode);
				buffer.append("&");
				buffer.append(sAPP_COMMLIST_START + "=" + start);
				buffer.append("&");
				buffer.append(sAPP_COMMLIST_LIMIT + "=" + limit);
				buffer.append("&");
				buffer.append(sAndroidOSVersion + "=" + AppStoreApplication.sVersion);
				return buffer.toString();
			case sTYPE_BOTTOM_RECOMMEND_INFO:
				buffer.append(sAPP_BOTTOM_RECOMMEND_INFO_FIELD);
				targetId = "typeId";
				what = "orderBy";
				break;
			default:
				throw new IllegalArgumentException("type not existed !");
			}
			// Shared tail for the non-search types. For example, sTYPE_FORM with start 0, limit
			// 20, id "7" and sortBy "1" adds
			// start=0&limit=20&typeId=7&orderBy=1&osVersion=<sVersion>.
			buffer.append(sAPP_COMMLIST_START + "=" + start);
			buffer.append("&");
			buffer.append(sAPP_COMMLIST_LIMIT + "=" + limit);
			buffer.append("&");
			// id and sortBy are appended as given, without URL encoding, so they must already be
			// safe in a query string.
			buffer.append(targetId + "=" + id);
			buffer.append("&");
			buffer.append(what + "=" + sortBy);
			buffer.append("&");
			buffer.append(sAndroidOSVersion + "=" + AppStoreApplication.sVersion);
			return buffer.toString();
		}

		/**
		 * Maps a list type to the prefix filled by setAllUrl. For a valid type it returns null if
		 * setAllUrl has not run yet, and getFormListUrlBy would then fail on replace with a
		 * NullPointerException.
		 */
		public static String getListUrlFieldBy(int type) {

			String field = null;

			switch (type) {
			case sTYPE_RECOMMEND:
				/** 推荐类 */
				field = sAPP_RECOMMEND_FIELD;

				break;
			case sTYPE_SUBJECT:
				/** 主题列表 */
				field = sAPP_SUBJECT_LIST_FIELD;
				break;
			case sTYPE_RANDLIST:
				/** 排行榜 */
				field = sAPP_RANKLIST_LIST_FIELD;
				break;
			case sTYPE_FORM:
				/** 种类(列表) */
				field = sAPP_FORM_LIST_FIELD;
				break;
			case sTYPE_BOTTOM_RECOMMEND:
				field = sAPP_BOTTOM_RECOMMEND_FIELD;
				break;

			default:
				throw new IllegalArgumentException("type not existed !");
			}
			return field;
		}

	}

	// ------------------------应用商店服务端接口-- end----------------------

	/**
	 * 配置标签
	 */
	public static final String CONFIG = "Configure";

	// ----------------------------------------------------
	// Configure.xml文件解析标签

	/**
	 * Configure文件名
	 */
	public static final String CON_FILE_NAME = "configure.xml";

	/**
	 * 默认更新网站,用于初始化
	 */
	public static final String KEY_APP_CLIENT_UPDATE_URL = "appClientUpdateUrl";

	// ----------------------------------------------------
	// 更多应用Activity
	public static final String INTENT_APPNAME_KEY = "appName";
	public static final String INTENT_MSGID_KEY = "msgId";

	// ----------------------------------------------------
	// 应用商店更新历史记录sharedPreferences关键字
	public static final String APP_UPDATE_FLUSH = "needUpdateNumber";

	/**
	 * 下载连接超时时间
	 */
	public static final int DOWNLOAD_CONNECTION_TIMEOUT = 10000;

	/**
	 * 当前线程读取数据最大超时时间
	 */
	public static final int DOWNLOAD_SOCKET_TIMEOUT = 30000;

	// //////////////////////////////////////// 应用商店服务端其他域
	// ----------------------------------------------------------------------
	public static final String sIMPLAPP_PACKAGENAME = "packageName";
	public static final String sIMPLAPP_VERSIONCODE = "versionCode";
	public static final String sIMPLAPP_SIGNCERTID = "certificateId";
	public static final String sIMPLAPP_DOWNLOADURL = "downloadUrl";
	public static final String sIMPLAPP_EXECUTEACTION = "executeAction";

	/**
	 * 证书列表及吊销列表字段
	 */
	public static final String sCERTIFICATE = "certificates";
	public static final String sREVOKE = "revokes";

	// ------------------------- Activity之间传递信息 ------------------------

	public static final int APP_INSTALLED = 2;

	/**
	 * 应用下载完成
	 */
	public static final int APP_DOWNLOAD_COMPLETED = 4;

	public static final String DEFAULT_APP_VERSION = "V100R001B013";
	public static final String DEFAULT_APP_RELEASE_DATE = "";

	/**
	 * 安装状态
	 */
	public static final String NONE_INSTALLED_STATUS = "1";
	public static final String INSTALLED_STATUS = "2";
	/**
	 * 等待安装
	 */
	public static final String WAIT_INSTALL_STATUS = "4";

	/**
	 * 正在安装
	 */
	public static final String INSTALLING_STATUS = "3";

	public static final int APP_UPDATE = 16;

	public static final int APP_INSTALLRECEIVER = 256;

	public static final int APP_UNINSTALLRECEIVER = 256;

	public static final int APP_IGNORE_UPDATE = 32;

	public static final int APP_SEARCH = 64;

	public static final int APP_IGNORE_ABOUT = 128;

	public static final int APP__UPDATE_NUMBER = 512;

	public static final int APP_UPDATE_LISTVIEWUI = 0xFFAF;

	public static final int APP_UPDATE_UI = 0xFFAD;

	/**
	 * 更新状态
	 */
	public static final String NONE_UPDATE_STATUS = "1";
	public static final String ABLE_UPDATE_STATUS = "2";
	public static final String IGNORE_UPDATE_STATUS = "3";

	/**
	 * 正在更新
	 */
	public static final String UPDATE_ING_STATUS = "4";

	/**
	 * 等待下载
	 */
	public static final String DOWNLOAD_WAITING_STATUS = "4";
	/**
	 * 安装失败
	 */
	public static final String INSTALL_FAIL_STATUS = "5";

	/**
	 * 更新失败
	 */
	public static final String UPDATE_FAIL_STATUS = "5";

	/**
	 * 正在下载
	 */
	public static final String DOWNLOAD_ING_STATUS = "1";
	/**
	 * 下载暂停
	 */
	public static final String DOWNLOAD_PAUSE_STATUS = "3";
	/**
	 * 下载成功
	 */
	public static final String DOWNLOAD_DONE_STATUS = "2";

	/**
	 * 下载失败
	 */
	public static final String DOWNLOAD_FAIL_STATUS = "6";

	/**
	 * 无下载
	 */
	public static final String DOWNLOAD_NONE_STATUS = "5";

	public static final String APP_CENTER = "APP_CENTER";

	public static final String MY_APP = "MY_APP";

	// - SharedPreferences键值 -
	public static final String APP_NAME = "AppName";
	public static final String APP_PACK_NAME = "AppPackName";
	public static final String APP_VERSION = "version";
	public static final String APP_RELEASE_DATE = "release";
	// - SharedPreferences键值结束 -

	/**
	 * 下载失败类型：普通失败
	 */
	public static final int DOWN_FAIL_TYPE_COMMON = 0xE;

	/**
	 * 下载失败类型：由于SD存储不足导致下载失败
	 */
	public static final int DOWN_FAIL_TYPE_NOT_SPACE = 0x11;

	/**
	 * 配置文件中正在下载任务占用个数
	 */
	public static final int ABLE_ACTIVE_DOWNTASK_NUM = 2;

	/**
	 * action:下载应用任务
	 */
	public static final String DOWNLOAD_ATCTION = "com.lorretec.appstore.download.action";

	/**
	 * action:忽略应用更新
	 */
	public static final String IGNORE_UPDATE_ATCTION = "com.galtedex.appstore.ignore.update.action";

	/**
	 * apk名称
	 */
	public static final String APK_NAME = "apkname";

	/**
	 * action:接收远程安装封装的数据
	 */
	public static final String REMOTE_INSTALL_ATCTION = "com.remote.install.action";

	/**
	 * local_protocal = "file://";
	 */
	public static final String LOCAL_PROTOCAL = "file://";

	/**
	 * action:应用程序安装广播--更新应用商店更新提示状态
	 */
	public static final String INSTALL_ATCTION = "com.lorretec.appstore.install.action";

	/**
	 * action:应用程序卸载广播--更新应用商店卸载提示状态
	 */
	public static final String UNINSTALL_ATCTION = "com.lorretec.appstore.uninstall.action";

	/**
	 * 下载应用进度更新覆盖页面，用于发送进度
	 */
	public static final String DOWNLOAD_PROGRESS_ATCTION = "com.galtedex.appstore.downloadprogress.action";

	/**
	 * 当前下载进度
	 */
	public static final String CURRENT_PROGRESS = "CurrentSize";
	/**
	 * 文件总大小
	 */
	public static final String TOTAL_SIZE = "TotalSize";
	/**
	 * 带宽每秒下载速度
	 */
	public static final String UNIT_SIZE = "UnitSize";
	/**
	 * 网速
	 */
	public static final String NET_SPEED = "netspeed";
	/**
	 * 进度条标题
	 */
	public static final String PROGRESS_TITLE = "Title";

	/**
	 * 应用商店客户端apk安装包存放目录名
	 */
	public static final String DOWNLOADING_DIR = "downloading";

	public static final String DOWNLOADED_DIR = "downloaded";
	/**
	 * 应用商店已安装目录
	 */
	public static final String INSTALLED_DIR = "installed";

	/**
	 * 应用商店更新，更新应用商店相关信息，如状态等
	 */
	public static final String UPDATE_ATCTION = "com.lorretec.appstore.update.action";

	/**
	 * 内部存储需保留的剩余空间(100M)
	 */
	public static final long REMAIN_INTERNAL_SPACE = 1024 * 1024 * 100;

	/**
	 * 平台类型
	 */
	public static final int PLATFORM_AMLOGIC = 3;
	public static final int PLATFORM_MSTAR = 4;
	/**
	 * SD卡空间剩余空间
	 */
	public static final long REMIAND_SDCARD_SPACE = 1024 * 1024 * 5;

	public static final String APK = ".apk";

	/**
	 * 应用商店安装包存放的路径名称，如：/data/data/$(package)/files/apk
	 */
	public static final String APP_DIR_NAME = "files";

	/**
	 * 下载临时文件后缀
	 */
	public static final String DOWNLOAD_TEMP_SUFFIX = ".temp";

	/**
	 * 客户端下载临时文件后缀
	 */
	public static final String CLIENT_DOWNLOAD_TEMP_SUFFIX = ".clienttemp";

	/**
	 * 信息文件后缀
	 */
	public static final String INFO_FILE_SUFFIX = ".xml";

	/**
	 * 从应用商店
	 */
	public static final String MYACTION = "myAction";
	public static final String MYACTION_INSTALL = "install";
	public static final String MYACTION_DOWNLOAD = "download";
	public static final String MYACTION_UPDATE = "update";
	public static final String MYACTION_UNINSTALL = "uninstall";

	/**
	 * Android 2.3 对应的API级别
	 */
	public static final int API_LEVEL_9_BY_ANDROID_V_2_3 = 9;
	/**
	 * 系统属性的当前系统的os版本号
	 */
	public static final int SYS_VERSION = Integer.parseInt(Build.VERSION.SDK);

	public static final String SCREENSHOT = "screenshot";
	public static final String LOGO = "logo";
	public static final String POSTER = "poster";

	// 下载任务状态
	public static final int DOWNLOAD_WAITING = 0;
	/**
	 * Int task states, kept apart from the string *_STATUS codes above. The two sets do not line
	 * up one to one: waiting is 0 here but "4" as DOWNLOAD_WAITING_STATUS, so a value from one set
	 * must not be compared with the other.
	 */
	public static final int DOWNLOADING = 0x1;
	public static final int DOWNLOAD_SUCCESS = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int INSTALL_WAITING = 5;

	// 商店客户端安装日期的键
	public static final String sAppStoreClientInstallDate = "appStoreClientInstallDate";

	// 显示版本号
	public static final String sAppStoreClientVersion = "appStoreClientVersion";

	public static final String sDeviceMac = "deviceMac";

	public static final String sDeviceSerialNo = "deviceSerialNo";

	public static final String sDeviceIp = "deviceIp";

	public static final String sDeviceType = "deviceType";

	/**
	 * Key of the osVersion parameter that the list, form, panel and detail builders in URLUtil
	 * append last. setAllUrl spells the same key literally in three of its prefixes.
	 */
	public static final String sAndroidOSVersion = "osVersion";

	// 当前分配的用户ID
	public static final String USER_CODE = "userCode";
	/**
	 * 可以支持的最大同时安装任务个数
	 */
	public static final int ABLE_ACTIVE_INSTALLTASK_NUM = 2;

	public static final int DOWNLOAD_STOP = 0x13;

	public static final String NEED_REFLECTION = "reflection";

	public static final String NOT_NEED_REFLECTION = "no_need_reflection";

	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	public static final int UPDATE_INSTALLAPPSTATUS_TASK_PERIOD_TIME = 1000 * 60 * 60;// 周期60分钟
	/**
	 * Drawn once, at class initialization: 180,000 ms times Math.random(), truncated to int. The
	 * result falls in 0 to 179,999 ms and stays fixed for the life of the process.
	 */
	public static final int UPDATE_INSTALLAPPSTATUS_TASK_DELAY_TIME = (int) (1000
			* 60 * 3 * Math.random());// 随机0-3分钟后开始执行任务
	public static final int UPDATEAPPSTATUS_TASK_DELAY_TIME = 1;
	public static final String CERT_SUCCESS = "0";
	public static final String CERT_ROOT_NOT_EXIST = "1";// 信任根证书文件不存在
	public static final String CERT_FAILED = "2";

	public static final String IS_CHECK_SIGNCERT = "isCheckSignCert";// 配置文件中是否进行证书校验的key值

	/**
	 * Mutable and process-wide. It starts false and changes only when some code assigns it.
	 */
	public static boolean isCheckSignCertificate = false;

	/**
	 * Same one-hour period as above. The delay declared after it is drawn the same way, once per
	 * process, in the range 0 to 299,999 ms.
	 */
	public static final int UPGRADEAPPSTORE_TASK_PERIOD_TIME = 1000 * 60 * 60;// 60
																				// minutes
																				// period
	public static final int UPGRADEAPPSTORE_TASK_DELAY_TIME = (int) (1000 * 60 * 5 * Math
			.random());// 0-5分钟开始任务

	/**
	 * 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int (maximum
	 * 2,147,483,647). The delay after it ranges from 0 to 599,999 ms.
	 */
	public static final int IMPLICITAPPMANAGER_TASK_PERIOD_TIME = 1000 * 60 * 60 * 24;// 1
																						// days
																						// period检测并更新隐式应用
	public static final int IMPLICITAPPMANAGER_TASK_DELAY_TIME = (int) (1000 * 60 * 10 * Math
			.random());// 0-10分钟开始任务

	public static final String SIGN_CER_CERT_FILE_SUFFIX = ".cer";

	public static final String SIGN_PEM_CERT_FILE_SUFFIX = ".pem";

	public static final String REVOKE_CERT_FILE_SUFFIX = "crl";

	/**
	 * System property that setAllUrl reads to fill the cityCode parameter of every prefix.
	 */
	public static final String SYSTEM_CITY_CODE = "persist.sys.area.id";

	public static final String ATTACHEMENT_TYPE_APK = "1";
	public static final String ATTACHEMENT_TYPE_LOGO = "2";
	public static final String ATTACHEMENT_TYPE_POSTER = "3";
	public static final String ATTACHEMENT_TYPE_SCREENSHOT = "4";

	public static final String UPGRADE_URL_KEY = "upgradeFileURIKey";

	public static final String NETWORK_EXCEPTION_ACTION = "com.galtedex.appstore.network.action";
	public static final String NETWORK_CUT_ACTION = "com.galtedex.appstore.network.cut.action";
	public static final String ACTION_SUBMIT_DOWNLOADED_INFO = "com.galtedex.event.notify";

	public static final String ACTION_MYGAME = "com.lorretec.appstore.action.MyGame";
	public static final String ACTION_GAMECENTER = "com.lorretec.appstore.action.GameCenter";
	public static final String ACTION_MYAPP = "com.lorretec.appstore.action.MyApp";
	public static final String ACTION_APPCENTER = "com.galtedex.sdp.sce.tvappstore.action.AppCenter";

	public static final String EVENT_TIME = "eventtime";
	public static final String EVENT_CODE = "eventcode";
	public static final String EVENT_NAME = "eventname";
	public static final String EVENT_LAST = "eventlast";
	/**
	 * Not final, so it behaves as shared mutable state like KEY_URL.
	 */
	public static String SP_URL_FOR_ADDMYAPP = "spUrlForAddMyApp";

	// APPSTORE7推荐区（详情）
	public static final String APPDETAIL_SCAN = "appdetail_scan";
	// APPSTORE7分类区（列表）
	public static final String APPTYPE_SCAN = "apptype_scan";
	// APPSTORE7专题区（列表）
	public static final String APPSUBJECT_SCAN = "appsubject_scan";

	public static final String APPSCORE_ACTION = "com.lorretec.appstore.appscore.action";

	/**
	 * Plain holder of public fields: two maps from int to String plus position values. Callers
	 * fill and read the fields directly.
	 */
	public static class APP_MAP {
		public HashMap<Integer, String> stringMaps;
		public HashMap<Integer, String> idMaps;
		public int index;
		public int CurrentAppindex;

		public String path;// /data/app/com.xx-1.apk

		/**
		 * Only the two maps and index are set here. CurrentAppindex starts at 0 and path at null
		 * until a caller assigns them.
		 */
		public APP_MAP(int i) {
			stringMaps = new HashMap<Integer, String>();
			idMaps = new HashMap<Integer, String>();
			index = i;
		}
	}

	/**
	 * 字符串转化成HASH码.(MD5).
	 */
	public static String hashKeyForDisk(String key) {
		// null gives "". Any other key gives the MD5 digest as 32 lowercase hex characters, two
		// per digest byte. getBytes uses the platform default charset, so a non-ASCII key can hash
		// differently under different defaults. If MD5 is unavailable, the decimal String.hashCode
		// of the key is returned instead.
		String cacheKey;
		if (key == null) {
			cacheKey = "";
		} else {
			try {
				final MessageDigest mDigest = MessageDigest
						.getInstance("MD5");
				mDigest.update(key.getBytes());
				cacheKey = bytesToHexString(mDigest.digest());
			} catch (NoSuchAlgorithmException e) {
				cacheKey = String.valueOf(key.hashCode());
			}
		}
		return cacheKey;
	}

	/**
	 * byte转化成hex 字符串.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte to 0 to 255 before formatting. Byte -1
			// becomes 255, written "ff"; without the mask, toHexString would sign-extend it to
			// "ffffffff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single-digit values so each byte always takes two characters: byte 10 gives
			// "a", which is written as "0a".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	public static final String sGET_INTERNET_IP_URL = "http://iframe.ip138.com/ic.asp";

	// 消息类型
	public static final int sMSG_UNINSTALL_SUCCESS = 240;
	public static final int sMSG_UNINSTALL_FAIL = 241;
	public static final int sMSG_INSTALL_SUCCESS = 242;
	public static final int sMSG_INSTALLING = 243;
	public static final int sMSG_INSTALL_FAIL = 244;
	public static final int sMSG_INSTALL_FILE_NOT_EXIST = 245;
	public static final int sMSG_DOWNLOAD_SUCCESS = 246;
	public static final int sMSG_DOWNLOADING = 247;
	public static final int sMSG_DOWNLOAD_FAIL = 248;
	public static final int sMSG_DOWNLOAD_STOP = 249;
	public static final int sMSG_DOWNLOAD_NEXT = 250;
	public static final int sMSG_STORAGE_NOT_ENOUGH = 251;
	public static final int sMSG_NETWORK_EXCEPTION = 252;
	public static final int sMSG_CERT_INVALID = 253;
	public static final int sMSG_DOWNLOAD_CANCLE = 254;
	public static final int sMSG_UNINSTALL_START = 255;

	public static final String SWRONG_NUMBER = "Wrong number";
	public static final String SALREATY_EXISTS = "Already exists";

}
