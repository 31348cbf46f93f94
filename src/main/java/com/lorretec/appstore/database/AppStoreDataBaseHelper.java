/*
 * Owns the app store's SQLite database. One shared helper creates four tables on first open and
 * migrates older schema versions in place, and static helpers copy cursor rows into entity objects
 * by reflection. Callers get the helper through getInstance, which builds it once with a fixed
 * file name and version; Android then calls onCreate for a new file, or onUpgrade when the stored
 * version is lower. cursor2Entity walks parallel arrays of column names, field names and type
 * codes, reads each value with the matching Cursor getter and hands it to setObjVal, which finds
 * the field by exact name and writes it. convertAppInfoEntity maps an AppInfo bean onto the
 * AppInfoEntity used for storage.
 */
package com.lorretec.appstore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.ILog;

import java.lang.reflect.Field;

public class AppStoreDataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "AppStoreDataBaseHelper";

	private Context mContext ;
	
	/**
	 * Created lazily by getInstance and never reset, so every caller in the process shares this
	 * one helper.
	 */
	private static AppStoreDataBaseHelper mInstance = null;

	/**
	 * File name used both by SQLiteOpenHelper and by dropDataBase; changing it makes the app open
	 * a different, empty database file.
	 */
	private static String databaseName = "Galtedex_AppStoreDB";

	/**
	 * Stored schema version. Raising it makes Android call onUpgrade with the old number on the
	 * next open, and the constructor always passes this value.
	 */
	private static int dataBaseVersion = 4;

	public static final String APP_GAME_PALY_RECORD_ID = "_id";

	public static final String APP_GAME_PALY_RECORD_PLAY_DATE = "playDate";

	public static final String APP_GAME_PALY_RECORD_GAME_NAME = "appName";

	public static final String APP_GAME_PALY_RECORD_GAME_LOGO = "appLogo";

	public static final String APP_GAME_PALY_RECORD_GAME_PACKAGE_NAME = "packageName";
	
	/**
	 * Name of the table built by C_NEAREST_PALY_RECORD_SQL; onUpgrade alters and empties the table
	 * under this name.
	 */
	public static final String APP_GAME_PALY_RECORD_NAME = "T_GAME_PALY_RECORD_INFO";
	
