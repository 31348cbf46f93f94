/*
 * Reads and writes app records in two SQLite tables, T_APP_INFO and T_APPINFO_DATA, and converts
 * between AppInfoEntity objects and their rows. Each public method gets a database from the shared
 * helper on every call. Where the caller picks a column, its name is joined into the SQL text and
 * only the value is bound as a ? argument. Writes go entity → ContentValues through
 * entity2ContentValues (T_APP_INFO) or entityAppInfo2ContentValues (T_APPINFO_DATA). Reads go
 * cursor → entity through cursor2Entity or cursor2AppEntity, which pass parallel field, column and
 * type arrays to AppStoreDataBaseHelper.cursor2Entity. Exceptions are caught and printed, so
 * callers see a failure only as a result such as -1, 0, false, null or a partly filled map.
 */
package com.lorretec.appstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用信息数据库表操作
 *
 */
public class AppInfoDao {
	private final static String TAG = "AppInfoDao";
	/**
	 * Helper that every method asks for a readable or writable database; it is set once in the
	 * constructor and shared by all calls on this object.
	 */
	private AppStoreDataBaseHelper dbOpenHelper;

	/**
	 * 构造器.
	 * 
	 * @param context
	 */
	public AppInfoDao(Context context) {
		// The helper comes from the static getInstance factory rather than a new instance, so
		// several AppInfoDao objects built from the same context go through whatever helper that
		// factory hands back.
		dbOpenHelper = AppStoreDataBaseHelper.getInstance(context);
	}

