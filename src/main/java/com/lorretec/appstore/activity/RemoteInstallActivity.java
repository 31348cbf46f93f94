/*
 * Shows a local network address for remote installs and installs package files announced by
 * broadcast. onCreate binds WebService, registers a permission-guarded receiver, and starts a
 * background lookup of the device IP. The lookup posts its result to MyHandler, which writes it
 * into the TextView as a URL. Each broadcast's "fileName" extra goes to InstallAppStatues, whose
 * install() shows an InstallDialog and then calls AppManagerService from a worker thread.
 * onDestroy unregisters, unbinds and sets activityFinish.
 */
package com.lorretec.appstore.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorretec.appstore.Manifest;
import com.lorretec.appstore.R;
import com.lorretec.appstore.remoteinstall.WebService;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.InstallAppStatues;
import com.lorretec.appstore.view.InstallDialog;

import java.lang.ref.WeakReference;
import java.net.Socket;

/**
 * 实现内网安装activity
 */
public class RemoteInstallActivity extends BaseActivity{
	private static String TAG = "RemoteInstallAcitivity";

    /**
     * Static flag that is reset in onResume and set after onDestroy, so other classes can read
     * whether this screen has ended.
     */
    public static boolean activityFinish = false;

 	private MyHandler mHandler = null;
 	/**
 	 * Message code that MyHandler uses to recognise the IP lookup result.
 	 */
 	private static final int REQUST_SUCCESS = 0x103;
	private TextView urlText;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect, so any use must check
     * it first.
     */
    private WebService webservice;  // webService实现

    // webService 绑定
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webservice = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// The cast works only while WebService returns a MyBinder from its bind.
        	webservice = ((WebService.MyBinder) service).getService();

        }
    };

    private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remote_install);
        mHandler = new MyHandler(this);
        urlText = (TextView) findViewById(R.id.local_address);
        // The handler must already exist at this point, because the lookup thread may post its
        // result at any time after this call.
        getLocalIpAddress();

        intent = new Intent(RemoteInstallActivity.this,WebService.class);
       
        bindService(intent, conn, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered with a required permission, so only senders holding
        // REMOTE_INSTALL can reach it. The maximum priority orders it first among
        // ordered-broadcast receivers.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("com.remote.install.action");
        remoteInstallReceiver = new RemoteInstallReceiver();
        registerReceiver(remoteInstallReceiver, filter, Manifest.permission.REMOTE_INSTALL, null);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		stopService(intent);
		unregisterReceiver(remoteInstallReceiver);
		unbindService(conn);
        activityFinish = true;
   }

   @Override
   protected void onResume() {
	   super.onResume();
		activityFinish = false;
	}

	private RemoteInstallReceiver remoteInstallReceiver;
   
   	@Override
   	protected void onStart() {
   		super.onStart();
   	}

    @Override
    protected void onStop() {
        super.onStop();
        
        // The service is still bound with BIND_AUTO_CREATE at this point, so stopping it here does
        // not end it. It ends after unbindService in onDestroy.
        stopService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    class RemoteInstallReceiver extends BroadcastReceiver{

        private Context mContext;

        @Override
		public void onReceive(final Context context, Intent intent) {
            // Null if the sender left out the extra; the value is passed on unchecked.
            final String filePath = intent.getStringExtra("fileName");
            mContext = context;
            new InstallAppStatues(context,filePath){
				@Override
				public void install() {
					final InstallDialog dialog = new InstallDialog(context,filePath, true);
                    // Uid 1000 is the Android system uid, and only then is the dialog's first
                    // message sent up front.
                    if (android.os.Process.myUid() == 1000) {
                        dialog.sendFirstMsg();
                    }
					new Thread(new Runnable() {
						public void run() {
							try {
								// The one-second wait and the install run off the main thread. An
								// interrupt skips the install entirely.
								Thread.sleep(1000);
								// The mContext field holds the context from the most recent
								// broadcast.
								AppManagerService.getInstance(RemoteInstallReceiver.this.mContext).installApplication(
										AppManagerService.ChooseType.ALL, filePath, dialog);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			};
		}
    }


	private void getLocalIpAddress() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
               String ip="";
               try {
				    // Connecting out exposes the local address of the interface used for outbound
				    // traffic. Any failure, such as no route, falls back to the WiFi address.
				    Socket socket = new Socket("www.baidu.com", 80);
				    ip = socket.getLocalAddress().getHostAddress();
				} catch (Exception e1) {
					ip = getWifiIpAddress();
				}finally {
                   // The result is posted even if the fallback throws, in which case ip stays "".
                   Message msg = new Message();
                   msg.what = REQUST_SUCCESS;
                   msg.obj = ip;
                   mHandler.sendMessage(msg);
			   }
			}
		}).start();
	}


    private String getWifiIpAddress() {
        // WiFi is switched on only for the reading and restored afterwards.
        WifiManager wifiManager = (WifiManager)RemoteInstallActivity.this.getSystemService(Context.WIFI_SERVICE);

        // 判断 WiFi 是否开启，没有开启就打开 WiFi
        boolean wifiWasEnabled = wifiManager.isWifiEnabled();
        if (!wifiWasEnabled) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);

        if (!wifiWasEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        return ip;
    }

    private String intToIp(int i) {

        // Bytes are read low byte first, for example 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF ) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }


	private static class MyHandler extends Handler {

		private final WeakReference<RemoteInstallActivity> mActivity;

		public MyHandler(RemoteInstallActivity activity) {
			mActivity = new WeakReference<RemoteInstallActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// The weak reference lets a finished activity be collected; late results are dropped.
			if (mActivity.get() == null) {
                return;
            }

			switch (msg.what) {
			case REQUST_SUCCESS:
				// msg.obj is never null, because ip starts as "".
				String ip = msg.obj.toString();
				mActivity.get().setIpAddress(ip);
				break;
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and consumes the key; other keys keep the default handling.
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				//这个是远程安装页面，退出直接finish
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	private void setIpAddress(String ip) {
		if(urlText!=null){
			urlText.setText("http://"+ip+":8888/");
		}
	}
}
