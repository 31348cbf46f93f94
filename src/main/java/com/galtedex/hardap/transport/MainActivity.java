/*
 * Activity that sends configuration and status requests to a router through the action classes,
 * and logs what comes back. onCreate wires two buttons: the top one runs testSetWan and the bottom
 * one runs testSetWifiAP. The other private helpers follow the same pattern. Each builds a fresh
 * action object, makes one call and logs the result with LogUtil under TAG. All of them except
 * testGetVersionInfo start a new Thread for that work, so the click handler returns at once.
 * Exceptions are caught and printed, so a failed call leaves only a stack trace and never reaches
 * the UI.
 */
package com.galtedex.hardap.transport;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.galtedex.hardap.transport.action.DHCPAction;
import com.galtedex.hardap.transport.action.SysInfo;
import com.galtedex.hardap.transport.action.SysModeAction;
import com.galtedex.hardap.transport.action.WifiAPAction;
import com.galtedex.hardap.transport.action.WifiClientAction;
import com.galtedex.hardap.transport.log.LogUtil;
import com.galtedex.hardap.transport.model.DHCPInfo;
import com.galtedex.hardap.transport.model.SysparameterInfo;
import com.galtedex.hardap.transport.model.VersionInfo;
import com.galtedex.hardap.transport.model.WanInfo;
import com.galtedex.hardap.transport.model.WifiAPInfo;
import com.galtedex.hardap.transport.model.WirelessInfo;

import java.io.IOException;
import java.util.List;

