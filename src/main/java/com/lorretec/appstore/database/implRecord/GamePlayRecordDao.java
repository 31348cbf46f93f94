/*
 * Stores and reads recently played game records in the T_GAME_PALY_RECORD_INFO table, where rows
 * are matched by package name and carry the app name, logo path and last play time as "yyyy-MM-dd
 * HH:mm:ss" text. Each method fetches the shared database through
 * AppStoreDataBaseHelper.getInstance and runs one query, insert, update or delete, and most of
 * them close the handle in a finally block. Reads turn rows into PlayRecordGameEntity objects,
 * parsing the stored time back to epoch milliseconds. Writes stamp the current time as text.
 * Because that pattern is fixed-width with the most significant field first, ordering by playDate
 * gives chronological order.
 */
package com.lorretec.appstore.database.implRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.database.AppStoreDataBaseHelper;
import com.lorretec.appstore.database.IGamePlayRecordDao;
import com.lorretec.appstore.utils.ILog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

 /** 游戏最近玩过的游戏表 */
public class GamePlayRecordDao implements IGamePlayRecordDao {
	private static final String TAG = "GamePlayRecordDao";
	 
	/**
	 * Used only to reach the shared database helper in each method.
	 */
	private Context mContext;
	
	public GamePlayRecordDao(Context context){
		mContext = context;
	}
	
	
	/**
	 * Returns every row with the newest playDate first, or null when the table is empty or the
	 * query throws, so callers must handle null rather than an empty list.
	 */
	@Override
	public List<PlayRecordGameEntity> requeryAllPlayRecord() {
		List<PlayRecordGameEntity> list  = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getReadableDatabase();
			cursor = db.query(
					"T_GAME_PALY_RECORD_INFO",
					null,
					null, null, null, null, "playDate desc");
			// moveToFirst is required here because getEntity reads the current row before it ever
			// advances the cursor.
			if (cursor != null && cursor.moveToFirst()) {
				list = getEntity(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	 
	 
    /**
     * Expects the cursor to be on its first row already: the do-while reads the current row before
     * calling moveToNext. It builds one entity per row, in cursor order, until moveToNext returns
     * false.
     */
    private List<PlayRecordGameEntity> getEntity(Cursor cursor){
    	List<PlayRecordGameEntity> list = new ArrayList<PlayRecordGameEntity>();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		do {
			PlayRecordGameEntity entity = new PlayRecordGameEntity();
			String dateStr = cursor
					.getString(cursor.getColumnIndex("playDate"));
			try {
				// If parsing fails, the stack trace is printed and the date time is left unset,
				// but the entity is still added with its other fields.
				entity.setDateTime(sdf.parse(dateStr).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			entity.setPackageName(cursor.getString(cursor
					.getColumnIndex("packageName")));
			entity.setAppName(cursor
					.getString(cursor.getColumnIndex("appName")));
			entity.setLogoPath(cursor
					.getString(cursor.getColumnIndex("appLogo")));
			list.add(entity);
		} while (cursor.moveToNext());
		return list;
    }
	
	
	/**
	 * Removes every row whose packageName matches, and does nothing for a null name. Failures are
	 * only printed.
	 */
	@Override
	public void deletePlayRecord(String packageName) {
		SQLiteDatabase db = null;
		try {
			 db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			if (packageName != null) {
				String whereClause = "packageName=?";
				String[] whereArgs = { packageName };
				db.delete("T_GAME_PALY_RECORD_INFO", whereClause,
						whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
 



	/**
	 * Trims the table to its num newest rows. Rows are read oldest first, and for each of the
	 * surplus rows that row's playDate text is used as the delete key. Unlike the other methods,
	 * this one catches no exceptions, so they reach the caller.
	 */
	@Override
	public void deletePlayRecord(int num) {
		    SQLiteDatabase db = null;
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			Cursor cursor = db.query(
					"T_GAME_PALY_RECORD_INFO",
					null,
					null, null, null, null, "playDate asc");
			if(cursor!=null&&!cursor.isClosed()){
				int count = cursor.getCount();
				ILog.i(TAG, "deletePlayRecord---->count:"+count);
				if(count>num){
					cursor.moveToFirst();
					// Example: with 12 rows and num 10, restCount is 2, so the two earliest dates
					// are deleted. When count is at or below num, nothing is deleted.
					int restCount = count - num ;
					// 从最早的记录开始删除,直到只剩 num 条
					while(restCount>0){
						ILog.i(TAG, "deletePlayRecord---->restCount:"+restCount);
						String date = cursor.getString(cursor.getColumnIndex("playDate"));
						ILog.i(TAG, "deletePlayRecord---->date:"+date);
						String whereClause = "playDate=?";
						String[] whereArgs = { date };
						db.delete("T_GAME_PALY_RECORD_INFO", whereClause,
								whereArgs);
						cursor.moveToNext();
						restCount--;
					}
				}
				cursor.close();
			}
	}


	/**
	 * Adds a row with only the package name and the current time; appName and appLogo are not
	 * written here.
	 */
	@Override
	public void insertSingleRecord(String packageName) {
		SQLiteDatabase db = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			// The time is written in the same pattern that the read methods parse. Both patterns
			// must stay identical, or parsing and sorting break.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = sdf.format(new Date());
			ContentValues values = new ContentValues();
			values.put("packageName", packageName);
			values.put("playDate", dateTime);
			db.insert("T_GAME_PALY_RECORD_INFO", null,
					values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}


	/**
	 * Returns the row for one package, or null when none matches or the query fails. If several
	 * rows match, the earliest playDate comes first and is used. App name and logo are not copied
	 * into the result.
	 */
	@Override
	public PlayRecordGameEntity requerySingleRecordByPackagName(
			String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		PlayRecordGameEntity localRecord = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getReadableDatabase();
			String selection = "packageName= ?";
			cursor = db.query("T_GAME_PALY_RECORD_INFO", null, selection, new String[]{packageName},
					null, null, "playDate" );
			if (cursor != null && cursor.moveToFirst()) {
				
				localRecord = new PlayRecordGameEntity();
				
				// Parses the stored playDate text into epoch milliseconds, as getEntity does.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					localRecord.setDateTime(sdf.parse(cursor.getString(cursor
							.getColumnIndex("playDate"))).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				localRecord.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				localRecord.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return localRecord;
	}




	/**
	 * Sets playDate to now for every row of the package and leaves name and logo alone. A package
	 * with no row gets nothing inserted.
	 */
	@Override
	public void updataPlayRecord(String packageName) {
		SQLiteDatabase db = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = sdf.format(new Date());
			ContentValues values = new ContentValues();
			values.put("playDate", dateTime);
			String whereClause = "packageName=? ";
			db.update("T_GAME_PALY_RECORD_INFO", values, whereClause,
					new String[] { packageName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}




	/**
	 * Inserts a full row from the entity, ignoring its id and date time and stamping the current
	 * time instead. A null entity makes the first getter throw inside the try, which is only
	 * logged.
	 */
	@Override
	public void insertSingleRecord(PlayRecordGameEntity mPlayRecordGameEntity) {
		SQLiteDatabase db = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = sdf.format(new Date());
			ContentValues values = new ContentValues();
			values.put("packageName",
					mPlayRecordGameEntity.getPackageName());// 包名
			values.put("playDate", dateTime);// 最后使用时间
			values.put("appName",
					mPlayRecordGameEntity.getAppName());//app名称
			values.put("appLogo",
					mPlayRecordGameEntity.getLogoPath());//图标路径
			
			
	
			db.insert("T_GAME_PALY_RECORD_INFO", null,
					values);
		} catch (Exception e) {
			ILog.i(TAG, "insertSingleRecord---->err");
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}




	/**
	 * Rewrites app name and logo for the package's rows without touching playDate, so the game's
	 * place in the recency order does not change.
	 */
	@Override
	public void updataPlayRecord(String packageName,
			PlayRecordGameEntity mPlayRecordGameEntity) {
		SQLiteDatabase db = null;
		try {
			db = AppStoreDataBaseHelper.getInstance(mContext)
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("appName", mPlayRecordGameEntity.getAppName());
			values.put("appLogo", mPlayRecordGameEntity.getLogoPath());
			String whereClause = "packageName=? ";
			db.update("T_GAME_PALY_RECORD_INFO", values, whereClause,
					new String[] { packageName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

 
}
