/*
 * Background service that runs an upgrade check 3 seconds after each start command and then
 * reschedules it every 4 hours (4*60*60*1000 = 14,400,000 ms).
 */
package com.galtedex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.galtedex.GaltedexUpgradeImp.GaltedexUpgradedAgent;

public class GaltedexUpgradeService extends Service {
	
	private final static String TAG ="GaltedexUpgradeService";
	
	private Handler upgradeHandler = null;
	private static Context ctx = null;
	
	private static final long CHECK_UPGRADE_PROCESS_TIME = 4 * 60 * 60 * 1000;
	private static final long CHECK_UPGRADE_PROCESS_DELAY_TIME = 3000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        upgradeHandler = new Handler();
        // Stored statically so the runnable can pass the service to excuteUpgrade as its context.
        ctx = this;
      
    }
    
    
    
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Removing any pending run first means repeated start commands restart the 3-second
    	// countdown instead of queueing extra checks.
    	upgradeHandler.removeCallbacks(upgradeProcessRun);
		upgradeHandler.postDelayed(upgradeProcessRun, CHECK_UPGRADE_PROCESS_DELAY_TIME);
    	return super.onStartCommand(intent, flags, startId);
    }

	private Runnable upgradeProcessRun = new Runnable() {
		@Override
		public void run() {
			Log.v(TAG, "-------------------ctx->" + ctx.getPackageName());
			GaltedexUpgradedAgent.excuteUpgrade(ctx);
			checkUpgradeProcess();
		}
	};
	
	
    private void checkUpgradeProcess() {
    	// Each run reschedules itself and drops any pending copy first, so this handler keeps only
    	// one check queued.
    	upgradeHandler.removeCallbacks(upgradeProcessRun);
		upgradeHandler.postDelayed(upgradeProcessRun, CHECK_UPGRADE_PROCESS_TIME);
	}
    
}
