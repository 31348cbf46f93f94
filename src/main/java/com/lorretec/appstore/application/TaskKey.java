/*
 * Holds integer keys that identify store data tasks, such as an app's details, topics, likes,
 * category lists and search. Single-item tasks use small values, while list tasks use multiples of
 * 10000.
 */
package com.lorretec.appstore.application;

public class TaskKey {
	/** 遥控合作应用任务 */
	public static final int TASK_GET_COMMAND_APP = 1;
	/** 专辑专题任务 */
	public static final int TASK_GET_APPINFO_SET = 2;
	/** 获取一个应用任务 */
	public static final int TASK_GET_APP_INFO = 5;
	/** 获取专题应用任务 */
	public static final int TASK_GET_SUBJECT_APP = 6;
	/** 获取猜你喜欢应用任务 */
	public static final int TASK_GET_YOULIKE_APP = 7;

	/** 应用分类的应用列表 */
	public static final int TASK_GET_APPTYPE_SET = 30000;
	/** 游戏分类的游戏列表 */
	public static final int TASK_GET_GAMETYPE_SET = 40000;
	/** 获取应用列表TASK */
	public static final int TASK_GET_APP_SET = 50000;
	/** 获取游戏列表TASK */
	public static final int TASK_GET_GAME_SET = 60000;
	/** 获取搜索列表TASK */
	public static final int TASK_SEARCH_SET = 70000;
}
