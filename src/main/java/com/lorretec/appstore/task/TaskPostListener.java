package com.lorretec.appstore.task;

/** 
 *
 * @ClassName: TaskPostListener 
 * @Description: 任务获取成功监听器
 * @param <T> 
 *  
 */
public interface TaskPostListener<T> {
    /**
     * 
     * 
     * @Description: 获取结果资源成功后接口
     * @param result 结果
     * @return void 
     */
	void onResult(TaskResult<T> result);
}
