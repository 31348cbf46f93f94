package com.lorretec.appstore;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.GaltedexUpgradeImp.GaltedexUpgradedAgent;
import com.galtedex.auth.helper.AuthHelper;
import com.lorretec.appstore.download.aidl.RemoteProcess;
import com.lorretec.clean.CleanMainActivityTest;
import com.lorretec.spirit.ApkDownloadExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.mkit.engine.MKit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.PortalServer;
import standin.StoreServer;
import standin.UpgradeServer;
import standin.WebHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command (start.sh): the program under Robolectric, the Android host here, with the
 * stand-ins in stubs/, run as a box runs it. It starts the stand-in servers (store, portal, upgrade,
 * web host) and points the program at them through its own settings, gives the device a box's
 * figures, starts the application, then the launcher activity or the activity named on the command
 * line, and reads commands from standard input, one a line, standing for the engine's JavaScript,
 * the remote control and the box:
 * <pre>
 * plugin SERVICE ACTION [JSON array]   a call from JavaScript through the engine bridge
 * key KEYCODE_NAME|CODE [SCANCODE] [held]  a key press (down, then up) on the current screen or
 *                                      its dialog; held: the down repeated, then up
 * click ID_NAME                        a click on a view of the showing dialog or the current screen
 * broadcast ACTION [DATA_URI] [JSON object]  a broadcast with data and extras
 * open CLASS [JSON object]             opens an activity (".activity.AboutActivity" or a full name)
 * service CLASS [JSON object]          starts a service, as another app or the system would
 * usb [FOLDER]                         plugs a folder in as a USB drive; without one, pulls it out
 * network off|on                       cuts or restores the connection
 * spirit [URL]                         the APK download prompt, called as its callers would
 * js NAME METHOD [JSON array]          a call from the page's script to the object the current
 *                                      screen's WebView was given under NAME
 * wait SECONDS                         lets the program run on before the next command
 * screen                               prints the current screen
 * quit
 * </pre>
 * The main looper's clock follows real time, between commands too. After each command it carries
 * out what the app asked of Android, as a device would: activities (in the order started) and
 * services it started or bound are created (bound connections get the service's onBind binder,
 * through RemoteProcess for a service in a process of its own, whose killed process ends and comes
 * back), stopped and unbound services are destroyed, a page a WebView loads finishes loading, a finished
 * activity is destroyed and the one below comes back, the system installer and uninstaller do
 * what the user confirms (package events one at a time), and each dialog and toast that shows is
 * printed. Plugin results are printed by the engine stand-in ("JS <- ..."), each screen that
 * opens by this host.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = { Start.Binds.class, Start.TvSettings.class,
		Start.Space.class, Start.Pages.class, Start.Wallpaper.class, CleanMainActivityTest.ShadowProcessMemory.class })
public class Start {
	/** bindService calls not yet carried out: intent, connection, flags */
	static final List<Object[]> sBinds = new ArrayList<Object[]>();

	final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	final Map<ComponentName, ServiceController<?>> services = new HashMap<ComponentName, ServiceController<?>>();
	/** the services started (not only bound), and each connection made with its service */
	final Set<ComponentName> started = new HashSet<ComponentName>();
	final Map<ServiceConnection, ComponentName> connections = new HashMap<ServiceConnection, ComponentName>();
	/** the dialogs showing, in the order they showed */
	final Set<Dialog> dialogs = new LinkedHashSet<Dialog>();
	private int mStartId;
	private int mCallbacks;
	private int mToasts;
	private int mUnbinds;
	/** when the host started, in real time and on the main looper's clock */
	private final long mRealStart = System.currentTimeMillis();
	private final long mClockStart = SystemClock.uptimeMillis();
	/** the stand-ins' addresses, by the names commands may write them with: {store}, {portal}, ... */
	private final Map<String, String> mAddresses = new HashMap<String, String>();
	private WebHost mWebHost;
	private StorageVolume mPrimary;
	private File mUsb;
	private NetworkInfo mNetwork;

