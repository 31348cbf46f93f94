package com.lorretec.appstore.task;

/** 
 *
 * @ClassName: TaskPreListener 
 * @Description: 执行任务前执行的逻辑，传入一个[BaseTask] 的对象
 * @param <T> 
 *  
 */
public interface TaskPreListener<T> {
	/**
	 * Returning false cancels the task before it runs.
	 */
	boolean preExecute(BaseTask<T> task, Integer taskKey);
}
