/*
 * Lets tests reach a service declared in its own process the way the app would across processes.
 * of() decides, per service, whether it lives in another process and caches one RemoteProcess per
 * component for the current application. service(), start() and connect() bring the service up and
 * hand each connection a Remote binder. After each step, a test calls endIfKilled() on each of
 * all() so that a Process.killProcess becomes a process death. The shared state this edits is the
 * ActivityManager shadow's running list and the download service's statics.
 */
package com.lorretec.appstore.download.aidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The boundary between the app's process and a service that the manifest puts in a process of its
 * own (android:process), which Robolectric, running every process in one JVM, does not draw. The
 * start command and the tests of the download service and the downloads list connect such a
 * service through it, as Android does:
 * <ul>
 * <li>a connection gets a binder that the Stub does not find as local (queryLocalInterface is
 * null), so every call goes through the generated Proxy and is parcelled, and the app gets copies;
 * <li>while the service runs, the running-processes list names its process, with a pid of its own;
 * <li>Process.killProcess of that pid ends the process: the service is destroyed with what lived
 * only in that process's memory, each connection gets onServiceDisconnected, and a service that
 * was started and is sticky, or is bound with BIND_AUTO_CREATE, is created again and reconnected.
 * </ul>
 */
public final class RemoteProcess {
	/** the processes of the current application, by their service */
	private static final Map<ComponentName, RemoteProcess> sProcesses = new HashMap<ComponentName, RemoteProcess>();
	/**
	 * The application the cached processes belong to. A different one, as each Robolectric test
	 * gets, empties the cache so that no test reuses another test's service controller.
	 */
	private static Application sApp;
	/**
	 * Each started process takes the next pid, so the first one is 20001. A process brought back
	 * after a kill gets a new pid that ShadowProcess.wasKilled has not recorded, so it is not
	 * ended a second time.
	 */
	private static int sLastPid = 20000;
	/** the classes whose code runs in the download service's process */
	private static final Pattern SERVICE_CODE = Pattern.compile(
			"com\\.lorretec\\.appstore\\.download\\.aidl\\.(AppDownloadService|AppDownloadTask|AppInstallTask|DownloadManager)\\b");

	public final ComponentName name;
	private final String mProcessName;
	private ServiceController<?> mService;
	private RunningAppProcessInfo mProcess;
	private boolean mSticky;
	/** each connection, with the intent and flags it was bound with */
	private final Map<ServiceConnection, Object[]> mConnections = new LinkedHashMap<ServiceConnection, Object[]>();
	/**
	 * Binders handed out since the service last started. A kill marks each one dead, so proxies
	 * the app still holds fail instead of reaching the new service.
	 */
	private final List<Remote> mBinders = new ArrayList<Remote>();

	private RemoteProcess(ComponentName name, String processName) {
		this.name = name;
		mProcessName = processName;
	}

	/** The process of the service when the manifest puts it in another process than the app's, else null. */
	public static RemoteProcess of(ComponentName name) {
		Application app = RuntimeEnvironment.getApplication();
		// Identity check: any new application object drops every cached process.
		if (sApp != app) {
			sApp = app;
			sProcesses.clear();
		}
		RemoteProcess process = sProcesses.get(name);
		if (process != null) {
			return process;
		}
		String processName;
		try {
			// getServiceInfo throws NameNotFoundException for a component the manifest does not
			// declare; null then means there is no process to model.
			processName = app.getPackageManager().getServiceInfo(name, 0).processName;
		} catch (NameNotFoundException notDeclared) {
			return null;
		}
		// Android names the application's process after the package when the manifest gives none
		String appProcess = app.getApplicationInfo().processName != null ? app.getApplicationInfo().processName
				: app.getPackageName();
		// A service with no process name, or with the app's own, gets no RemoteProcess and is not
		// cached, so the same lookup repeats on the next call.
		if (processName != null && !processName.equals(appProcess)) {
			process = new RemoteProcess(name, processName);
			sProcesses.put(name, process);
		}
		return process;
	}

	/** The processes of the current application, to look at after each step for a kill. */
	public static List<RemoteProcess> all() {
		// After the application has changed, this returns an empty list without touching the stale
		// cache; the cache is only cleared by of().
		return sApp == RuntimeEnvironment.getApplication() ? new ArrayList<RemoteProcess>(sProcesses.values())
				: new ArrayList<RemoteProcess>();
	}

	/** The service, created with its process when it does not run. */
	public ServiceController<?> service(Intent intent) throws Exception {
		if (mService == null) {
			// Only onCreate runs here. onStartCommand and onBind are left to start() and
			// connect(), and the class comes from the component's class name.
			mService = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
			mProcess = new RunningAppProcessInfo(mProcessName, ++sLastPid, new String[] { name.getPackageName() });
			// The shadow replaces the whole running list, so the list is copied with the new
			// process added.
			List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>(activityManager().getRunningAppProcesses());
			running.add(mProcess);
			shadowOf(activityManager()).setProcesses(running);
		}
		return mService;
	}

	/** The service while it runs, else null. */
	public ServiceController<?> controller() {
		return mService;
	}

	/** Starts the service with the intent, as startService does. */
	public void start(Intent intent, int startId) throws Exception {
		// The sticky flag follows the latest start only: a later start whose result is not
		// START_STICKY clears it.
		mSticky = service(intent).get().onStartCommand(intent, 0, startId) == Service.START_STICKY;
	}