	/** Keeps each bindService for the host, which connects it to the real service. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Binds extends ShadowContextImpl {
		@Implementation
		protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
			validateServiceIntent(service);
			synchronized (sBinds) {
				sBinds.add(new Object[] { service, conn, flags });
			}
			return true;
		}

		/** A broadcast carries its intent as it was when sent, as Android's copy of it does. */
		@Implementation
		protected void sendBroadcast(Intent intent) {
			super.sendBroadcast(new Intent(intent));
		}
	}

	/** A TV's framework setting: out of touch mode from the start (config_defaultInTouchMode false). */
	@Implements(Resources.class)
	public static class TvSettings extends ShadowResources {
		@RealObject
		private Resources mResources;

		@Implementation
		protected boolean getBoolean(int id) {
			return id != com.android.internal.R.bool.config_defaultInTouchMode
					&& reflector(ResourcesDirect.class, mResources).getBoolean(id);
		}
	}

	@ForType(Resources.class)
	interface ResourcesDirect {
		@Direct
		boolean getBoolean(int id);
	}

	/** The device's folders (as ShadowStatFs keeps them) and the folders of this machine whose space they have. */
	static final TreeMap<String, File> sSpaces = new TreeMap<String, File>();

	/**
	 * StatFs reads the file system of its folder when made or restat, as a device's does: the space
	 * of the machine's folder that stands for the device folder holding the path.
	 */
	@Implements(StatFs.class)
	public static class Space extends ShadowStatFs {
		@Implementation
		protected void restat(String path) {
			synchronized (sSpaces) {
				String folder = null;
				for (String device : sSpaces.keySet()) {
					folder = path.startsWith(device) ? device : folder;
				}
				if (folder != null) {
					File real = sSpaces.get(folder);
					registerStats(folder, (int) (real.getTotalSpace() / BLOCK_SIZE),
							(int) (real.getFreeSpace() / BLOCK_SIZE), (int) (real.getUsableSpace() / BLOCK_SIZE));
				}
			}
			super.restat(path);
		}
	}

	/** The renderer: a page that loadUrl asks for finishes loading (onPageStarted, onPageFinished). */
	@Implements(WebView.class)
	public static class Pages extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	/** The box's wallpaper manager: prints what it is given, which moves the wallpaper. */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		@Implementation
		protected void setWallpaperOffsetSteps(float xStep, float yStep) {
			System.out.println("wallpaper manager: offset steps " + xStep + "," + yStep);
		}

		@Implementation
		protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
			System.out.println("wallpaper manager: offsets " + xOffset + "," + yOffset);
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("start.activity", args[0]);
		}
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// the program reaches only this machine: a connection to another host is refused, and so is
		// the look-up of a host name other than this machine's, which would ask a name server (the LAN
		// screen asks a public web host for its own address); reading an address (port -1 with an
		// address, as NetworkInterface.getInterfaceAddresses does) asks nobody
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkConnect(String host, int port) {
				boolean address = host.matches("[\\d.]+") || host.contains(":");
				if (!"127.0.0.1".equals(host) && !"localhost".equals(host) && !(port == -1 && address)) {
					throw new SecurityException("only this machine: " + host);
				}
			}
		});
		device();
		servers();
		start(System.getProperty("start.activity"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line.trim());
				}
			} catch (Exception e) {
				System.out.println("error " + e);
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		// the program runs on while no command comes
		for (String line; !"quit".equals(line = lines.poll(10, TimeUnit.MILLISECONDS));) {
			try {
				if (line == null) {
					step();
				} else {
					command(line);
					drain();
				}
			} catch (Throwable e) {
				System.out.println("error " + e);
			}
		}
	}

	/**
	 * The device's figures, as a box has them: this machine's free and total space for the data
	 * directory (start.sh makes it a folder of this machine) and the mounted external storage (also
	 * the primary storage volume), its memory, its Wi-Fi address, and the system properties of the
	 * box, with this machine's hardware address as the box's MAC; the properties are set before the
	 * application starts (the start's application is made when first asked for), as a box has them
	 * from boot. Like a TV it is out of touch mode (and, by the start's qualifiers, has a TV's
	 * landscape screen and UI mode).
	 */
	void device() throws Exception {
		ShadowSystemProperties.override("sys.devices.type", "stb");
		ShadowSystemProperties.override("sys.devices.swv", "1.0");
		ShadowSystemProperties.override("persist.sys.area.id", "0571");
		for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = card.isLoopback() || !card.isUp() ? null : card.getHardwareAddress();
			if (mac != null && mac.length == 6) {
				ShadowSystemProperties.override("persist.sys.eth_mac", String.format("%02x:%02x:%02x:%02x:%02x:%02x",
						mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
				break;
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mPrimary = new StorageVolumeBuilder("primary", sd, "内部存储", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsPrimary(true).build();
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(mPrimary);
		space(new File("/data"), Environment.getDataDirectory());
		space(Environment.getDataDirectory(), Environment.getDataDirectory());
		space(sd, sd);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			long kb = line.matches("\\w+:\\s+\\d+ kB") ? Long.parseLong(line.replaceAll("\\D", "")) : 0;
			if (line.startsWith("MemTotal:")) {
				memory.totalMem = kb << 10;
			} else if (line.startsWith("MemAvailable:")) {
				memory.availMem = kb << 10;
			}
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// the box's Wi-Fi address is this machine's, so that its LAN pages can be reached here
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
	}

	/** StatFs of the path gives the total, free and available space of this machine's folder, read when asked. */
	private static void space(File path, File real) {
		synchronized (sSpaces) {
			sSpaces.put(path.getAbsolutePath(), real);
		}
	}

	/**
	 * Starts the stand-in servers and points the program at them through its own settings: the
	 * store by the ConfigServerUrlReceiver broadcast, the upgrade SDK by its server address, the
	 * sign-in by the addresses the box keeps. The portal and web host addresses go into plugin
	 * arguments and extras.
	 */
	void servers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreServer store = StoreServer.start();
		PortalServer portal = PortalServer.start();
		UpgradeServer upgrade = UpgradeServer.start();
		mWebHost = new WebHost();
		mAddresses.put("{store}", store.appUrl());
		mAddresses.put("{portal}", portal.getBaseUrl());
		mAddresses.put("{upgrade}", upgrade.getServerPath());
		mAddresses.put("{webhost}", mWebHost.url(""));
		System.out.println("stand-ins " + mAddresses);
		app.sendBroadcast(new Intent("com.lorretec.appstore.configserverurl.action").putExtra("APP_URL", store.appUrl()));
		GaltedexUpgradedAgent.setServerAddress(upgrade.getServerPath());
		AuthHelper.setAddressUrls(app, "{\"appstoreServerAddress\":\"" + store.appUrl() + "\",\"serverAddress\":\""
				+ portal.getBaseUrl() + "\",\"cibnUpdateAddress\":\"" + upgrade.getServerPath() + "\"}");
		drain();
	}

	/** Starts the launcher activity, or the named one, and carries out what the start asks. */
	void start(String activity) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = activity == null
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, className(activity));
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		drain();
	}

	void command(String line) throws Exception {
		for (Map.Entry<String, String> address : mAddresses.entrySet()) {
			line = line.replace(address.getKey(), address.getValue());
		}
		String[] w = line.split("\\s+", line.startsWith("plugin") || line.startsWith("js") ? 4 : 3);
		Application app = RuntimeEnvironment.getApplication();
		if (w[0].equals("plugin") && w.length >= 3) {
			MKit.getInstance().execute(w[1], w[2], w.length > 3 ? w[3] : "[]", w[1] + (++mCallbacks));
		} else if (w[0].equals("key") && w.length >= 2) {
			String[] k = line.split("\\s+");
			boolean held = k[k.length - 1].equals("held");
			int code = k[1].matches("\\d+") ? Integer.parseInt(k[1])
					: KeyEvent.class.getField(k[1].startsWith("KEYCODE_") ? k[1] : "KEYCODE_" + k[1]).getInt(null);
			int scanCode = k.length > (held ? 3 : 2) ? Integer.parseInt(k[2]) : 0;
			long now = SystemClock.uptimeMillis();
			String taken = "held " + k[1] + ":";
			for (int repeat = 0; repeat < (held ? 3 : 1); repeat++) {
				taken += " DOWN " + (key(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, repeat, 0, 0, scanCode)) ? "consumed" : "passed on") + ",";
			}
			taken += " UP " + (key(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, 0, scanCode)) ? "consumed" : "passed on");
			if (held) {
				System.out.println(taken);
			}
		} else if (w[0].equals("click") && w.length == 2) {
			int id = app.getResources().getIdentifier(w[1], "id", app.getPackageName());
			if (id == 0) {
				id = app.getResources().getIdentifier(w[1], "id", "android");
			}
			View view = null;
			for (Dialog dialog : dialogs) {
				View found = dialog.findViewById(id);
				view = found != null ? found : view;
			}
			(view != null ? view : current().findViewById(id)).performClick();
		} else if (w[0].equals("broadcast") && w.length >= 2) {
			// the data URI, if any, then the extras
			String[] more = w.length > 2 && !w[2].startsWith("{") ? w[2].split("\\s+", 2) : new String[] { null, w.length > 2 ? w[2] : null };
			Intent intent = extras(new Intent(w[1]), more.length > 1 ? more[1] : null);
			broadcast(more[0] == null ? intent : intent.setData(Uri.parse(more[0])));
		} else if (w[0].equals("open") && w.length >= 2) {
			app.startActivity(extras(new Intent().setClassName(app, className(w[1])), w.length > 2 ? w[2] : null)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (w[0].equals("service") && w.length >= 2) {
			app.startService(extras(new Intent().setClassName(app, className(w[1])), w.length > 2 ? w[2] : null));
		} else if (w[0].equals("usb")) {
			usb(w.length > 1 ? new File(w[1]) : null);
		} else if (w[0].equals("network") && w.length == 2) {
			ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
			mNetwork = mNetwork == null ? connectivity.getActiveNetworkInfo() : mNetwork;
			boolean on = w[1].equals("on");
			for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
				shadowOf(network).setConnectionStatus(on && network.getType() == mNetwork.getType()
						? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			}
			shadowOf(mNetwork).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(connectivity).setActiveNetworkInfo(on ? mNetwork : null);
			// sticky, as on Android: a receiver registered later gets the last one
			app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
		} else if (w[0].equals("spirit")) {
			ApkDownloadExample.run(app, w.length > 1 ? w[1] : mWebHost.url("/app.apk"));
		} else if (w[0].equals("js") && w.length >= 3) {
			js(w[1], w[2], new JSONArray(w.length > 3 ? w[3] : "[]"));
		} else if (w[0].equals("wait") && w.length == 2) {
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; Thread.sleep(10)) {
				step();
			}
		} else if (w[0].equals("screen")) {
			show(current());
		} else if (line.length() > 0) {
			System.out.println("unknown command: " + line);
		}
	}

	/**
	 * A key event to the dialog showing last, else to the current screen; true when it was consumed.
	 * A direction key that nothing consumed moves the focus, as the box's window does.
	 */
	private boolean key(KeyEvent event) {
		Window window = top() != null ? top().getWindow() : current().getWindow();
		boolean consumed = window.getCallback().dispatchKeyEvent(event);
		if (consumed || event.getAction() != KeyEvent.ACTION_DOWN) {
			return consumed;
		}
		int direction = 0;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			direction = View.FOCUS_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			direction = View.FOCUS_RIGHT;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			direction = View.FOCUS_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			direction = View.FOCUS_DOWN;
			break;
		default:
			return false;
		}
		View focused = window.getDecorView().findFocus();
		View next = focused == null ? null : focused.focusSearch(direction);
		return focused == null ? window.getDecorView().restoreDefaultFocus() : next != null && next.requestFocus(direction);
	}

	/**
	 * A call from the page's script: the method of that name (marked @JavascriptInterface, taking as
	 * many arguments) of the object the current screen's WebView was given under the name, called on
	 * a thread of its own as the renderer's bridge does, each JSON value as the parameter's type.
	 * Prints what it returns and the broadcasts it sent.
	 */
	private void js(String name, String method, JSONArray args) throws Exception {
		WebView web = webView(current().getWindow().getDecorView());
		Object bridge = web == null ? null : ((ShadowWebView) Shadow.extract(web)).getJavascriptInterface(name);
		if (bridge == null) {
			System.out.println("error no object " + name + " in this screen's page");
			return;
		}
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length() && m.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.length()];
				for (int i = 0; i < values.length; i++) {
					Class<?> type = m.getParameterTypes()[i];
					values[i] = type == int.class ? args.getInt(i) : type == long.class ? args.getLong(i)
							: type == boolean.class ? args.getBoolean(i) : type == double.class ? args.getDouble(i)
							: args.isNull(i) ? null : args.getString(i);
				}
				Application app = RuntimeEnvironment.getApplication();
				int before = shadowOf(app).getBroadcastIntents().size();
				Object[] result = new Object[1];
				Thread call = new Thread(() -> {
					try {
						result[0] = m.invoke(bridge, values);
					} catch (InvocationTargetException e) {
						result[0] = e.getCause();
					} catch (Exception e) {
						result[0] = e;
					}
				}, "JavaBridge");
				call.start();
				call.join();
				System.out.println(result[0] instanceof Throwable ? "error " + result[0] : "JS <- " + name + "." + method + " "
						+ (m.getReturnType() == void.class ? "undefined"
						: result[0] instanceof String ? JSONObject.quote((String) result[0]) : result[0]));
				List<Intent> sent = shadowOf(app).getBroadcastIntents();
				for (Intent intent : sent.subList(before, sent.size())) {
					System.out.println("broadcast sent: " + intent.toUri(0));
				}
				return;
			}
		}
		System.out.println("error no method " + method + " taking " + args.length() + " of " + name);
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	/** The dialog that showed last of those showing, or null. */
	private Dialog top() {
		Dialog top = null;
		for (Dialog dialog : dialogs) {
			top = dialog;
		}
		return top;
	}

	/**
	 * Pulls out the USB drive plugged in (MEDIA_EJECT), then plugs the folder in, when one is given:
	 * a mounted removable volume at a link whose path holds "usb", with the folder's space, and
	 * MEDIA_MOUNTED.
	 */
	private void usb(File folder) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StorageManager storage = app.getSystemService(StorageManager.class);
		if (mUsb != null) {
			shadowOf(storage).resetStorageVolumeList();
			shadowOf(storage).addStorageVolume(mPrimary);
			broadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(mUsb)));
			mUsb = null;
		}
		if (folder != null) {
			File drive = new File(app.getCacheDir(), "usb");
			Files.deleteIfExists(drive.toPath());
			Files.createSymbolicLink(drive.toPath(), folder.getAbsoluteFile().toPath());
			space(drive, folder);
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", drive, "USB", Process.myUserHandle(),
					Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
			broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
			mUsb = drive;
		}
	}

	/**
	 * Runs the main looper and carries out what the app asks, until a short while passes with
	 * nothing new (background threads get that while to ask).
	 */
	void drain() throws Exception {
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 200; Thread.sleep(10)) {
			if (step()) {
				quiet = System.currentTimeMillis();
			}
		}
	}

	/** Brings the main looper's clock up to real time, running what falls due, then one round of the host's work. */
	boolean step() throws Exception {
		long behind = System.currentTimeMillis() - mRealStart - (SystemClock.uptimeMillis() - mClockStart);
		if (behind > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(behind, TimeUnit.MILLISECONDS);
		} else {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return carryOut();
	}

	/** One round of the host's work; true when it did anything. */
	boolean carryOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean did = false;
		// the activities started since the last round, oldest first (Robolectric hands out the newest first)
		List<Intent> starts = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			starts.add(0, intent);
		}
		for (Intent intent : starts) {
			did = true;
			ComponentName target = intent.getComponent();
			ResolveInfo resolved = target == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
			if (resolved != null) {
				target = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
			}
			if (target == null || !target.getPackageName().equals(app.getPackageName())) {
				// another app's screen (the system installer, a launched game): the device shows it
				System.out.println("outside the app: " + intent.toUri(0));
				if (Intent.ACTION_VIEW.equals(intent.getAction())
						&& "application/vnd.android.package-archive".equals(intent.getType())) {
					install(new File(intent.getData().getPath()));
				} else if (Intent.ACTION_DELETE.equals(intent.getAction()) && "package".equals(intent.getScheme())) {
					uninstall(intent.getData().getSchemeSpecificPart());
				}
				continue;
			}
			ActivityController<?> opened = Robolectric.buildActivity(
					Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup();
			if (!activities.isEmpty()) {
				activities.get(activities.size() - 1).pause().stop();
			}
			activities.add(opened);
			show(opened.get());
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).get().isFinishing()) {
				boolean wasTop = i == activities.size() - 1;
				ActivityController<?> gone = activities.remove(i);
				(wasTop ? gone.pause().stop() : gone).destroy();
				if (wasTop && activities.isEmpty()) {
					System.out.println("no screen");
				} else if (wasTop) {
					show(activities.get(activities.size() - 1).restart().resume().get());
				}
				did = true;
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; did = true) {
			started.add(intent.getComponent());
			RemoteProcess process = RemoteProcess.of(intent.getComponent());
			if (process != null) {
				service(intent);
				process.start(intent, ++mStartId);
			} else {
				service(intent).withIntent(intent).startCommand(0, ++mStartId);
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; did = true) {
			started.remove(intent.getComponent());
			release(intent.getComponent());
		}
		for (ComponentName name : new ArrayList<ComponentName>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				started.remove(name);
				did |= release(name);
			}
		}
		synchronized (sBinds) {
			for (Iterator<Object[]> it = sBinds.iterator(); it.hasNext();) {
				Object[] bind = it.next();
				Intent intent = (Intent) bind[0];
				if (services.containsKey(intent.getComponent()) || ((Integer) bind[2] & Context.BIND_AUTO_CREATE) != 0) {
					it.remove();
					connections.put((ServiceConnection) bind[1], intent.getComponent());
					RemoteProcess process = RemoteProcess.of(intent.getComponent());
					if (process != null) {
						service(intent);
						process.connect(intent, (ServiceConnection) bind[1], (Integer) bind[2]);
					} else {
						((ServiceConnection) bind[1]).onServiceConnected(intent.getComponent(), service(intent).get().onBind(intent));
					}
					did = true;
				}
			}
		}
		List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
		for (; mUnbinds < unbound.size(); mUnbinds++, did = true) {
			ComponentName name = connections.remove(unbound.get(mUnbinds));
			RemoteProcess process = name == null ? null : RemoteProcess.of(name);
			if (process != null) {
				process.disconnect(unbound.get(mUnbinds));
			}
			if (name != null && !connections.containsValue(name)) {
				services.get(name).unbind();
				release(name);
			}
		}
		// a service process that was killed ends, and its service comes back as Android brings it
		for (RemoteProcess process : RemoteProcess.all()) {
			if (process.endIfKilled()) {
				System.out.println("process of " + process.name.getClassName() + " ended"
						+ (process.controller() != null ? ", service created again" : ""));
				services.remove(process.name);
				if (process.controller() != null) {
					services.put(process.name, process.controller());
				}
				did = true;
			}
		}
		dialogs.removeIf(dialog -> !dialog.isShowing());
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing() && dialogs.add(dialog)) {
				System.out.println("dialog " + dialog.getClass().getSimpleName());
				show(dialog.findViewById(android.R.id.content), "  ");
				did = true;
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++, did = true) {
			Toast toast = toasts.get(mToasts);
			if (toast.getView() != null) {
				System.out.println("toast");
				show(toast.getView(), "  ");
			} else {
				System.out.println("toast \"" + ReflectionHelpers.getField(shadowOf(toast), "text") + "\"");
			}
		}
		return did;
	}

	/**
	 * The system installer, once the user confirms: installs the package of the APK file with the
	 * activities it declares and their intent filters (so its launcher activity opens), then tells
	 * the receivers as the system does.
	 */
	private void install(File apk) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		if (info == null) {
			System.out.println("installer: no package in " + apk);
			return;
		}
		if (info.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("installer: " + info.packageName + " " + info.versionName
					+ " replaces this app, which the box then starts again; here it runs on as it was");
			return;
		}
		boolean replacing = installed(info.packageName);
		info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
		shadowOf(pm).installPackage(info);
		for (PackageParser.Activity activity : new PackageParser().parsePackage(apk, 0).activities) {
			shadowOf(pm).addActivityIfNotPresent(activity.getComponentName());
			for (IntentFilter filter : activity.intents) {
				shadowOf(pm).addIntentFilterForActivity(activity.getComponentName(), filter);
			}
		}
		System.out.println("installer: installed " + info.packageName + " " + info.versionName);
		if (replacing) {
			packageEvent(Intent.ACTION_PACKAGE_REMOVED, info.packageName, true);
		}
		packageEvent(Intent.ACTION_PACKAGE_ADDED, info.packageName, replacing);
		if (replacing) {
			packageEvent(Intent.ACTION_PACKAGE_REPLACED, info.packageName, true);
		}
	}

	/** The system uninstaller, once the user confirms. */
	private void uninstall(String packageName) throws Exception {
		if (!installed(packageName)) {
			System.out.println("uninstaller: " + packageName + " is not installed");
			return;
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
		System.out.println("uninstaller: removed " + packageName);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, packageName, false);
	}

	private static boolean installed(String packageName) {
		try {
			RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A package broadcast as the system sends it. */
	private static void packageEvent(String action, String packageName, boolean replacing) throws Exception {
		broadcast(new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing));
	}

	/**
	 * A broadcast as the system sends it, to every receiver whose filter matches: Robolectric
	 * registers the manifest's receivers by their actions only, so one with data also goes to the
	 * manifest receivers that the package manager resolves for it.
	 */
	private static void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent);
		// delivered to the registered receivers before anything else is sent, as Android does
		shadowOf(Looper.getMainLooper()).idle();
		if (intent.getData() != null) {
			for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
				Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class)
						.getDeclaredConstructor().newInstance().onReceive(app, intent);
			}
		}
	}

	/** The service of this intent, created on first use. */
	private ServiceController<?> service(Intent intent) throws Exception {
		ServiceController<?> service = services.get(intent.getComponent());
		RemoteProcess process = service == null ? RemoteProcess.of(intent.getComponent()) : null;
		if (process != null) {
			service = process.service(intent);
			services.put(intent.getComponent(), service);
		} else if (service == null) {
			service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Service.class), intent).create();
			services.put(intent.getComponent(), service);
		}
		return service;
	}

	/** Destroys the service when it is neither started nor bound any more; true when it did. */
	private boolean release(ComponentName name) {
		if (!services.containsKey(name) || started.contains(name) || connections.containsValue(name)) {
			return false;
		}
		ServiceController<?> service = services.remove(name);
		RemoteProcess process = RemoteProcess.of(name);
		if (process != null) {
			process.destroy();
		} else {
			service.destroy();
		}
		System.out.println("service stopped " + name.getClassName());
		return true;
	}

	Activity current() {
		if (activities.isEmpty()) {
			throw new IllegalStateException("no screen");
		}
		return activities.get(activities.size() - 1).get();
	}

	private static String className(String name) {
		return name.startsWith(".") ? "com.lorretec.appstore" + name : name;
	}

	private static Intent extras(Intent intent, String json) throws Exception {
		JSONObject extras = new JSONObject(json == null ? "{}" : json);
		for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = extras.get(key);
			if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else {
				intent.putExtra(key, String.valueOf(value));
			}
		}
		return intent;
	}

	/**
	 * Prints the screen: its activity, then each view that is not gone (id name, class, text or
	 * picture; the focused one marked *), indented by depth.
	 */
	static void show(Activity activity) {
		System.out.println("screen " + activity.getClass().getName());
		show((ViewGroup) activity.findViewById(android.R.id.content), "  ");
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		String id = "-";
		if (view.getId() != View.NO_ID) {
			try {
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = Integer.toHexString(view.getId());
			}
		}
		// a view without children shows its picture: an image view's own, or its background
		Drawable picture = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		int art = picture == null || (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) ? 0
				: shadowOf(picture).getCreatedFromResId();
		System.out.println(indent + (view.isFocused() ? "*" : "") + id + " " + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
				+ (art > 0 ? " [" + view.getResources().getResourceEntryName(art) + "]" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
