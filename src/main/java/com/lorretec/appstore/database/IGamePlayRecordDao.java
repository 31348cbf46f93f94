/*
 * Declares storage operations for game play records, looked up by package name or int id: single
 * or entity inserts, deletes, updates, a single-record query and a full listing.
 */
package com.lorretec.appstore.database;

import com.lorretec.appstore.bean.PlayRecordGameEntity;

import java.util.List;

/**
 * 游戏最近玩过接口
 *
 */
public interface IGamePlayRecordDao {

	
	/**
	 * 插入一条最近玩过的游戏
	 */
	public void insertSingleRecord(String packageName);
	
	
	
	/**
	 * 删除一条数据
	 */
	public void deletePlayRecord(String packageName);
	
	
	/**
	 * 删除一条数据
	 */
	public void deletePlayRecord(int id);
	
	
	/**
	 * 更新一条数据
	 */
	public void updataPlayRecord(String packageName);
	
	
	
	/**
	 * Overload that takes an entity alongside the package name; the shown code leaves what it
	 * writes to the implementation.
	 */
	public void updataPlayRecord(String packageName, PlayRecordGameEntity playrecordEntity);
	
	
	
	/**
	 * 查询指定包名的数据
	 */
	public PlayRecordGameEntity requerySingleRecordByPackagName(String packageName);
	
	
	/**
	 * 查询全部最近玩过游戏
	 */
	public List<PlayRecordGameEntity> requeryAllPlayRecord();

	
	
	/**
	 * Entity-based insert overload; written without public, but interface methods are public
	 * anyway.
	 */
	void insertSingleRecord(PlayRecordGameEntity info);
	
	
}