import com.lorretec.appstore.R;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {

	/**
	 * Log tag shared by every LogUtil call in this activity.
	 */
	private String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both buttons are looked up by id. If the layout lacked either id, findViewById would
		// return null and the setOnClickListener call below would throw.
		Button btn = (Button) findViewById(com.lorretec.appstore.R.id.top);
		Button connbtn = (Button) findViewById(com.lorretec.appstore.R.id.bottom);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				testSetWan();
			}
		});

		connbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				testSetWifiAP();
			}
		});

	}

	/**
	 * The XmlPullParserException and IOException that setWifiOriginal can raise are caught and
	 * printed, so a failure only shows up as a stack trace.
	 */
	private void testSetWifiOriginal() {
		new Thread() {
			public void run() {
				try {
					WifiClientAction mWifiClientAction = new WifiClientAction();
					boolean rs = mWifiClientAction.setWifiOriginal();
					LogUtil.i(TAG, "----------------setWifiOriginal = " + rs);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Unlike the other helpers, this runs getVersionInfo directly on the calling thread, so a
	 * click handler calling it would wait for the full call.
	 */
	private void testGetVersionInfo() {
		try {
			SysInfo mSysInfo = new SysInfo();
			VersionInfo mVersionInfo = mSysInfo.getVersionInfo();
			LogUtil.i(TAG,
					"----------------mVersionInfo.getHardware()= "
							+ mVersionInfo.getHardware()
							+ "--------mVersionInfo.getSoftware()= "
							+ mVersionInfo.getSoftware());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void testGetSysparameter() {
		new Thread() {
			public void run() {
				try {
					SysInfo mSysInfo = new SysInfo();
					// Only the first entry of the returned list is used and cast to
					// SysparameterInfo. An empty list throws IndexOutOfBoundsException, which the
					// generic catch prints.
					SysparameterInfo si = (SysparameterInfo) mSysInfo.getSysparameter().get(0);
					LogUtil.i(
							TAG,
							si.getWifiSecurity_1() + " "
									+ si.getChannel_24_11() + "  "
									+ si.getChannel_58_2() + " "
									+ si.getMode_1() + " "
									+ si.getDefaultChannel() + " "
									+ si.getDefaultMode() + " "
									+ si.getDefaultWifiFrequency() + " "
									+ si.getDefaultWifiSecurity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testGetWifiAPInfo() {
		new Thread() {
			public void run() {
				try {
					WifiAPAction mWifiAPAction = new WifiAPAction();
					List<WifiAPInfo> rs = mWifiAPAction.getWifiAPInfo();
					// Entries 0 and 1 are read directly. With a one-element list the first line is
					// logged and then rs.get(1) throws, ending in the catch block.
					LogUtil.i(
							TAG,
							"00000000   " + rs.get(0).getApState() + "  "
									+ rs.get(0).getChannel() + "  "
									+ rs.get(0).getFequency() + "  "
									+ rs.get(0).getMode() + "  "
									+ rs.get(0).getPassword() + "  "
									+ rs.get(0).getSecurity() + "  "
									+ rs.get(0).getSsid() + "  "
									+ rs.get(0).getSsid_id());
					LogUtil.i(
							TAG,
							"111111111    " + rs.get(1).getApState() + "  "
									+ rs.get(1).getChannel() + "  "
									+ rs.get(1).getFequency() + "  "
									+ rs.get(1).getMode() + "  "
									+ rs.get(1).getPassword() + "  "
									+ rs.get(1).getSecurity() + "  "
									+ rs.get(1).getSsid() + "  "
									+ rs.get(1).getSsid_id());

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testSetWifiAP() {
		new Thread() {
			public void run() {
				try {
					WifiAPAction mWifiAPAction = new WifiAPAction();
					WifiAPInfo mWifiAPInfo = new WifiAPInfo();
					// Only state 0, ssid_id 6, frequency 1, security 0 and the SSID are set. Every
					// other WifiAPInfo field keeps its default when passed to setWifiAP.
					mWifiAPInfo.setApState(0);
					mWifiAPInfo.setSsid_id(6);
					mWifiAPInfo.setFequency(1);
					mWifiAPInfo.setSecurity(0);
					mWifiAPInfo.setSsid("2.4G wifi sec");
					boolean rs = mWifiAPAction.setWifiAP(mWifiAPInfo);
					LogUtil.i(TAG, "SetWifiAP = " + rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testGetDhcpInfo() {
		new Thread() {
			public void run() {
				try {
					DHCPAction mDHCPAction = new DHCPAction();
					DHCPInfo rs = mDHCPAction.getDhcpInfo();
					// The fields are concatenated with no separators, so adjacent values run
					// together in the log line.
					LogUtil.i(
							TAG,
							"return value" + rs.getBeginip()
									+ rs.getDhcpenable() + rs.getDns()
									+ rs.getDnsbak() + rs.getEndip()
									+ rs.getGateway() + rs.getMask()
									+ rs.getLanip());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testSetWifiFrequency() {
		new Thread() {
			public void run() {
				try {
					WifiAPAction mWifiAPAction = new WifiAPAction();
					// The boolean result of setWifiFrequency is logged and never checked.
					boolean rs = mWifiAPAction.setWifiFrequency(3);
					LogUtil.i(TAG, "SetWifiFrequency = " + rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testSetSysMode() {
		new Thread() {
			public void run() {
				try {
					SysModeAction mSysModeAction = new SysModeAction();
					// Sends mode 8 and only logs the boolean outcome.
					boolean rs = mSysModeAction.setSysMode(8);
					LogUtil.i(TAG, "SetSysMode = " + rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testGetSysMode() {
		new Thread() {
			public void run() {
				try {
					SysModeAction mSysModeAction = new SysModeAction();
					int rs = mSysModeAction.getSysMode();
					LogUtil.i(TAG, "getSysMode = " + rs);
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	private void testSetDhcp() {
		new Thread() {
			public void run() {
				// The DHCPInfo is built outside the try block, and only the two checked exceptions
				// from setDhcp are caught. Any runtime exception in this thread goes uncaught.
				DHCPAction mDHCPAction = new DHCPAction();
				DHCPInfo mDHCPInfo = new DHCPInfo();

				mDHCPInfo.setBeginip("192.168.8.1");
				mDHCPInfo.setDhcpenable(0);
				mDHCPInfo.setDns(null);
				mDHCPInfo.setDnsbak("10.10.98.25");
				mDHCPInfo.setEndip(null);
				mDHCPInfo.setMask("255.255.255.0");
				mDHCPInfo.setLanip("192.168.8.254");

				try {
					boolean rs = mDHCPAction.setDhcp(mDHCPInfo);
					LogUtil.i(TAG, "getSysMode = " + rs);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	private void testGetWanInfo() {
		new Thread() {
			public void run() {
				try {
					SysInfo mSysInfo = new SysInfo();
					// Same logging as testGetWanInfoCurrent, but the data comes from getWanInfo.
					WanInfo mWanInfo = mSysInfo.getWanInfo();
					LogUtil.i(
							TAG,
							"GetWanInfo = " + mWanInfo.getPassword()
									+ mWanInfo.getRj45plugged()
									+ mWanInfo.getUsername()
									+ mWanInfo.getWandns()
									+ mWanInfo.getWandnsbak()
									+ mWanInfo.getWangateway()
									+ mWanInfo.getWanip4addr()
									+ mWanInfo.getWanmacaddr()
									+ mWanInfo.getWanmask()
									+ mWanInfo.getWansettype());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testGetWanInfoCurrent() {
		new Thread() {
			public void run() {
				try {
					SysInfo mSysInfo = new SysInfo();
					WanInfo mWanInfo = mSysInfo.getWanInfoCurrent();
					LogUtil.i(
							TAG,
							"GetWanInfo = " + mWanInfo.getPassword()
									+ mWanInfo.getRj45plugged()
									+ mWanInfo.getUsername()
									+ mWanInfo.getWandns()
									+ mWanInfo.getWandnsbak()
									+ mWanInfo.getWangateway()
									+ mWanInfo.getWanip4addr()
									+ mWanInfo.getWanmacaddr()
									+ mWanInfo.getWanmask()
									+ mWanInfo.getWansettype());
					// The connection state is classified by exact string match on wansettype. Any
					// other value, including null (a constant's equals(null) is false), falls
					// through to the last branch.
					if ("PPPOE CONNECT"
							.equals(mWanInfo.getWansettype())) {
						LogUtil.i(TAG, "pppoe is connect");
					} else if ("PPPOE DISCONNECT"
							.equals(mWanInfo.getWansettype())) {
						LogUtil.i(TAG, "pppoe is disconnect");
					} else {
						LogUtil.i(TAG,
								"other way ,for example DHCP or STATIC ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testSetWan() {
		new Thread() {
			public void run() {
				try {
					SysInfo mSysInfo = new SysInfo();
					WanInfo mWanInfo = new WanInfo();
					// Only the WAN type is set. The username, password and address fields stay at
					// WanInfo defaults for setWan.
					mWanInfo.setWansettype("DHCP");
					boolean res = mSysInfo.setWan(mWanInfo);
					LogUtil.i(TAG, "SetWan res = " + res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testGetWirelessInfo() {
		new Thread() {
			public void run() {
				try {
					WifiAPAction mWifiAPAction = new WifiAPAction();
					// Only the first scan entry and the list size are logged for the "2.4g" band.
					// An empty list throws at wireList.get(0) and is caught below.
					List<WirelessInfo> wireList = mWifiAPAction
							.getWirelessInfo("2.4g");
					LogUtil.i(
							TAG,
							"GetWirelessInfo = " + wireList.get(0).getBssid()
									+ wireList.get(0).getCapabilities()
									+ wireList.get(0).getChannel()
									+ wireList.get(0).getConnectstate()
									+ wireList.get(0).getEncrypttype()
									+ wireList.get(0).getExtchannel()
									+ wireList.get(0).getLevel()
									+ wireList.get(0).getSsid() + "   "
									+ wireList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void testConnectWifi() {
		new Thread() {
			public void run() {
				try {
					WifiClientAction mWifiClientAction = new WifiClientAction();
					// On a true result the worker thread sleeps 35 s (35 * 1000 ms) and then polls
					// getConnectWifiStatus once. On false the status is never queried. An
					// interrupted sleep is caught by the generic catch.
					boolean result = mWifiClientAction.setConnectWifi(
							"94:ba:56:00:03:37", null);
					LogUtil.i(TAG, "ConnectWifi = " + result);
					if (result) {
						Thread.sleep(35 * 1000);
						int res = mWifiClientAction.getConnectWifiStatus();
						LogUtil.i(TAG, "+++++++++getConnectWifiStatus = " + res);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

}