	/**
	 * 插入应用信息， 如果APP已经存在则不插入
	 * 
	 * @param appInfoEntity
	 * @return
	 */
	public long insert(AppInfoEntity appInfoEntity) {

		// -1 is the result for a null entity, a missing database, an existing package name, a
		// failed insert or any exception; otherwise it is the new row id returned by
		// SQLiteDatabase.insert.
		long ret = -1;
		if (appInfoEntity == null) {
			ILog.d(TAG, "insert func enter ERROR. " + appInfoEntity);
		} else {
			try {
				ContentValues values = new ContentValues();
				// The values are built before the existence check, so an entity whose package is
				// already stored still pays for the conversion, but nothing is written for it.
				entity2ContentValues(appInfoEntity, values);
				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {

					// Duplicates are judged only by c_package_name in T_APP_INFO, and no other
					// column counts; a second entity with the same package name and new data is
					// skipped and leaves ret at -1, so callers wanting to refresh an existing row
					// must use updateByPackageName instead.
					boolean isExit = isExistingAppByPckName(mDataBase,
							appInfoEntity.getPackageName());

					if (!isExit) {
						// entity2ContentValues leaves out zero numbers and blank strings, so those
						// columns take whatever default the table defines for new rows.
						ret = mDataBase.insert("T_APP_INFO", null, values);

						if (-1 == ret) {
							ILog.d(TAG, "Database insert failed. " + "appId="
									+ appInfoEntity);
						}
					}
				} else {
					ILog.d(TAG, "You need open this database before insert");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 插入应用详情信息（先删除同包名的旧记录）
	 * 
	 * @param appInfoEntity
	 * @return
	 */
	public long insertAppDetail(AppInfoEntity appInfoEntity) {
		long ret = -1;
		// Unlike insert, this method works on T_APPINFO_DATA and uses entityAppInfo2ContentValues,
		// which also writes logo, insert-time and certificate columns.
		String mTableName = "T_APPINFO_DATA";
		String mPackageName = "c_package_name";
		if (appInfoEntity == null) {
			ILog.d(TAG, "insert func enter ERROR. " + appInfoEntity);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {
					// Old rows for the package are deleted before the insert, so as long as rows
					// are added through this method, each package name ends up with one row in
					// T_APPINFO_DATA; for example, calling it twice for the same package leaves
					// only the second call's row.
					String where = mPackageName + "=?";
					String[] s_where = { appInfoEntity.getPackageName() };
					// SQLiteDatabase.delete returns the count of rows removed, 0 when none
					// matched, so a first-time insert still goes on to the insert branch below.
					ret = mDataBase.delete(mTableName, where, s_where);

					if (-1 == ret) {
						ILog.d(TAG, "Database delete failed. " + "appId="
								+ appInfoEntity);
					} else {
						ContentValues values = new ContentValues();
						entityAppInfo2ContentValues(appInfoEntity, values);
						// ret is overwritten with the insert's row id, so the delete count is
						// never returned; the result is the new row id, or -1 when the insert
						// fails or an exception is thrown.
						ret = mDataBase.insert(
								mTableName, null,
								values);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 插入app详情（仅当同包名记录已存在时替换）
	 * 
	 * @param appInfoEntity
	 * @return
	 */
	public long insertApp(AppInfoEntity appInfoEntity) {
		long ret = -1;
		String mTableName = "T_APPINFO_DATA";
		String mPackageName = "c_package_name";
		if (appInfoEntity == null) {
			ILog.d(TAG, "insert func enter ERROR. " + appInfoEntity);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {
					// The select only checks whether the package already has a row in
					// T_APPINFO_DATA; its columns are not read.
					String sql = "select * from " + mTableName + " where "
							+ mPackageName + "=?";
					cursor = mDataBase.rawQuery(sql,
							new String[] { appInfoEntity.getPackageName() });

					if (cursor != null) {

						int num = cursor.getCount();
						// Replacement happens only when at least one row exists; for a package not
						// yet stored nothing is written and ret stays -1, which is the opposite
						// rule from insertAppDetail.
						if (num > 0) {
							String where = mPackageName + "=?";
							String[] s_where = { appInfoEntity.getPackageName() };
							// All matching rows are removed before the single insert below, so
							// three old rows for a package become one new row.
							ret = mDataBase.delete(mTableName, where, s_where);

							if (-1 == ret) {
								ILog.d(TAG,
										"Database delete failed. " + "appId="
												+ appInfoEntity);
							} else {
								ContentValues values = new ContentValues();
								entityAppInfo2ContentValues(appInfoEntity,
										values);
								ret = mDataBase
										.insert(mTableName,
												null, values);
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Description: 是否包含该键值对应的记录.
	 * 
	 * @param keyWords
	 * @param value
	 * @return
	 */
	public boolean isExistingRecord(String keyWords, String value) {
		// false is returned for null arguments, a missing database, a query error or no matching
		// row in T_APP_INFO.
		boolean ret = false;
		if (keyWords == null || value == null) {
			ILog.d(TAG, "isExistingRecord func enter ERROR. "
					+ " keyWords=" + keyWords + " value=" + value);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDataBase = dbOpenHelper.getReadableDatabase();
				if (mDataBase != null) {
					// keyWords is used both as the only selected column and as the filter column,
					// so it must name a real column of T_APP_INFO or the query throws and the
					// result stays false.
					String[] columns = { keyWords };
					String selection = keyWords + "=?";
					String[] selectionArgs = { String.valueOf(value) };
					cursor = mDataBase.query("T_APP_INFO", columns, selection,
							selectionArgs, null, null, null);
					if (cursor == null) {
						ILog.d(TAG, "isExistingRecord() cursor is null");
					} else {
						// moveToFirst succeeds when the cursor holds at least one row, so any
						// number of matches gives true.
						if (cursor.moveToFirst()) {
							ret = true;
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before check the info is a existing record");
				}

			} catch (SQLiteMisuseException e) {
				ILog.e(TAG, "SQLiteMisuseException ");
		        e.printStackTrace();
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
	            e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	
		return ret;
	}

	//删除
	public int delete(String keyWords, String value) {
		// Returns the number of T_APP_INFO rows removed; 0 covers both "no match" and every
		// failure path, so callers cannot tell the two apart.
		int ret = 0;
		if (keyWords == null || value == null) {
			ILog.d(TAG, "isExistingRecord func enter ERROR. "
					+ " keyWords=" + keyWords + " value=" + value);
		} else {
			// The column name is joined into the clause while the value is bound as an argument,
			// so keyWords must be a column name and not a user-supplied string.
			String where = keyWords + "=?";
			String[] s_where = { String.valueOf(value) };
			try {

				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {

					ret = mDataBase.delete("T_APP_INFO", where, s_where);

				} else {
					ILog.d(TAG,
							"You need open this database before delete a record");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	//删除T_APPINFO_DATA表记录
	public int deleteAppinfo(String keyWords, String value) {
		// Same as delete but on T_APPINFO_DATA; the result is the count of removed rows, or 0 on
		// null arguments, a missing database or an exception.
		int ret = 0;
		if (keyWords == null || value == null) {
			ILog.d(TAG, "isExistingRecord func enter ERROR. "
					+ " keyWords=" + keyWords + " value=" + value);
		} else {
			String where = keyWords + "=?";
			String[] s_where = { String.valueOf(value) };
			try {

				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {

					ret = mDataBase.delete("T_APPINFO_DATA", where, s_where);

				} else {
					ILog.d(TAG,
							"You need open this database before delete a record");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	//删除T_APPINFO_DATA表中插入时间排第三的记录
		public int deleteApp(String keyWords, String value) {
			// ret becomes 1 once the statement runs without throwing, whatever number of rows it
			// removed; it stays 0 for null arguments, a missing database or an exception.
			int ret = 0;
			if (keyWords == null || value == null) {
				ILog.d(TAG, "isExistingRecord func enter ERROR. "
						+ " keyWords=" + keyWords + " value=" + value);
			} else {
				String where = keyWords + "=?";
				String[] s_where = { String.valueOf(value) };
				try {

					SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
					if (mDataBase != null) {
						// The subquery sorts T_APPINFO_DATA by c_app_inserttime ascending and
						// skips two rows, so with rows inserted at times 10, 20, 30 and 40 it
						// picks 30 and removes every row whose time equals 30; with two rows or
						// fewer it picks nothing and nothing is deleted.
						String sql = "delete from T_APPINFO_DATA where c_app_inserttime in (select c_app_inserttime from T_APPINFO_DATA order by c_app_inserttime limit 1 offset 2)";
						mDataBase.execSQL(sql);
						ret = 1;
					} else {
						ILog.d(TAG,
								"You need open this database before delete a record");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

	/**
	 * 更新数据
	 * 
	 * @param whereColumn
	 * @param whereColumnValue
	 * @return
	 */
	public int update(ContentValues setKeyValues, String whereColumn,
			String whereColumnValue) {
		// Returns the count of updated T_APP_INFO rows; 0 for bad arguments, an empty value set, a
		// missing database, no match or an exception.
		int ret = 0;
		// An empty ContentValues is refused here, since an update with no columns to set cannot
		// run.
		if (setKeyValues == null || setKeyValues.size() == 0
				|| whereColumn == null || whereColumnValue == null) {
			ILog.d(TAG, "update parameter ERROR. " + " setKeyValues="
					+ setKeyValues + " whereColumn=" + whereColumn
					+ " whereColumn=" + whereColumnValue);
		} else {
			try {
				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {
					// Every row whose whereColumn equals the value is updated, not only the first
					// one.
					String where = "  " + whereColumn + "=? ";
					ret = mDataBase.update("T_APP_INFO", setKeyValues, where,
							new String[] { whereColumnValue });
				} else {
					ILog.d(TAG,
							"You need open this database before delete a record");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 根据包名更新实体（相同包名的记录将被更新）.
	 * 
	 * @param appInfoEntity
	 * @return
	 */
	public int updateByPackageName(AppInfoEntity appInfoEntity) {
		// -1 marks a null entity or package name; 0 means no row matched or an error was caught; a
		// positive value is the count of updated rows.
		int ret = 0;
		if (appInfoEntity == null || appInfoEntity.getPackageName() == null) {
			ILog.d(TAG, "update parameter ERROR. " + appInfoEntity);
			ret = -1;
		} else {
			try {
				String where = "c_package_name=?";
				String[] s_where = { appInfoEntity.getPackageName() };
				ContentValues values = new ContentValues();
				// Only non-zero numbers and non-blank strings go into the values, so this update
				// cannot clear a column or set it to zero; for example, an entity with price 0
				// leaves the stored c_price as it was.
				entity2ContentValues(appInfoEntity, values);
				SQLiteDatabase mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {
					ret = mDataBase.update("T_APP_INFO", values, where, s_where);
				} else {
					ILog.d(TAG,
							"You need open this database before update a record");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 查询
	 * 
	 * @param whereColumn
	 * @param whereColumnValue
	 * @return
	 */
	public List<AppInfoEntity> query(String whereColumn, String whereColumnValue) {
		// The result is null, not an empty list, when arguments are null, no row matches or an
		// error occurs, so callers must check for null.
		List<AppInfoEntity> ret = null;
		if (whereColumn == null || whereColumnValue == null) {
			ILog.d(TAG, "query parameter ERROR. " + " whereColumn="
					+ whereColumn + " whereColumn=" + whereColumnValue);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					String sql = "select * from T_APP_INFO where "
							+ whereColumn + "=?";

					cursor = mDatabase.rawQuery(sql,
							new String[] { whereColumnValue });
					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						int num = cursor.getCount();
						if (num <= 0) {
							ILog.d(TAG, "Can not find record in database by "
									+ whereColumnValue + " and appInfoEntity");
						} else {
							ret = new ArrayList<AppInfoEntity>();
							AppInfoEntity retObj;
							// The cursor starts before the first row, so each moveToNext moves
							// onto row i; the loop runs exactly num times, the count read above.
							for (int i = 0;; i++) {
								if (i >= num) {
									break;
								}
								cursor.moveToNext();
								// cursor2Entity can return null on a conversion error, and that
								// null is still added to the list.
								retObj = cursor2Entity(cursor);
								ret.add(retObj);
							}
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before get a record");
				}
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return ret;
	}
	
	/**
	 * 获得应用详情表中的记录数
	 * 
	 * @return
	 */
	public int queryAllAppInfo() {

		// Returns the number of rows in T_APPINFO_DATA, with 0 for an empty table and for every
		// failure path.
		int ret = 0;

			Cursor cursor = null;
			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					// All rows are loaded only to be counted with getCount.
					String sql = "select * from T_APPINFO_DATA";

					cursor = mDatabase.rawQuery(sql,null);

					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						int num = cursor.getCount();

						if (num <= 0) {
							ILog.d(TAG, "Can not find record in database by "
									+ " and appInfoEntity");
						} else {
							ret=num;
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before get a record");
				}
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		

		return ret;
	}
	
	/**
	 * 详情查询
	 * 
	 * @param whereColumn
	 * @param whereColumnValue
	 * @param isAPp true表示只查询app id不为空的记录
	 * @return
	 */
	public AppInfoEntity my_queryAppInfo(String whereColumn,
			String whereColumnValue, boolean isAPp) {
		// Returns only the first matching row of T_APP_INFO, mapped with cursor2AppEntity, or null
		// when nothing matches or an error occurs.
		AppInfoEntity entity = null;
		if (whereColumn == null || whereColumnValue == null) {
			ILog.d(TAG, "query parameter ERROR. " + " whereColumn="
					+ whereColumn + " whereColumn=" + whereColumnValue);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					String sql;
					// With isAPp set, rows whose c_app_id is NULL are left out; for example, a
					// package row stored without an app id is found only when isAPp is false.
					if (isAPp) {
						sql = "select * from T_APP_INFO where "
								+ whereColumn + "=?" + " and c_app_id is not null ";
					} else {
						sql = "select * from T_APP_INFO where "
								+ whereColumn + "=?";
					}
					cursor = mDatabase.rawQuery(sql,
							new String[] { whereColumnValue });

					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						int num = cursor.getCount();
						if (num <= 0) {
							ILog.d(TAG, "Can not find record in database by "
									+ whereColumnValue + " and appInfoEntity");
						} else {
							AppInfoEntity retObj;
							// The break after the first pass makes this loop act as a single
							// moveToNext, so later matching rows are ignored.
							while (cursor.moveToNext()) {
								retObj = cursor2AppEntity(cursor);
								entity = retObj;
								break;
							}
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before get a record");
				}
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
	            e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return entity;
	}
	
	/**
	 * 详情查询
	 * 
	 * @param whereColumn
	 * @param whereColumnValue
	 * @return
	 */
	public AppInfoEntity queryAppInfo(String whereColumn, String whereColumnValue ) {
		// Same single-row lookup as my_queryAppInfo but on T_APPINFO_DATA and without the app-id
		// filter.
		AppInfoEntity entity = null;
		if (whereColumn == null || whereColumnValue == null) {
			ILog.d(TAG, "query parameter ERROR. " + " whereColumn="
					+ whereColumn + " whereColumn=" + whereColumnValue);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					String sql;
					
						sql = "select * from T_APPINFO_DATA where "
								+ whereColumn + "=?";
					
					cursor = mDatabase.rawQuery(sql,
							new String[] { whereColumnValue });

					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						int num = cursor.getCount();
						if (num <= 0) {
							ILog.d(TAG, "Can not find record in database by "
									+ whereColumnValue + " and appInfoEntity");
						} else {
							AppInfoEntity retObj;
							// Only the first matching row is converted; if several rows share the
							// value, which one comes first depends on SQLite's row order, since no
							// ORDER BY is given.
							while (cursor.moveToNext()) {
								retObj = cursor2AppEntity(cursor);
								entity = retObj;
								break;
							}
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before get a record");
				}
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
	            e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return entity;
	}
	
	/**
	 * 获得总数
	 * 
	 * @param whereColumn
	 * @param whereColumnValue
	 * @return
	 */
	public int queryNum(String whereColumn, String whereColumnValue) {

		// Counts T_APP_INFO rows where whereColumn equals the value; 0 covers both no match and
		// failures.
		int ret = 0;

		if (whereColumn == null || whereColumnValue == null) {
			ILog.d(TAG, "query parameter ERROR. " + " whereColumn="
					+ whereColumn + " whereColumn=" + whereColumnValue);
		} else {
			Cursor cursor = null;
			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					String sql = "select * from T_APP_INFO where "
							+ whereColumn + "=?";

					cursor = mDatabase.rawQuery(sql,
							new String[] { whereColumnValue });

					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						int num = cursor.getCount();

						// getCount is taken straight from the cursor, so a query that fails on a
						// bad column name lands in the catch blocks and leaves 0.
						ret=num;
					}
				}
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return ret;
	}

	/**
	 * 通过自定义sql查询.
	 * 
	 * @param sql
	 * @param cloumns
	 * @return
	 */
	public List<AppInfoEntity> query(String sql, String[] cloumns) {
		// Runs caller-supplied SQL with cloumns as the bound ? arguments, not as a column list;
		// the count of ? marks in sql must match its length.
		List<AppInfoEntity> ret = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
			if (mDatabase != null) {
				cursor = mDatabase.rawQuery(sql, cloumns);
				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
				} else {
					int num = cursor.getCount();
					if (num <= 0) {
						ILog.d(TAG, "Can not find record in database by sql "
								+ sql);
					} else {
						// As with the column query, null comes back for no rows or errors, never
						// an empty list.
						ret = new ArrayList<AppInfoEntity>();
						AppInfoEntity retObj;
						for (int i = 0; i < num; i++) {
							cursor.moveToNext();
							// The SQL should return T_APP_INFO-shaped rows, because cursor2Entity
							// reads columns by the fixed names listed there.
							retObj = cursor2Entity(cursor);
							ret.add(retObj);
						}
					}
				}
			}
		} catch (IllegalStateException e) {
			ILog.e(TAG, "IllegalStateException ");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获得我的app各状态数量，以标题字符串资源id为键
	 * 
	 * @return
	 */
	public HashMap<Integer, Integer> queryMyAllNum() {
		// The map is keyed by string resource ids for the section titles, with a row count for
		// each; keys are added in order, so an exception partway leaves only the earlier keys in
		// the returned map.
		HashMap<Integer, Integer> myMap = new HashMap<Integer, Integer>();
		// ret starts at 0, so if the first cursor is null the installed count is stored as 0.
		int ret = 0;

		Cursor cursor = null;

		try {
			SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
			if (mDatabase != null) {

				cursor = mDatabase.rawQuery("select * from T_APP_INFO"
						+ " where c_install_status=?",
						new String[] { String.valueOf(2) });

				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
				} else {
					int num = cursor.getCount();

					ret = num;
					// Each cursor is closed before the variable is pointed at the next query,
					// because only the last cursor is seen by the finally block.
					cursor.close();
				}

				myMap.put(R.string.title_app_installed, ret);

				cursor = mDatabase.rawQuery("select * from T_APP_INFO"
						+ " where c_download_status=?",
						new String[] { String.valueOf(2) });

				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
					ret = 0;
				} else {
					int num = cursor.getCount();

					ret = num;
					cursor.close();
				}
				myMap.put(R.string.title_app_download_completed, ret);

				String sql = "select * from T_APP_INFO"
						+ " where c_download_status=? or c_download_status=? or c_download_status=? or c_download_status=? or c_download_status=?";

				// The five ? marks in the SQL take these five values in order, and a row is
				// counted once if c_download_status matches any of them.
				cursor = mDatabase.rawQuery(sql, new String[] { "1", "3", "4",
						"6", "4" });

				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
					ret = 0;
				} else {
					int num = cursor.getCount();

					ret = num;
					cursor.close();
				}

				myMap.put(R.string.title_app_downloading, ret);

				cursor = mDatabase.rawQuery("select * from T_APP_INFO"
						+ " where c_update_status=?",
						new String[] { String.valueOf(2) });

				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
					ret = 0;
				} else {
					int updatenum = cursor.getCount();
					ret = updatenum;
					cursor.close();
				}
				ILog.d(TAG, "update sofeware " + ret);
				myMap.put(R.string.title_app_update, ret);

				// Same c_update_status column as the query above but a different status value,
				// counted under its own title key.
				cursor = mDatabase.rawQuery("select * from T_APP_INFO"
						+ " where c_update_status=?",
						new String[] { String.valueOf(3) });

				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
					ret = 0;
				} else {
					int unupdatenum = cursor.getCount();
					ret = unupdatenum;
					cursor.close();
				}
				ILog.d(TAG, "unupdate software " + ret);
				myMap.put(R.string.title_app_ignoer_update, ret);

			}
		} catch (IllegalStateException e) {
			ILog.e(TAG, "IllegalStateException ");
			e.printStackTrace();
			ILog.e(TAG, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the case where an exception is thrown after a query returns but before its
			// inline close runs.
			if (cursor != null) {
				cursor.close();
			}
		}

		return myMap;
	}

	/**
	 * 获得总数
	 * 
	 * @param sql
	 * @param cloumns
	 * @return
	 */
	public int queryNum(String sql, String[] cloumns) {

		// Returns the row count of any caller-supplied SQL with cloumns bound to its ? marks; 0
		// for no rows or any error.
		int ret = 0;

		Cursor cursor = null;
		try {
			SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
			if (mDatabase != null) {
				cursor = mDatabase.rawQuery(sql, cloumns);
				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
				} else {
					int num = cursor.getCount();

					ret = num;

				}
			}
		} catch (IllegalStateException e) {
			ILog.e(TAG, "IllegalStateException ");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/*
	 * 根据应用包名查询应用 package name
	 * 
	 * @param packageName 应用包名
	 * 
	 * @return 应用实体
	 */
	public AppInfoEntity getByPackageName(String packageName) {
		// Looks up one T_APP_INFO row by c_package_name; null for a null argument, no match or an
		// error.
		AppInfoEntity ret = null;
		if (packageName == null) {
			ILog.d(TAG, "The param id is null");
		} else {
			Cursor cursor = null;

			try {
				SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
				if (mDatabase != null) {
					cursor = mDatabase.rawQuery("select * from T_APP_INFO"
							+ " where c_package_name=?",
							new String[] { String.valueOf(packageName) });

					if (cursor == null) {
						ILog.d(TAG, "query() cursor is null");
					} else {
						// If several rows share the package name, only the first returned row is
						// converted.
						if (cursor.moveToFirst()) {
							ret = cursor2Entity(cursor);
						} else {
							ILog.d(TAG,
									"Can not find record in database by application packageName "
											+ packageName);
						}
					}
				} else {
					ILog.d(TAG,
							"You need open this database before get a record");
				}
			} catch (SQLiteMisuseException e) {
				ILog.e(TAG, "SQLiteMisuseException ");
		        e.printStackTrace();
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
	            e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 获得所有的app
	 * 
	 * @return
	 */
	public List<AppInfoEntity> getAllAppInfo() {

		// Returns every T_APP_INFO row as an entity list, or null when the table is empty or
		// reading fails.
		List<AppInfoEntity> ret = null;

		Cursor cursor = null;
		try {
			SQLiteDatabase mDatabase = dbOpenHelper.getReadableDatabase();
			if (mDatabase != null) {
				cursor = mDatabase.rawQuery(
						"select * from T_APP_INFO", null);
				if (cursor == null) {
					ILog.d(TAG, "query() cursor is null");
				} else {
					int num = cursor.getCount();
					if (num <= 0) {
						ILog.d(TAG, "Can not find record in database");
					} else {
						ret = new ArrayList<AppInfoEntity>();
						AppInfoEntity retObj;
						// Rows are read in the order SQLite returns them, since the query has no
						// ORDER BY.
						for (int i = 0; i < num; i++) {
							cursor.moveToNext();
							retObj = cursor2Entity(cursor);
							ret.add(retObj);
						}
					}
				}
			} else {
				ILog.d(TAG,
						"You need open this database before get a record");
			}
		} catch (IllegalStateException e) {
			ILog.e(TAG, "IllegalStateException ");
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Description: 基本实体Entity转换.
	 * 
	 * @param cursor
	 * @return
	 */
	private AppInfoEntity cursor2Entity(Cursor cursor) {
		// Maps one T_APP_INFO row to an entity: index i of the three arrays pairs field name,
		// column name and type code, so all three arrays must stay the same length (25 here) and
		// in the same order.
		AppInfoEntity ret = null;
		try {
			ret = new AppInfoEntity();
			// For example, index 8 pairs field "size" with column "c_size" and type code 4;
			// inserting or removing an entry in one array without the others shifts every later
			// pairing.
			final String[] fieldNames =  { "id", "appId",
					"packageName", "typeName", "appName", "updateVersion", "version",
					"versionCode", "size", "price", "language", "minSystem",
					"developer", "publishTime", "commentSize", "downloadTimes",
					"averageScore", "description", "installStatus",
					"updateStatus", "downloadStatus", "downloadOrder",
					"signCertId", 
					"parentType",
					"opMode"};
			final String[] tableCols = { "c_id", "c_app_id",
					"c_package_name",
					"c_type_name", "c_app_name", "c_update_version", "c_version",
					"c_version_code", "c_size", "c_price", "c_language",
					"c_min_system", "c_developer", "c_publish_time", "c_comment_size",
					"c_download_times", "c_average_score", "c_description",
					"c_install_status", "c_update_status", "c_download_status",
					"c_download_order", "c_signcert_id", 
					"c_ptype_name"
					,"c_op_mode"};
			// column value types understood by AppStoreDataBaseHelper.cursor2Entity
			final int[] strTypes = { 4, 7,
					7, 7, 7, 7,
					7, 7, 4, 6,
					7, 7, 7, 7,
					4, 4, 6, 7,
					7, 7, 7, 4,
					7, 7, 3};
			// Reads the cursor's current row, so the caller must have moved the cursor onto a row
			// first.
			AppStoreDataBaseHelper.cursor2Entity(ret, cursor,
					AppInfoEntity.class, fieldNames, tableCols, strTypes);
		} catch (EntityConvertException e) {
			// A conversion failure gives null, while any other exception returns the entity as far
			// as it was filled, so callers may get a partly populated object.
			e.printStackTrace();
			ret = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Description: 基本实体Entity转换.
	 * 
	 * @param cursor
	 * @return
	 */
	private AppInfoEntity cursor2AppEntity(Cursor cursor) {
		// Variant for rows that carry logo and certificate columns: 26 entries, with appLogos and
		// certificateId after downloadStatus and no opMode entry.
		AppInfoEntity ret = null;
		try {
			ret = new AppInfoEntity();
			// Fields and columns stay index-aligned with strTypes; for example, index 21 pairs
			// "appLogos" with "c_applogos" and type code 7.
			final String[] fieldNames =  { "id", "appId",
					"packageName", "typeName", "appName", "updateVersion", "version",
					"versionCode", "size", "price", "language", "minSystem",
					"developer", "publishTime", "commentSize", "downloadTimes",
					"averageScore", "description", "installStatus",
					"updateStatus", "downloadStatus","appLogos","certificateId", "downloadOrder",
					"signCertId", 
					"parentType"};
			final String[] tableCols = { "c_id", "c_app_id",
					"c_package_name",
					"c_type_name", "c_app_name", "c_update_version", "c_version",
					"c_version_code", "c_size", "c_price", "c_language",
					"c_min_system", "c_developer", "c_publish_time", "c_comment_size",
					"c_download_times", "c_average_score", "c_description",
					"c_install_status", "c_update_status", "c_download_status","c_applogos","c_app_certificateId",
					"c_download_order", "c_signcert_id", 
					"c_ptype_name"};
			// column value types understood by AppStoreDataBaseHelper.cursor2Entity
			final int[] strTypes = { 4, 7,
					7, 7, 7, 7,
					7, 7, 4, 6,
					7, 7, 7, 7,
					4, 4, 6, 7,
					7, 7, 7, 7, 7, 4,
					7, 7};
			AppStoreDataBaseHelper.cursor2Entity(ret, cursor,
					AppInfoEntity.class, fieldNames, tableCols, strTypes);
		} catch (EntityConvertException e) {
			// As in cursor2Entity, only EntityConvertException turns the result into null.
			e.printStackTrace();
			ret = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 实体类转内容值对象.
	 * 
	 * @param appInfoEntity
	 * @param values
	 */
	public static void entity2ContentValues(AppInfoEntity appInfoEntity,
			ContentValues values) {
		// Only non-zero numbers and non-blank strings are copied, so a missing value leaves the
		// key out of the ContentValues rather than writing zero or an empty string.
		try {
			// An id of 0 is treated as "not assigned", so c_id is left for the database to fill on
			// insert.
			long id = appInfoEntity.getId();
			if (id != 0) {
				values.put("c_id", id);
			}
			String appId = appInfoEntity.getAppId();
			// trim() first, so a value of only spaces counts as blank and is skipped.
			if (appId != null && !appId.trim().equals("")) {
				values.put("c_app_id", appId);
			}
			String packageName = appInfoEntity.getPackageName();
			if (packageName != null && !packageName.trim().equals("")) {
				values.put("c_package_name",
						packageName);
			}
			String typeName = appInfoEntity.getTypeName();
			if (typeName != null && !typeName.trim().equals("")) {
				values.put("c_type_name", typeName);
			}
			String appName = appInfoEntity.getAppName();
			if (appName != null && !appName.trim().equals("")) {
				values.put("c_app_name", appName);
			}
			String version = appInfoEntity.getVersion();
			if (version != null && !version.trim().equals("")) {
				values.put("c_version", version);
			}
			String updateVersion = appInfoEntity.getUpdateVersion();
			if (updateVersion != null && !updateVersion.trim().equals("")) {
				values.put("c_update_version", updateVersion);
			}
			String versionCode = appInfoEntity.getVersionCode();
			if (versionCode != null && !versionCode.trim().equals("")) {
				values.put("c_version_code", versionCode);
			}
			long size = appInfoEntity.getSize();
			if (size != 0) {
				values.put("c_size", size);
			}
			// A double compared with 0 means a price of exactly 0.0 is skipped, so free apps never
			// write c_price through this method.
			double price = appInfoEntity.getPrice();
			if (price != 0) {
				values.put("c_price", price);
			}
			String language = appInfoEntity.getLanguage();
			if (language != null && !language.trim().equals("")) {
				values.put("c_language", language);
			}
			String minSystem = appInfoEntity.getMinSystem();
			if (minSystem != null && !minSystem.trim().equals("")) {
				values.put("c_min_system", minSystem);
			}
			String developer = appInfoEntity.getDeveloper();
			if (developer != null && !developer.trim().equals("")) {
				values.put("c_developer", developer);
			}
			String publishTime = appInfoEntity.getPublishTime();
			if (publishTime != null && !publishTime.trim().equals("")) {
				values.put("c_publish_time", publishTime);
			}
			long commentSize = appInfoEntity.getCommentSize();
			if (commentSize != 0) {
				values.put("c_comment_size", commentSize);
			}
			long downloadTimes = appInfoEntity.getDownloadTimes();
			if (downloadTimes != 0) {
				values.put("c_download_times", downloadTimes);
			}
			double averageScore = appInfoEntity.getAverageScore();
			if (averageScore != 0) {
				values.put("c_average_score", averageScore);
			}
			String description = appInfoEntity.getDescription();
			if (description != null && !description.trim().equals("")) {
				values.put("c_description",description);
			}
			String installStatus = appInfoEntity.getInstallStatus();
			if (installStatus != null && !installStatus.trim().equals("")) {
				values.put("c_install_status",
						installStatus);
			}
			String updateStatus = appInfoEntity.getUpdateStatus();
			if (updateStatus != null && !updateStatus.trim().equals("")) {
				values.put("c_update_status",updateStatus);
			}
			String downloadStatus = appInfoEntity.getDownloadStatus();
			if (downloadStatus != null && !downloadStatus.trim().equals("")) {
				values.put("c_download_status",
						downloadStatus);
			}
			// Logo, insert-time, certificate and op-mode columns are not written here; only
			// entityAppInfo2ContentValues sets the first three.
			long downloadOrder = appInfoEntity.getDownloadOrder();
			if (downloadOrder != 0) {
				values.put("c_download_order",
						downloadOrder);
			}

			String signCertId = appInfoEntity.getSignCertId();
			if (signCertId != null && !signCertId.trim().equals("")) {
				values.put("c_signcert_id", signCertId);
			}
			String parentTypeName = appInfoEntity.getParentType();
			if (parentTypeName != null && !parentTypeName.trim().equals("")) {
				values.put("c_ptype_name", parentTypeName);
			}
		} catch (Exception e) {
			// An exception stops the copy where it happened, leaving the caller with the keys put
			// so far.
			e.printStackTrace();
		}

	}
	
	/**
	 * 实体类转内容值对象.
	 * 
	 * @param appInfoEntity
	 * @param values
	 */
	public static void entityAppInfo2ContentValues(AppInfoEntity appInfoEntity,
			ContentValues values) {
		try {
			// Builds values for T_APPINFO_DATA; numbers equal to 0 and null strings are skipped in
			// the same way as entity2ContentValues.
			long id = appInfoEntity.getId();
			if (id != 0) {
				values.put("c_id", id);
			}
			String appId = appInfoEntity.getAppId();
			if (appId != null && appId.trim() != "") {
				values.put("c_app_id", appId);
			}
			String packageName = appInfoEntity.getPackageName();
			if (packageName != null && packageName.trim() != "") {
				values.put("c_package_name",
						packageName);
			}
			String typeName = appInfoEntity.getTypeName();
			if (typeName != null && typeName.trim() != "") {
				values.put("c_type_name", typeName);
			}
			String appName = appInfoEntity.getAppName();
			if (appName != null && appName.trim() != "") {
				values.put("c_app_name", appName);
			}
			String version = appInfoEntity.getVersion();
			if (version != null && version.trim() != "") {
				values.put("c_version", version);
			}
			// c_update_version is not written by this method, so T_APPINFO_DATA rows get that
			// column only from a table default.
			String versionCode = appInfoEntity.getVersionCode();
			if (versionCode != null && versionCode.trim() != "") {
				values.put("c_version_code", versionCode);
			}
			long size = appInfoEntity.getSize();
			if (size != 0) {
				values.put("c_size", size);
			}
			double price = appInfoEntity.getPrice();
			if (price != 0) {
				values.put("c_price", price);
			}
			String language = appInfoEntity.getLanguage();
			if (language != null && language.trim() != "") {
				values.put("c_language", language);
			}
			String minSystem = appInfoEntity.getMinSystem();
			if (minSystem != null && minSystem.trim() != "") {
				values.put("c_min_system", minSystem);
			}
			String developer = appInfoEntity.getDeveloper();
			if (developer != null && developer.trim() != "") {
				values.put("c_developer", developer);
			}
			String publishTime = appInfoEntity.getPublishTime();
			if (publishTime != null && publishTime.trim() != "") {
				values.put("c_publish_time", publishTime);
			}
			long commentSize = appInfoEntity.getCommentSize();
			if (commentSize != 0) {
				values.put("c_comment_size", commentSize);
			}
			long downloadTimes = appInfoEntity.getDownloadTimes();
			if (downloadTimes != 0) {
				values.put("c_download_times", downloadTimes);
			}
			double averageScore = appInfoEntity.getAverageScore();
			if (averageScore != 0) {
				values.put("c_average_score", averageScore);
			}
			String description = appInfoEntity.getDescription();
			if (description != null && description.trim() != "") {
				values.put("c_description",description);
			}
			String installStatus = appInfoEntity.getInstallStatus();
			if (installStatus != null && installStatus.trim() != "") {
				values.put("c_install_status",
						installStatus);
			}
			String updateStatus = appInfoEntity.getUpdateStatus();
			if (updateStatus != null && updateStatus.trim() != "") {
				values.put("c_update_status",updateStatus);
			}
			String downloadStatus = appInfoEntity.getDownloadStatus();
			if (downloadStatus != null && !downloadStatus.trim().equals("")) {
				values.put("c_download_status",
						downloadStatus);
			}
			
			String applogos = appInfoEntity.getAppLogos();
			if (applogos != null && !applogos.trim().equals("")) {
				values.put("c_applogos",
						applogos);
			}
			// The insert time feeds c_app_inserttime, which deleteApp sorts on; an entity with
			// time 0 leaves it unset.
			long appinserttime = appInfoEntity.getAppInsertTime();
			if (appinserttime != 0) {
				values.put("c_app_inserttime",
						appinserttime);
			}
			// Certificate id goes to c_app_certificateId, the column that cursor2AppEntity reads
			// back into certificateId.
			String certificateId = appInfoEntity.getCertificateId();
			if (certificateId != null && !certificateId.trim().equals("")) {
				values.put("c_app_certificateId",
						certificateId);
			}
			long downloadOrder = appInfoEntity.getDownloadOrder();
			if (downloadOrder != 0) {
				values.put("c_download_order",
						downloadOrder);
			}

			String signCertId = appInfoEntity.getSignCertId();
			if (signCertId != null && !signCertId.trim().equals("")) {
				values.put("c_signcert_id", signCertId);
			}
			String parentTypeName = appInfoEntity.getParentType();
			if (parentTypeName != null && !parentTypeName.trim().equals("")) {
				values.put("c_ptype_name", parentTypeName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过数据库事务插入批量数据.
	 * 
	 * @param entitys
	 *            数据实体集合类.
	 * @return 是否插入成功.
	 */
	public boolean insertByBatch(List<AppInfoEntity> entitys) {
		// true only when every entity was either skipped as already stored or inserted, and the
		// transaction was marked successful.
		boolean result = false;
		if (entitys == null || entitys.size() == 0) {
			ILog.d(TAG, "insert func enter ERROR. " + entitys);
		} else {
			SQLiteDatabase mDataBase = null;
			try {
				// One ContentValues is reused for all entities and cleared before each fill, so no
				// key from an earlier entity carries over.
				ContentValues values = new ContentValues();
				mDataBase = dbOpenHelper.getWritableDatabase();
				if (mDataBase != null) {
					// All inserts run in one transaction, so either the whole batch is kept or
					// none of it is.
					mDataBase.beginTransaction();
					long ret;
					boolean isExit;
					for (AppInfoEntity entity : entitys) {

						// The check uses the same database handle, so it sees rows inserted
						// earlier in this transaction; a list holding the same package name twice
						// inserts only the first.
						isExit = isExistingAppByPckName(mDataBase,
								entity.getPackageName());

						if (!isExit) {
							values.clear();
							entity2ContentValues(entity, values);
							ret = mDataBase.insert("T_APP_INFO", null, values);
							if (-1 == ret) {
								ILog.d(TAG, "Database insert failed. " + "appId="
										+ entity);
								// Returning here skips setTransactionSuccessful, so endTransaction
								// in the finally block rolls back every insert made so far in this
								// batch.
								return result;
							}
						}

					}

					result = true;
					mDataBase.setTransactionSuccessful();
				} else {
					ILog.d(TAG, "You need open this database before insert");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mDataBase != null) {
					// Runs on every path once the database was obtained, ending the transaction
					// begun above and then handing the database back through the helper's close
					// method.
					mDataBase.endTransaction();
					dbOpenHelper.close(mDataBase);
				}
			}
		}
		return result;
	}

	/**
	 * Description: 是否包含该包名对应的应用信息.
	 * 
	 * @param db
	 * @param pckName
	 * @return
	 */
	public boolean isExistingAppByPckName(SQLiteDatabase db, String pckName) {
		// Takes the database from the caller, so it can run inside the caller's transaction; it
		// closes its cursor but leaves the database open.
		boolean ret = false;
		if (db == null || pckName == null) {
			ILog.d(TAG, "isExistingRecord func enter ERROR. "
					+ " keyWords=" + db + " value=" + pckName);
		} else {
			Cursor cursor = null;
			try {
					String[] columns = { "c_package_name" };
					String selection = "c_package_name" + "=?";
					String[] selectionArgs = { String.valueOf(pckName) };
					// Only c_package_name is selected, since the check needs nothing but whether a
					// row exists.
					cursor = db.query("T_APP_INFO", columns, selection,
							selectionArgs, null, null, null);
					if (cursor == null) {
						ILog.d(TAG, "isExistingRecord() cursor is null");
					} else {
						// Any matching row makes the result true; false also comes back on null
						// arguments and on caught errors, which callers then treat as "not
						// stored".
						if (cursor.moveToFirst()) {
							ret = true;
						}
					}

			} catch (SQLiteMisuseException e) {
				ILog.e(TAG, "SQLiteMisuseException ");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				ILog.e(TAG, "IllegalStateException ");
	            e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return ret;

	}

}
