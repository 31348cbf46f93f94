package com.lorretec.appstore.task;

/** 
 *
 * @ClassName: TaskResult 
 * @Description: 得到的任务结果数据，包含错误状态码信息
 * @param <T> 
 *  
 */
public class TaskResult<T> {
	/** FALED: 任务失败 */
	public static final int FALED = -1;
	/** EMPTY: 没有返回数据或者数据为空（空字符串，空数组等） */
	public static final int EMPTY = -2;
	/** ERROR: 获取的数据错误 */
	public static final int ERROR = -3;
	/** PARSER_ERROR: 数据解析错误 */
	public static final int PARSER_ERROR = -4;
	/** NET_EXCEPTION: 网络异常 */
	public static final int NET_EXCEPTION = -5;
	/** NOT_NET: 无网络 */
	public static final int NOT_NET = -6;
	/** SERVER_EXCEPTION：服务器异常 */
	public static final int SERVER_EXCEPTION = -7;
	/** URL_EXCEPTION：地址错误 */
	public static final int URL_EXCEPTION = -8;
	/** CONVERT_EXCEPTION：转换错误 */
	public static final int CONVERT_EXCEPTION = -9;
	/** OK 任务成功 */
	public static final int OK = 1;
	/** 任务逻辑handler 的key **/
	private int mTaskKey = 0;
	/** 任务执行状态 */
	private int mResultCode= 0;
	/** 任务实际数据集合 */
	private T mData= null;
	/** 任务返回的消息 */
	private String mMsg= null;
	/** 任务实际异常描述 */
	private String mErrorMsg= null;

	/**
	 * Kept alongside the text description so callers can inspect the original exception.
	 */
	private Exception mException= null;
	
	/**
	* @Description: 设置任务结果状态码
	* @param result
	* @return void
	*/
	public void setResultCode(int result) {
		this.mResultCode = result;
	}
	
	/**
	  * @Description: 获取任务结果状态码
	  * @return int
	*/
	public int getResultCode() {
		return this.mResultCode;
	}

	/**
	  * @Description: 获取任务逻辑总控制handler 的key
	  * @return int
	*/
    public int getTaskKey() {
        return this.mTaskKey;
    }
    
    /**
     * @Description:设置任务逻辑总控制handler 的key
     * @param taskKey
     * @return void
     */
	public void setTaskKey(int taskKey) {
		this.mTaskKey = taskKey;
	}
	
	/**
	  * @Description: 获取得到的任务数据 
	  * @return T
	 */
	public T getData() {
		return this.mData;
	}

	/**
	 * @Description: 设置任务数据集合 
	 * @param data
	 * @return void
	*/
	public void setData(T data) {
		this.mData = data;
	}
	
	/**
	 * @Description: 获取任务返回的消息
	 * @return String
	*/
	public String getMsg() {
		return this.mMsg;
	}
	
	/**
	  * @Description: 设置任务返回的消息
	  * @param msg
	  * @return void
	*/
	public void setMsg(String msg) {
		this.mMsg = msg;
	}

	/**
	  * @Description: 获得任务的异常描述
	  * @return String
	*/
	public String getErrorMsg() {
		return mErrorMsg;
	}
	
	/**
	  * @Description: 设定任务异常描述
	  * @param e
	  * @return void
	*/
	public void setErrorMsg(String e) {
		this.mErrorMsg = e;
	}
	
	/**
	  * @Description: 获得任务的异常
	  * @return Exception
	*/
	public Exception getException() {
		return mException;
	}
	
	/**
	  * @Description: 设定任务异常
	  * @param e
	  * @return void
	*/
	public void setException(Exception e) {
		this.mException = e;
	}
}
