/*
 * String-keyed parameter bag backed by a HashMap, with typed readers that convert stored values
 * through toString.
 */
package com.lorretec.appstore.task;

import java.util.HashMap;

public class TaskParams {
	private HashMap<String,Object> mParams=null;
	public TaskParams() {
		mParams = new HashMap<String, Object>();
	}
	
	/**
	 * 
	* @Description: 根据key获取对应的参数值
	* @param key
	* @return Object
	 */
	public Object get(String key){
		return mParams.get(key);
	}
	
	/**
	 * 
	* @Description: 根据key存储对应的参数值
	* @param key
	* @param value
	* @return void
	 */
	public void put(String key,Object value){
		mParams.put(key, value);
	}
	
	public String getString(String key){
		// A missing key makes toString throw NullPointerException; getBoolean shares this.
		return mParams.get(key).toString();
	}
	
	public boolean getBoolean(String key){
		// Only the text "true" counts as true; "TRUE" or "1" give false.
		return "true".equals(mParams.get(key).toString());
	}
	
	public int getInteger(String key, int defaultNum) {
	    //defaultNum: 参数默认值, 缺失或异常情况下返回
	    Object value = mParams.get(key);
	    if (value == null) {
	        return defaultNum;
	    }
	    try {
	        // For example "12" gives 12, while "abc" keeps defaultNum.
	        defaultNum = Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
        }
	    return defaultNum;
	}
}
