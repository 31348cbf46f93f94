/*
 * Service layer over GamePlayRecordDao that decides whether to insert or update recent-play
 * records. Each public method creates a fresh DAO from the stored context. The upsert and update
 * paths look up the package first and then perform their write while holding a lock on the shared
 * INSERT_DATA string. Listing, existence checks, deletion and trimming pass straight through to
 * the DAO.
 */
package com.lorretec.appstore.database.implRecord;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.database.AttachmentInfoDao;
import com.lorretec.appstore.database.IGamePlayRecordDao;
import com.lorretec.appstore.database.IGamePlayRecordService;

import java.util.List;

/**
 * 游戏最近玩过记录的数据相关操作类
 */
public class GamePlayRecordService implements IGamePlayRecordService {
	/**
	 * Also serves as a lock object. String literals are interned, so every instance of this
	 * service synchronizes on the same object.
	 */
	public static final String INSERT_DATA = "insert to my db";

	private static final String TAG = "GamePlayRecordService";
	private Context mContext;

	private AttachmentInfoDao attachmentInfoDao;

	public GamePlayRecordService(Context context) {
		mContext = context;
		attachmentInfoDao = new AttachmentInfoDao(context);
	}

	@Override
	public List<PlayRecordGameEntity> searhPlayRecord() {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		return simpleDao.requeryAllPlayRecord();
	}
	
	
 
	 

	/**
	 * 检查游戏是否安装
	 * 
	 * @param packageName
	 * @return true表示已安装
	 */
	private boolean isInstall(String packageName) {
		// Builds an Intent whose action is the package name and reports the game installed when at
		// least one activity resolves for it.
		PackageManager pm = mContext.getPackageManager();
		Intent intent = new Intent(packageName);
		List<ResolveInfo> resolveinfo = pm.queryIntentActivities(intent,
				32);
		if (resolveinfo.size() == 0) {
			return false; // 没有安装
		}
		return true;
	}

	@Override
	public void insertPlayRecord(String packageName) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);

		// The existence check runs before the synchronized block; only the chosen write runs under
		// the lock.
		PlayRecordGameEntity record = simpleDao.requerySingleRecordByPackagName(packageName);
		synchronized (INSERT_DATA) {
		// An existing row only has its playDate refreshed. Otherwise a bare row holding the
		// package name and time is added.
		if (record != null) {// 说明已有记录

				simpleDao.updataPlayRecord(packageName);
			} else {

				simpleDao.insertSingleRecord(packageName);
			}
		}

	}

	@Override
	public void deletePlayRecordByPackageName(String packageName) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		simpleDao.deletePlayRecord(packageName);

	}

	@Override
	public void updatePlayRecord(String packageName) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		PlayRecordGameEntity localRecord = simpleDao
				.requerySingleRecordByPackagName(packageName);
		synchronized (INSERT_DATA) {
			// When no row exists for the package, nothing is written; this path never inserts.
			if (localRecord == null) {
				return;
			}
			simpleDao.updataPlayRecord(packageName);
		}

	}

	@Override
	public void insertPlayRecord(PlayRecordGameEntity mPlayRecordGameEntity) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		synchronized (INSERT_DATA) {
			// A null entity is ignored. Unlike insertPlayRecord(String), no existence check is
			// made before inserting.
			if (mPlayRecordGameEntity != null) {
				simpleDao.insertSingleRecord(mPlayRecordGameEntity);
			}
		}
	}

	/**
	 * Returns true when the DAO finds a row. A failed query also yields false, because the DAO
	 * returns null in that case.
	 */
	@Override
	public boolean isExistPlayRecord(String packageName) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		PlayRecordGameEntity record = simpleDao
				.requerySingleRecordByPackagName(packageName);
		boolean flag = false;
		if (record != null) {
			flag = true;
		}
		return flag;

	}

	@Override
	public void updatePlayRecord(String packageName,
			PlayRecordGameEntity mPlayRecordGameEntity) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		PlayRecordGameEntity localRecord = simpleDao
				.requerySingleRecordByPackagName(packageName);
		synchronized (INSERT_DATA) {
			if (localRecord == null) {
				return;
			}
			// Only name and logo change here; playDate is kept.
			simpleDao.updataPlayRecord(packageName, mPlayRecordGameEntity);
		}
	}

	/**
	 * Keeps the num most recent records by deleting the oldest ones through the DAO.
	 */
	@Override
	public void deletePlayRecord(int num) {
		IGamePlayRecordDao simpleDao = new GamePlayRecordDao(mContext);
		simpleDao.deletePlayRecord(num);
	}
}
