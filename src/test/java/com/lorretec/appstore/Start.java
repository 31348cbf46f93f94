package com.lorretec.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowContextImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start command (start.sh): the program under Robolectric, the Android host here, with the
 * stand-ins in stubs/. It starts the application, then the launcher activity or the activity named
 * on the command line, and reads commands from standard input, one a line, standing for the
 * engine's JavaScript and the remote control:
 * <pre>
 * plugin SERVICE ACTION [JSON array]   a call from JavaScript through the engine bridge
 * key KEYCODE_NAME|CODE [SCANCODE]     a key press (down, then up) on the current screen
 * click ID_NAME                        a click on a view of the current screen
 * broadcast ACTION [JSON object]       a broadcast with extras
 * open CLASS [JSON object]             opens an activity (".activity.AboutActivity" or a full name)
 * screen                               prints the current screen
 * quit
 * </pre>
 * After each command it carries out what the app asked of Android, as a device would: activities
 * and services it started or bound are created (bound connections get the service's onBind
 * binder), a finished activity is destroyed and the one below comes back. Plugin results are
 * printed by the engine stand-in ("JS <- ..."), each screen that opens by this host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Binds.class)
public class Start {
	/** bindService calls not yet carried out: intent, connection, flags */
	static final List<Object[]> sBinds = new ArrayList<Object[]>();

	final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	final Map<ComponentName, ServiceController<?>> services = new HashMap<ComponentName, ServiceController<?>>();
	private int mStartId;
	private int mCallbacks;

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
		// the program reaches only this machine: a fixed outside host named in the code (the LAN
		// screen asks a public web host for its own address) is refused before any lookup
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkConnect(String host, int port) {
				if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
					throw new SecurityException("only this machine: " + host);
				}
			}
		});
		start(System.getProperty("start.activity"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			try {
				command(line.trim());
				drain();
			} catch (Exception e) {
				System.out.println("error " + e);
			}
		}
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
		String[] w = line.split("\\s+", line.startsWith("plugin") ? 4 : 3);
		Application app = RuntimeEnvironment.getApplication();
		if (w[0].equals("plugin") && w.length >= 3) {
			MKit.getInstance().execute(w[1], w[2], w.length > 3 ? w[3] : "[]", w[1] + (++mCallbacks));
		} else if (w[0].equals("key") && w.length >= 2) {
			int code = w[1].matches("\\d+") ? Integer.parseInt(w[1])
					: KeyEvent.class.getField(w[1].startsWith("KEYCODE_") ? w[1] : "KEYCODE_" + w[1]).getInt(null);
			int scanCode = w.length > 2 ? Integer.parseInt(w[2]) : 0;
			long now = SystemClock.uptimeMillis();
			current().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, 0, scanCode));
			current().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, 0, scanCode));
		} else if (w[0].equals("click") && w.length == 2) {
			current().findViewById(app.getResources().getIdentifier(w[1], "id", app.getPackageName())).performClick();
		} else if (w[0].equals("broadcast") && w.length >= 2) {
			app.sendBroadcast(extras(new Intent(w[1]), w.length > 2 ? w[2] : null));
		} else if (w[0].equals("open") && w.length >= 2) {
			app.startActivity(extras(new Intent().setClassName(app, className(w[1])), w.length > 2 ? w[2] : null)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (w[0].equals("screen")) {
			show(current());
		} else if (line.length() > 0) {
			System.out.println("unknown command: " + line);
		}
	}

	/**
	 * Runs the main looper and carries out the activities and services asked for, until a short
	 * while passes with nothing new (background threads get that while to ask).
	 */
	void drain() throws Exception {
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 200; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (carryOut()) {
				quiet = System.currentTimeMillis();
			}
		}
	}

	/** One round of the host's work; true when it did anything. */
	boolean carryOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean did = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; did = true) {
			ComponentName target = intent.getComponent();
			ResolveInfo resolved = target == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
			if (resolved != null) {
				target = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
			}
			if (target == null || !target.getPackageName().equals(app.getPackageName())) {
				// another app's screen (the system installer, a launched game): the device shows it
				System.out.println("outside the app: " + intent.toUri(0));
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
			service(intent).withIntent(intent).startCommand(0, ++mStartId);
		}
		synchronized (sBinds) {
			for (Iterator<Object[]> it = sBinds.iterator(); it.hasNext();) {
				Object[] bind = it.next();
				Intent intent = (Intent) bind[0];
				if (services.containsKey(intent.getComponent()) || ((Integer) bind[2] & Context.BIND_AUTO_CREATE) != 0) {
					it.remove();
					((ServiceConnection) bind[1]).onServiceConnected(intent.getComponent(), service(intent).get().onBind(intent));
					did = true;
				}
			}
		}
		return did;
	}

	/** The service of this intent, created on first use. */
	private ServiceController<?> service(Intent intent) throws Exception {
		ServiceController<?> service = services.get(intent.getComponent());
		if (service == null) {
			service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Service.class), intent).create();
			services.put(intent.getComponent(), service);
		}
		return service;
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

	/** Prints the screen: its activity, then each view (id name, class, text), indented by depth. */
	static void show(Activity activity) {
		System.out.println("screen " + activity.getClass().getName());
		show((ViewGroup) activity.findViewById(android.R.id.content), "  ");
	}

	private static void show(View view, String indent) {
		String id = "-";
		if (view.getId() != View.NO_ID) {
			try {
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = Integer.toHexString(view.getId());
			}
		}
		System.out.println(indent + id + " " + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