	/** Connects the connection to the service, through a binder of the other process. */
	public void connect(Intent intent, ServiceConnection connection, int flags) throws Exception {
		// Recorded before binding so that a kill can rebind with the same intent and flags.
		// Binding a connection again replaces its entry, and the entry keeps its place in the
		// order.
		mConnections.put(connection, new Object[] { intent, flags });
		// Each connect calls onBind again and wraps the result in a fresh Remote.
		Remote binder = new Remote(service(intent).get().onBind(intent));
		mBinders.add(binder);
		connection.onServiceConnected(name, binder);
	}

	/** Forgets the connection, as unbindService does. */
	public void disconnect(ServiceConnection connection) {
		// Only drops the record. The service keeps running and does not hear about it, but the
		// connection is neither told of a later kill nor rebound.
		mConnections.remove(connection);
	}

	/** Destroys the service, stopped and unbound; its process leaves the running list. */
	public void destroy() {
		// Destroying a service that is not running only clears the sticky flag.
		if (mService != null) {
			mService.destroy();
			mService = null;
			List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>(activityManager().getRunningAppProcesses());
			// Removes the same RunningAppProcessInfo object that service() added.
			running.remove(mProcess);
			shadowOf(activityManager()).setProcesses(running);
		}
		mSticky = false;
	}

	/**
	 * Ends the process when Process.killProcess was called with its pid, and brings the service
	 * back as Android does; true when it did.
	 */
	public boolean endIfKilled() throws Exception {
		// True only for a running service whose current pid was passed to Process.killProcess.
		if (mService == null || !ShadowProcess.wasKilled(mProcess.pid)) {
			return false;
		}
		// Read before destroy(), because destroy() clears mSticky.
		boolean sticky = mSticky;
		destroy();
		for (Remote binder : mBinders) {
			binder.mDead = true;
		}
		mBinders.clear();
		// Memory is wiped before the disconnect callbacks, so whatever the app does in
		// onServiceDisconnected already sees the ended process's state gone.
		forgetMemory();
		// Every recorded connection hears of the death, including those that will not be rebound.
		for (ServiceConnection connection : mConnections.keySet()) {
			connection.onServiceDisconnected(name);
		}
		boolean autoCreate = false;
		for (Object[] bind : mConnections.values()) {
			// One binding with BIND_AUTO_CREATE is enough to bring the service back for all
			// connections. For example, flags 0 and BIND_AUTO_CREATE give true.
			autoCreate |= ((Integer) bind[1] & Context.BIND_AUTO_CREATE) != 0;
		}
		if (sticky) {
			// a sticky service comes back with a null intent
			start(null, 1);
		}
		if (sticky || autoCreate) {
			// Iterates a copy because connect() writes to mConnections, and the app's
			// onServiceConnected may bind or unbind while the loop runs.
			for (Map.Entry<ServiceConnection, Object[]> bind : new ArrayList<Map.Entry<ServiceConnection, Object[]>>(mConnections.entrySet())) {
				connect((Intent) bind.getValue()[0], bind.getKey(), (Integer) bind.getValue()[1]);
			}
		}
		return true;
	}

	/**
	 * What lived only in the download service's process: the callbacks registered with it, its
	 * threads, which end where they are, and the memory of its download manager, which the new
	 * process restores from the database.
	 */
	@SuppressWarnings("deprecation")
	private static void forgetMemory() throws Exception {
		// kill() unregisters every callback. The list is then replaced, because a killed
		// RemoteCallbackList refuses further registrations.
		AppDownloadService.list.kill();
		AppDownloadService.list = new RemoteCallbackList<IDownloadCallback>();
		AppDownloadService.mList.clear();
		DownloadManager.mAllApps.clear();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// lookingAt with \b matches frames of nested classes such as AppDownloadService$1,
				// but not a class like AppDownloadServiceTest. The current thread is excluded so
				// that the test itself is never stopped.
				if (thread != Thread.currentThread() && SERVICE_CODE.matcher(frame.getClassName()).lookingAt()) {
					thread.stop();
					// Waits up to five seconds for the stopped thread to end. One matching frame
					// is enough, so the loop moves on to the next thread.
					thread.join(5000);
					break;
				}
			}
		}
		DownloadManager.mAllApps.clear();
		// With sInstance null, the next call for the download manager builds a new one, which
		// restores its memory from the database.
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		// Clears any low-storage state the ended process left behind, so the new one starts with
		// storage counted as enough.
		ReflectionHelpers.setStaticField(AppDownloadTask.class, "isStorageEnough", true);
	}

	private static ActivityManager activityManager() {
		return RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
	}

	/** The service's binder as the app's process holds it: not local, so each call is parcelled. */
	private static final class Remote extends Binder {
		private final IBinder mBinder;
		/**
		 * Volatile because app threads may call through the binder while the test thread marks it
		 * dead.
		 */
		private volatile boolean mDead;

		Remote(IBinder binder) {
			mBinder = binder;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (mDead) {
				// The exception a call to an ended process raises; it is a RemoteException, so the
				// app's own catch blocks see it.
				throw new DeadObjectException();
			}
			// Forwards the parcel to the service's real binder. The service's Stub unparcels it,
			// so each side works on its own copies.
			return mBinder.transact(code, data, reply, flags);
		}
	}
}
