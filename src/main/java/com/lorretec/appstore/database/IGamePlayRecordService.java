/*
 * Declares a service-level API over game play records: insert by package name or entity, delete by
 * package name or id, update, check whether a record exists, and list all records.
 */
package com.lorretec.appstore.database;

import com.lorretec.appstore.bean.PlayRecordGameEntity;

import java.util.List;

/**
 * Its methods parallel IGamePlayRecordDao, but it does not extend that interface, and it adds
 * isExistPlayRecord as a boolean existence check.
 */
public interface IGamePlayRecordService {

	
	/**
	 * 把一条数据添加进数据库
	 */
	public void insertPlayRecord(String packageName);
	
	/**
	 * 把一条数据添加进数据库
	 */
	public void insertPlayRecord(PlayRecordGameEntity info);
	
	
	/**
	 * 删除数据库中一条数据 根据游戏的包名删除
	 */
	public void deletePlayRecordByPackageName(String packageName);
	
	/**
	 * 删除数据库中的一条数据根据id删除
	 */
	public void deletePlayRecord(int id);
	
	
	
	/**
	 * 更新数据库中的一条数据
	 */
	public void updatePlayRecord(String packageName);
	
	
	/**
	 * 更新数据库中的一条数据
	 */
	public void updatePlayRecord(String packageName, PlayRecordGameEntity playrecordEntity);
	
	
	/**
	 * 查询是否存在这个数据
	 */
	public boolean isExistPlayRecord(String packageName);
	
	/**
	 * 查询数据库中全部的数据
	 */
	public List<PlayRecordGameEntity> searhPlayRecord();
}
