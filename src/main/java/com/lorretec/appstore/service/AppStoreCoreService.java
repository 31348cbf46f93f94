/*
 * Runs the store's background schedule: on creation it trims stored app rows and starts a daemon
 * Timer that runs ImplicitAppManagerTimerTask periodically. Bound clients get the running instance
 * through AppStoreCoreServiceBinder.getService.
 */
package com.lorretec.appstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoDao;
import com.lorretec.appstore.task.impl.ImplicitAppManagerTimerTask;
import com.lorretec.appstore.task.impl.UpdateAppUpdateStatusTimerTask;
import com.lorretec.appstore.utils.ILog;

import java.util.Timer;

/**
 * AppStore 的核心服务
 * <p>负责启动和运行一些后台核心的任务逻辑  </p>
 */
public class AppStoreCoreService extends Service{
	public static final String TAG = "AppStoreCoreService";
	private final IBinder binder = new AppStoreCoreServiceBinder();
	
	private Timer scheduleImplicitAppTimer;//定时任务
	private UpdateAppUpdateStatusTimerTask updataInstallAppStatusTask;
	private ImplicitAppManagerTimerTask implicitAppManagerTask;

	private static AppInfoDao appInfoDao = null;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return this.binder;
	}
	
	public class AppStoreCoreServiceBinder extends Binder{
		/**
		 * 
		 * @Description: 获取服务绑定中Service实例
		 * @return AppStoreCoreService 
		 */
		public AppStoreCoreService getService(){
			return AppStoreCoreService.this;
		}
	}
	
	@Override
	public void onCreate() 
	{
		ILog.d(TAG, TAG+" onCreate ......");
		super.onCreate();
			
		// appInfoDao must be assigned before startScheduleTask, because deleteData reads it
		// through that call.
		appInfoDao = new AppInfoDao(this);
		
		this.startScheduleTask();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// The system does not recreate the service after killing it unless it is started again;
		// the real work begins in onCreate, not here.
		return Service.START_NOT_STICKY;
	}

	/**
	 * 
	 * @Description: 开启定时任务
	 * @return void 
	 */
	
	private void startScheduleTask()
	{
		try 
		{
			 // deleteData runs inside the try, so if it throws, the timer is never scheduled and
			 // only the error is logged.
			 deleteData(); //清除数据

			scheduleImplicitAppTimer = new Timer(true);
			ILog.d(TAG, TAG+" startScheduleTask..........");
			
			implicitAppManagerTask = new ImplicitAppManagerTimerTask(this); 
			
			// 每24小时执行一次
			scheduleImplicitAppTimer.schedule(
					implicitAppManagerTask,Constant.IMPLICITAPPMANAGER_TASK_DELAY_TIME, 86400000L);

		} catch (Exception e) 
		{
			ILog.e(TAG, "startScheduleTask error");
		}	
		
	}
	
	public void deleteData(){
		ILog.e(TAG, "----select app count >100?-------");
		//如果安装的app数据大于100条的时候
		if(appInfoDao.queryAllAppInfo()>100){

			// The subquery picks c_app_inserttime of the row at offset 100, the 101st row in the
			// table's scan order. deleteApp receives it with the column name, and a return of 1 is
			// logged as success.
			String str = "select c_app_inserttime from T_APPINFO_DATA limit 1 offset 100";
			if(appInfoDao.deleteApp("c_app_inserttime", str)==1){
				ILog.e(TAG, "----appInfoDao.deleteAppinfo--------Success--");
			}
		}
	}

	
}