//数据库字段常量
	public final static String APPINFO_COLUMN_ID = "c_id";
	/**应用id*/
	public final static String APPINFO_COLUMN_APP_ID = "c_app_id";
	/**应用包名*/
	public final static String APPINFO_COLUMN_PACKAGE_NAME = "c_package_name";
	/**应用类型*/
	public final static String APPINFO_COLUMN_TYPE_NAME = "c_type_name";
	/** 父级应用分类名称*/
	public final static String APPINFO_PARENT_TYPE = "c_ptype_name";
	/**应用名*/
	public final static String APPINFO_COLUMN_APP_NAME = "c_app_name";
	
	/**应用更新版本名称*/
	public final static String APPINFO_COLUMN_UPDATEVERSION = "c_update_version";
	/**旧版真实版本名称*/
	public final static String APPINFO_COLUMN_VERSION = "c_version";
	/**旧版真实版本号*/
	public final static String APPINFO_COLUMN_VERSION_CODE = "c_version_code";
	
	/**是否需要更新应用*/
	public final static String APPINFO_COLUMN_UPDATE_STATUS = "c_update_status";
	/**应用大小*/
	public final static String APPINFO_COLUMN_SIZE = "c_size";
	/**应用价格*/
	public final static String APPINFO_COLUMN_PRICE = "c_price";
	/**应用语种*/
	public final static String APPINFO_COLUMN_LANGUAGE = "c_language";
	/**最小系统*/
	public final static String APPINFO_COLUMN_MIN_SYSTEM = "c_min_system";
	
	/**应用开发者*/
	public final static String APPINFO_COLUMN_DEVELOPER = "c_developer";
	/**应用评论数*/
	public final static String APPINFO_COLUMN_COMMENT_SIZE = "c_comment_size";
	/**应用下载次数*/
	public final static String APPINFO_COLUMN_DOWNLOAD_TIMES = "c_download_times";
	/**应用平均评分*/
	public final static String APPINFO_COLUMN_AVERAGE_SCORE = "c_average_score";
	
	/**应用描述信息*/
	public final static String APPINFO_COLUMN_DESCRIPTION = "c_description";
	/**应用发布时间*/
	public final static String APPINFO_COLUMN_PUBLISH_TIME = "c_publish_time";
	
	/**应用是否已安装*/
	public final static String APPINFO_COLUMN_INSTALL_STATUS = "c_install_status";
	/**应用下载状态*/
	public final static String APPINFO_COLUMN_DOWNLOAD_STATUS = "c_download_status";
	/**应用LOGO*/
	public final static String APPINFO_APP_LOGOS = "c_applogos";
	/**应用入库时间*/
	public final static String APPINFO_APP_INSERTTIME = "c_app_inserttime";
	/**应用认证信息*/
	public final static String APPINFO_APP_CERTIFICATEID = "c_app_certificateId";
	
	/**当前下载任务顺序*/
	public final static String APPINFO_COLUMN_DOWNLOAD_TASK_ORDER = "c_download_order";
	
	/**应用对应的签名证书错误标记*/
	public final static String APPINFO_COLUMN_SIGNCERTID = "c_signcert_id";

	
	
	/**
	 * T_APPINFO_DATA uses the APPINFO_* columns above. Unlike T_APP_INFO, its package name is not
	 * UNIQUE, so one package can appear in several rows. It also has logo, insert time and
	 * certificate columns that T_APP_INFO lacks.
	 */
	public static final String APPINFO_TABLE_NAME = "T_APPINFO_DATA";
	
	/** 应用收藏应用类型*/
	public static final String APP_COLLECTION_APPLICATION = "APP_TYPE";
	/** 应用收藏游戏类型*/
	public static final String APP_COLLECTION_GAME = "GAME_TYPE";

	public static final String UPDATASQL_ACTION = "com.lorretec.appstore.updataSQL.action";


	/**
	 * packageName is UNIQUE, so a plain insert for a package that is already present fails with a
	 * constraint error. Files older than version 4 get appName and appLogo from onUpgrade.
	 */
	private static final String C_NEAREST_PALY_RECORD_SQL = "CREATE TABLE IF NOT EXISTS T_GAME_PALY_RECORD_INFO"
			+ "( _id INTEGER primary key autoincrement,"
			+ "packageName TEXT UNIQUE,"
			+ "playDate DATETIME,"
			+ "appName TEXT,"
			+ "appLogo TEXT" + ")";
	
	private static final String C_APPINFO_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS " + "T_APPINFO_DATA"
			+ "(" 
			+ APPINFO_COLUMN_ID + " INTEGER primary key autoincrement,"				// Application table primary key
			+ APPINFO_COLUMN_APP_ID + " TEXT," 										// Application ID
			+ APPINFO_COLUMN_PACKAGE_NAME + " TEXT,"								//应用包名
			+ APPINFO_COLUMN_TYPE_NAME + " TEXT,"									//应用类型
			+ APPINFO_COLUMN_APP_NAME + " TEXT,"								    // Application name
			+ APPINFO_COLUMN_UPDATEVERSION + " TEXT,"								// Application version name—update
			+ APPINFO_COLUMN_VERSION + " TEXT,"										//真实旧版版本名称
			+ APPINFO_COLUMN_VERSION_CODE + " TEXT,"								//真实旧版版本号
			+ APPINFO_COLUMN_SIZE + " TEXT,"									    // Application size
			+ APPINFO_COLUMN_PRICE + " TEXT,"								//应用价格
			+ APPINFO_COLUMN_LANGUAGE + " TEXT,"									// Support language
			+ APPINFO_COLUMN_MIN_SYSTEM + " TEXT,"								// Lowest support system version
			+ APPINFO_COLUMN_DEVELOPER + " TEXT,"									//应用开发者
			+ APPINFO_COLUMN_COMMENT_SIZE + " TEXT,"								//应用评论数
			+ APPINFO_COLUMN_DOWNLOAD_TIMES + " TEXT,"								//应用下载次数
			+ APPINFO_COLUMN_AVERAGE_SCORE + " TEXT,"									//应用平均评分
			+ APPINFO_COLUMN_DESCRIPTION + " TEXT,"									//应用描述
			+ APPINFO_COLUMN_PUBLISH_TIME + " TEXT,"								//应用发布时间
			+ APPINFO_COLUMN_INSTALL_STATUS + " TEXT,"								//应用是否已安装
			+ APPINFO_COLUMN_UPDATE_STATUS + " TEXT,"								//应用是否需要更新
			+ APPINFO_COLUMN_DOWNLOAD_STATUS + " TEXT,"								// Application download status
			+ APPINFO_APP_LOGOS + " TEXT,"								// Application logo
			+ APPINFO_APP_INSERTTIME + " TEXT,"								// Application insert time
			+ APPINFO_APP_CERTIFICATEID + " TEXT,"								// Application certificate ID
			+ APPINFO_COLUMN_DOWNLOAD_TASK_ORDER + " TEXT,"							// Application download task order
			+ APPINFO_COLUMN_SIGNCERTID + " TEXT,"									//应用认证证书ID
			+ APPINFO_PARENT_TYPE +" TEXT"									//应用分类大类名称
			+")";
	
	/**
	 * The APP_INFO_* constants reuse the same column strings as APPINFO_*, plus c_op_mode, so a
	 * query built with either set finds the same column names.
	 */
	public static final String APP_INFO_TABLE_NAME = "T_APP_INFO";
	
	public final static String APP_INFO_COLUMN_ID = "c_id";
	/**应用id*/
	public final static String APP_INFO_COLUMN_APP_ID = "c_app_id";
	/**应用包名*/
	public final static String APP_INFO_COLUMN_PACKAGE_NAME = "c_package_name";
	/**应用类型*/
	public final static String APP_INFO_COLUMN_TYPE_NAME = "c_type_name";
	/** 父级应用分类名称*/
	public final static String APP_INFO_PARENT_TYPE = "c_ptype_name";
	/**应用名*/
	public final static String APP_INFO_COLUMN_APP_NAME = "c_app_name";
	
	/**应用更新版本名称*/
	public final static String APP_INFO_COLUMN_UPDATEVERSION = "c_update_version";
	/**旧版真实版本名称*/
	public final static String APP_INFO_COLUMN_VERSION = "c_version";
	/**旧版真实版本号*/
	public final static String APP_INFO_COLUMN_VERSION_CODE = "c_version_code";
	
	/**是否需要更新应用*/
	public final static String APP_INFO_COLUMN_UPDATE_STATUS = "c_update_status";
	/**应用大小*/
	public final static String APP_INFO_COLUMN_SIZE = "c_size";
	/**应用价格*/
	public final static String APP_INFO_COLUMN_PRICE = "c_price";
	/**应用语种*/
	public final static String APP_INFO_COLUMN_LANGUAGE = "c_language";
	/**最小系统*/
	public final static String APP_INFO_COLUMN_MIN_SYSTEM = "c_min_system";
	
	/**应用开发者*/
	public final static String APP_INFO_COLUMN_DEVELOPER = "c_developer";
	/**应用评论数*/
	public final static String APP_INFO_COLUMN_COMMENT_SIZE = "c_comment_size";
	/**应用下载次数*/
	public final static String APP_INFO_COLUMN_DOWNLOAD_TIMES = "c_download_times";
	/**应用平均评分*/
	public final static String APP_INFO_COLUMN_AVERAGE_SCORE = "c_average_score";
	
	/**应用描述信息*/
	public final static String APP_INFO_COLUMN_DESCRIPTION = "c_description";
	/**应用发布时间*/
	public final static String APP_INFO_COLUMN_PUBLISH_TIME = "c_publish_time";
	
	/**应用是否已安装*/
	public final static String APP_INFO_COLUMN_INSTALL_STATUS = "c_install_status";
	/**应用下载状态*/
	public final static String APP_INFO_COLUMN_DOWNLOAD_STATUS = "c_download_status";
	/**当前下载任务顺序*/
	public final static String APP_INFO_COLUMN_DOWNLOAD_TASK_ORDER = "c_download_order";
	/**应用对应的签名证书错误标记*/
	public final static String APP_INFO_COLUMN_SIGNCERTID = "c_signcert_id";

	/** 当前应用操作模式*/
	public static final String APP_INFO_OP_MODE = "c_op_mode";
	
	/**
	 * Holds the full current schema, with c_ptype_name and c_op_mode, because onCreate builds a
	 * fresh file at the latest version without passing through onUpgrade. The UNIQUE package name
	 * means a second plain insert for the same package hits a constraint conflict.
	 */
	private static final String C_APP_INFO_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS " + "T_APP_INFO"
			+ "(" 
			+ APP_INFO_COLUMN_ID + " INTEGER primary key autoincrement,"				// Application table primary key
			+ APP_INFO_COLUMN_APP_ID + " TEXT," 										// Application ID
			+ APP_INFO_COLUMN_PACKAGE_NAME + " TEXT UNIQUE,"								//应用包名
			+ APP_INFO_COLUMN_TYPE_NAME + " TEXT,"									//应用类型
			+ APP_INFO_COLUMN_APP_NAME + " TEXT,"								    // Application name
			+ APP_INFO_COLUMN_UPDATEVERSION + " TEXT,"								// Application version name—update
			+ APP_INFO_COLUMN_VERSION + " TEXT,"										//真实旧版版本名称
			+ APP_INFO_COLUMN_VERSION_CODE + " TEXT,"								//真实旧版版本号
			+ APP_INFO_COLUMN_SIZE + " TEXT,"									    // Application size
			+ APP_INFO_COLUMN_PRICE + " TEXT,"								//应用价格
			+ APP_INFO_COLUMN_LANGUAGE + " TEXT,"									// Support language
			+ APP_INFO_COLUMN_MIN_SYSTEM + " TEXT,"								// Lowest support system version
			+ APP_INFO_COLUMN_DEVELOPER + " TEXT,"									//应用开发者
			+ APP_INFO_COLUMN_COMMENT_SIZE + " TEXT,"								//应用评论数
			+ APP_INFO_COLUMN_DOWNLOAD_TIMES + " TEXT,"								//应用下载次数
			+ APP_INFO_COLUMN_AVERAGE_SCORE + " TEXT,"									//应用平均评分
			+ APP_INFO_COLUMN_DESCRIPTION + " TEXT,"									//应用描述
			+ APP_INFO_COLUMN_PUBLISH_TIME + " TEXT,"								//应用发布时间
			+ APP_INFO_COLUMN_INSTALL_STATUS + " TEXT,"								//应用是否已安装
			+ APP_INFO_COLUMN_UPDATE_STATUS + " TEXT,"								//应用是否需要更新
			+ APP_INFO_COLUMN_DOWNLOAD_STATUS + " TEXT,"								// Application download status
			+ APP_INFO_COLUMN_DOWNLOAD_TASK_ORDER + " TEXT,"							// Application download task order
			+ APP_INFO_COLUMN_SIGNCERTID + " TEXT,"									//应用认证证书ID
			+ APP_INFO_PARENT_TYPE +" TEXT,"									//应用分类大类名称
			+ APP_INFO_OP_MODE +" INTEGER"									//应用操作模式

			+")";
	
	/**
	 * Attachment rows point to an app only through the c_app_id text value. No foreign key is
	 * declared, so removing an app's row leaves its attachments in place.
	 */
	public static final String ATTACHMENT_INFO_TABLE_NAME = "T_ATTACHMENT_INFO";
	public final static String ATTACHMENT_INFO_COL_ID ="c_id";
	public final static String ATTACHMENT_INFO_COL_APPID ="c_app_id";
	public final static String ATTACHMENT_INFO_COL_ATTACHMENT_TYPE ="c_attachment_type";
	public final static String ATTACHMENT_INFO_COL_ATTACHMENT_LOCAL_PATH ="c_attachment_local_path";
	public final static String ATTACHMENT_INFO_COL_ATTACHMENT_REMOTE_PATH ="c_attachment_remote_path";
	
	private static final String C_ATTACHMENT_INFO_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS " + "T_ATTACHMENT_INFO"
			+ "(" 
			+ ATTACHMENT_INFO_COL_ID + " INTEGER primary key autoincrement,"				
			+ ATTACHMENT_INFO_COL_APPID + " TEXT," 										// Application ID				
			+ ATTACHMENT_INFO_COL_ATTACHMENT_TYPE + " TEXT,"
			+ ATTACHMENT_INFO_COL_ATTACHMENT_LOCAL_PATH + " TEXT,"
			+ ATTACHMENT_INFO_COL_ATTACHMENT_REMOTE_PATH + " TEXT"	
			+")";

	private static final String D_APPINFO_TABLE_SQL = "DROP TABLE IF EXISTS T_APP_INFO";

	private static final String D_APP_INFO_TABLE_SQL = "DROP TABLE IF EXISTS T_APPINFO_DATA";

	private static final String D_ATTACHMENTINFO_TABLE_SQL = "DROP TABLE IF EXISTS T_ATTACHMENT_INFO";

	/**
	 * Synchronized so that concurrent first calls build only one helper. Only the first call's
	 * context is used; later context arguments are ignored.
	 */
	public static synchronized AppStoreDataBaseHelper getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new AppStoreDataBaseHelper(context, databaseName, null,
					dataBaseVersion);

		}

		return mInstance;
	}

	public AppStoreDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		// The database is always opened with the default cursor factory at dataBaseVersion,
		// whatever cursorFactory and version are passed in.
		super(context, name, null, dataBaseVersion);
		ILog.d(TAG, "======================= databaseName:" + databaseName);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a file with no stored version. All four statements use IF NOT EXISTS, so a
		// table that is already there is left as it is.
		db.execSQL(C_NEAREST_PALY_RECORD_SQL);
		db.execSQL(C_APP_INFO_TABLE_SQL);
		db.execSQL(C_ATTACHMENT_INFO_TABLE_SQL);
		db.execSQL(C_APPINFO_TABLE_SQL);
		
		Log.e(TAG, "============546456456456=========== databaseName:" + databaseName);

	}

	/**
	 * The branches for old versions 1 and 2 apply to any newer version, and the newVersion == 4
	 * branch matches any old version. Android runs this inside one transaction, so a failing statement rolls back
	 * the whole upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		ILog.d(TAG, "newVersion:"+newVersion+" oldVersion:"+oldVersion);
		// A version-2 file gets only c_op_mode here; this branch does not add c_ptype_name.
		if(oldVersion==2&&newVersion>=3)
		{
			String addOptSql = "ALTER TABLE T_APP_INFO ADD COLUMN "+APP_INFO_OP_MODE+" INTEGER";
			ILog.d(TAG, "addOptSql:"+addOptSql);
			db.execSQL(addOptSql);
		}
		
		// A version-1 file needs both columns. c_ptype_name is added first so that the backfill
		// below has a column to write into, and c_op_mode is added last.
		if(oldVersion==1&&newVersion>=3)
		{
			String addColumn = "ALTER TABLE T_APP_INFO ADD COLUMN "+APP_INFO_PARENT_TYPE+" TEXT";
			ILog.d(TAG, "addColumn:"+addColumn);
			
			db.execSQL(addColumn);
			// Backfill: each row whose c_type_name equals one of these labels gets c_ptype_name
			// 'app', one UPDATE per label. Rows whose type matches neither list keep NULL.
			String[] appType = new String[]{"财经","新闻","影音","书籍","工具","生活","教育","娱乐"};
			for (String appType2 : appType) {
				String updateSql = "update T_APP_INFO set "+APP_INFO_PARENT_TYPE+"='app' where "+APP_INFO_COLUMN_TYPE_NAME+"='"+appType2+"'";
				db.execSQL(updateSql);
			}
		
			// Runs the same backfill with 'game'. The two label lists share no value, so no row is
			// written twice.
			String[] gameType = new String[]{"益智","赛车竞技","棋牌桌游","动作冒险","角色扮演","休闲"};
			for (String gameType2 : gameType) {
				String updateSql = "update T_APP_INFO set "+APP_INFO_PARENT_TYPE+"='game' where "+APP_INFO_COLUMN_TYPE_NAME+"='"+gameType2+"'";
				db.execSQL(updateSql);
			}
			
			String addOptSql = "ALTER TABLE T_APP_INFO ADD COLUMN "+APP_INFO_OP_MODE+" INTEGER";
			ILog.d(TAG, "addOptSql:"+addOptSql);
			db.execSQL(addOptSql);
		}
		
		// Matches any old version when the target is 4. A 1-to-4 upgrade therefore runs the branch
		// above and then this one, in that order, while a 3-to-4 upgrade runs only this one. The
		// two ALTER statements add appName and appLogo, and then every existing play-record row is
		// deleted, so the table is empty after the upgrade.
		if(newVersion==4)
		{
			mContext = AppStoreApplication.getInstance().getApplicationContext();
			String addColumn_appName = "ALTER TABLE " + APP_GAME_PALY_RECORD_NAME + " ADD COLUMN " + APP_GAME_PALY_RECORD_GAME_NAME + " TEXT";
			ILog.d(TAG, "addColumn:" + addColumn_appName);
			db.execSQL(addColumn_appName);
			String addColumn_appLogo = "ALTER TABLE " + APP_GAME_PALY_RECORD_NAME + " ADD COLUMN " + APP_GAME_PALY_RECORD_GAME_LOGO + " TEXT";
			ILog.d(TAG, "addColumn:" + addColumn_appLogo);
			db.execSQL(addColumn_appLogo);
			String sql = "DELETE FROM " + " "+ APP_GAME_PALY_RECORD_NAME + " ";
			db.execSQL(sql);
		}
	}

	/**
	 * Closes a database obtained from this helper. A null argument is only logged and is not
	 * treated as an error.
	 */
	public void close(SQLiteDatabase mDataBase) {
		if (mDataBase != null) {
			mDataBase.close();
		} else  {
			ILog.d(TAG, "You need open this database before close it");
		}
	}

	
	/**
	 * 数据表类型常量[byte[]]
	 */
	public final static int BLOB_TYPE = 1;
	/**
	 * 数据表类型常量[Short]
	 */
	public final static int SHORT_TYPE = 2;
	/**
	 * 数据表类型常量[Integer]
	 */
	public final static int INT_TYPE = 3;
	/**
	 * 数据表类型常量[Long]
	 */
	public final static int LONG_TYPE = 4;
	/**
	 * 数据表类型常量[Float]
	 */
	public final static int FLOAT_TYPE = 5;
	/**
	 * 数据表类型常量[Double]
	 */
	public final static int DOUBLE_TYPE = 6;
	/**
	 * 数据表类型常量[String]
	 */
	public final static int STRING_TYPE = 7;
	
	
	/**
	 * Deletes the file named databaseName. mInstance is not cleared, so getInstance afterwards
	 * still returns the same helper object.
	 */
	public static void dropDataBase(Context context) {
		context.deleteDatabase(databaseName);
	}
	
	/**
	 * 数据库实体转化工具类 
	 * @param entity 被转化的实体
	 * @param cursor 数据表游标
	 * @param clazz 被转化的实体对应的反射Class
	 * @param fieldNames 实体属性字段，需要与实体属性名称完全一致
	 * @param tableCols 数据库字段，需要与数据库实际字段完全一致
	 * @param propertyTypes 实体属性类型
	 */
	public static void cursor2Entity(Object entity,Cursor cursor,Class clazz,String[] fieldNames,String[] tableCols,int[] propertyTypes) throws EntityConvertException {
		
		// All three arrays are required and must have the same length, because index i pairs
		// tableCols[i] with fieldNames[i] and propertyTypes[i].
		if(tableCols==null||fieldNames==null||propertyTypes==null)
			throw new EntityConvertException("must param is null!");
		
		if(tableCols.length!=propertyTypes.length||tableCols.length!=fieldNames.length)
			throw new EntityConvertException("table Column counts not equal property length!");
		
		// Reads only the cursor's current row, so the caller must move the cursor onto a row
		// first. Example: tableCols {"c_app_id","c_op_mode"}, fieldNames {"appId","opMode"} and
		// types {STRING_TYPE, INT_TYPE}, on a cursor that selected only c_app_id. c_app_id is read
		// with getString into appId; c_op_mode has index -1, so it is skipped and opMode keeps its
		// previous value.
		for(int i=0;i<tableCols.length;i++) {
			int index = cursor.getColumnIndex(tableCols[i]);
			if(index==-1)
				continue;
			
			int type = propertyTypes[i];
			// Type codes run from BLOB_TYPE=1 to STRING_TYPE=7. Any other code falls to default,
			// and that column is skipped with no error.
			switch (type) {
			case BLOB_TYPE:
				byte[] propertyVal1 = cursor.getBlob(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal1);
				break;
			case SHORT_TYPE:
				// Each primitive is boxed when it is passed as Object, and Field.set unboxes it
				// again for a primitive field of the matching type.
				short propertyVal2 = cursor.getShort(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal2);
				break;
			case INT_TYPE:
				int propertyVal3 = cursor.getInt(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal3);
				break;
			case LONG_TYPE:
				long propertyVal4 = cursor.getLong(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal4);
				break;
			case FLOAT_TYPE:
				float propertyVal5 = cursor.getFloat(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal5);
				break;
			case DOUBLE_TYPE:
				double propertyVal6 = cursor.getDouble(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal6);
				break;
			case STRING_TYPE:
				String propertyVal7 = cursor.getString(index);
				setObjVal(entity, clazz, fieldNames[i], propertyVal7);
				break;
			default:
				break;
			}

		}
				
	}
	
	/**
	 * 设置实体的值
	 * @param obj 实体
	 * @param clazz 实体的反射对象
	 * @param fieldName 实体属性值 必须与类属性完全一致 (大小写敏感)
	 * @param val 实体值
	 */
	public static void setObjVal(Object obj,Class clazz,String fieldName,Object val) {
		
		// A null name returns at once. A name that matches no field also changes nothing and
		// raises no error.
		if(fieldName==null)
			return;
		
		// getDeclaredFields lists only the fields declared in clazz itself, not inherited ones, so
		// clazz must be the class that declares the target field. setAccessible lets private
		// fields be written.
		Field[] fields = clazz.getDeclaredFields();
		for(Field field:fields){
            if(field.getName().equals(fieldName)){ 
                try {
                    field.setAccessible(true);
                    // A value whose type does not fit the field raises IllegalArgumentException,
                    // which is printed and swallowed, so the field keeps its old value and the
                    // caller is not told.
                    field.set(obj, val);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
		}
		
	}
	
	/**
	 * Copies values straight from the bean's getters into a new entity, with no null checks on the
	 * values. appInfo itself must not be null. The package name comes from getAppFilePackage, the
	 * minimum system from getSystem and the parent type from getParentTypeCode.
	 */
	public static AppInfoEntity convertAppInfoEntity(AppInfo appInfo) {
		
		AppInfoEntity appInfoEntity = new AppInfoEntity();
		appInfoEntity.setAppId(appInfo.getAppId());
		appInfoEntity.setPackageName(appInfo.getAppFilePackage());
		appInfoEntity.setTypeName(appInfo.getAppType());
		appInfoEntity.setAppName(appInfo.getName());
		appInfoEntity.setOldversion(appInfo.getOldVersion());
		appInfoEntity.setVersion(appInfo.getVersion());
		appInfoEntity.setUpdateVersion(appInfo.getUpdateVersion());
		appInfoEntity.setVersionCode(appInfo.getVersionCode());
		appInfoEntity.setSize(appInfo.getSize());
		appInfoEntity.setCertificateId(appInfo.getCertificateId());
		// Only the first logo is stored. A null or empty list leaves the logo unset.
		if(appInfo.getAppLogos()!=null && !appInfo.getAppLogos().isEmpty())
			appInfoEntity.setAppLogos(appInfo.getAppLogos().get(0));
		appInfoEntity.setLanguage(appInfo.getLanguage());
		appInfoEntity.setMinSystem(appInfo.getSystem());
		appInfoEntity.setDeveloper(appInfo.getDeveloper());
		appInfoEntity.setCommentSize(appInfo.getSize());
		appInfoEntity.setDownloadTimes(appInfo.getDownloadCount());
		appInfoEntity.setDescription(appInfo.getDescription());
		appInfoEntity.setSignCertId(appInfo.getCertificateId());
		appInfoEntity.setParentType(appInfo.getParentTypeCode());
		return appInfoEntity;
	}
}
