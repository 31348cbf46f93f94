/*
 * Runs one portal download at a time as a chain of callbacks. startCommand checks its inputs and
 * bumps mDownloadId. requestRoleInfo fetches the plan, TabDownLoadManager stores every tab, and
 * onTabsDone compares them with the load copy. ImageDownLoadManager fetches the missing images,
 * and finishUpdate swaps the copies and runs RefreshTask on its own thread. Every callback
 * compares the id it captured with mDownloadId, so stopping only needs a new id plus finish(),
 * which resets the busy flag, stops the queue and drops the per-download state. The logo and
 * launch downloads use queues of their own and leave the portal state alone.
 */
package com.galtedex.download.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galtedex.download.control.managers.AbsDownLoadManager;
import com.galtedex.download.control.managers.ConfigManager;
import com.galtedex.download.control.request.ConfigImageRequest;
import com.galtedex.download.control.request.ExtGsonRequest;
import com.galtedex.download.inteface.ClearImageCallBack;
import com.galtedex.download.inteface.ConfigFileCallBack;
import com.galtedex.download.inteface.DownloadMessageListener;
import com.galtedex.download.inteface.LogoUpdateListenner;
import com.galtedex.download.inteface.ProcessMessageListener;
import com.galtedex.download.model.CellInfoData;
import com.galtedex.download.model.CellScaleInfo;
import com.galtedex.download.model.ImageListBean;
import com.galtedex.download.model.Info;
import com.galtedex.download.model.LauncherHost;
import com.galtedex.download.model.PlanBean;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.model.ResDownloadEvent;
import com.galtedex.download.model.RoleInfo;
import com.galtedex.download.model.SystemBeen;
import com.galtedex.download.model.TabCellBean;
import com.galtedex.download.model.TabInfo;
import com.galtedex.download.model.TabStatusStyle;
import com.galtedex.download.refresh.RefreshTask;
import com.galtedex.download.tools.FileManager;
import com.galtedex.download.tools.HashKeyTool;
import com.galtedex.download.tools.ILog;
import com.galtedex.download.tools.NetUrl;
import com.galtedex.download.tools.PathNavigator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.Charset;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal download engine behind ResDownloadManger. A download asks for the plan (the roles and
 * their tabs), then the cells of every tab, then every image they name. The json goes into the
 * update copy of PathNavigator's double buffer (roleinfo, role_<roleId>/tab_<tabId>), the images
 * into the image cache under getImageName. When all is there the copies are swapped, the
 * ResDownloadListener gets the new load path, and RefreshTask stores the contents, clears unused
 * images and hands the changed tabs to the view. Progress goes to the DownloadMessageListener as
 * the codes 1-26 that LocalData turns into text. The service also runs the logo download
 * (ConfigManager) and the launch image download.
 */
public class DownloadService {
	private static final String TAG = "DownloadService";

	// The plan is asked for all roles at once, with no cp filter.
	private static final String ALL_ROLE_ID = "0";
	private static final String DEFAULT_CP = "";

	// A failed plan request is sent again this many times before the download gives up.
	private static final int MAX_ROLE_RETRY_TIMES = 3;

	// arg2 of the Info entries handed to RefreshTask: 1 holds a TabInfo, 2 its TabCellBean.
	private static final int INFO_TAB = 1;
	private static final int INFO_CELL = 2;

	// The json is stored as UTF-8, the charset LocalData reads it with.
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Holds the application context when there is one, so the long-lived singleton holds no
	 * Activity. It is null until initContext, and every start method refuses to run without it.
	 */
	private Context mContext;
	private DownloadMessageListener mDownloadMessageListener;
	private ProcessMessageListener mProcessMessageListener;
	private ResDownloadListener mResDownloadListener;
	private LogoUpdateListenner mLogoUpdateListenner;

	/**
	 * Chooses the naming scheme in getImageName. Switching it changes the names looked up in the
	 * cache, so images stored under the other scheme are not found and are fetched again.
	 */
	private boolean mIsHashKeyForDiskImage = true;
	/**
	 * True while no portal download runs. It is volatile so that getDownLoadOver sees the latest
	 * value from any thread.
	 */
	private volatile boolean mIsDownLoadOver = true;
	/**
	 * Set false by startDownloadLogo, and set back to true by the logo callback or by onDestroy.
	 */
	private volatile boolean mIsLogoDownOver = true;

	/**
	 * Created by startCommand when missing, and stopped and nulled by finish. performRequest reads
	 * it once and skips the round when it is null.
	 */
	private RequestQueue mQueue;
	/**
	 * Replaced by every startDownloadLogo call; nulled by the logo callback and by onDestroy.
	 */
	private RequestQueue mLogoQueue;
	/**
	 * Created by the first launch download and reused by later ones until onDestroy.
	 */
	private RequestQueue mLaunchQueue;

	// Numbers the downloads; answers and retries of a download that was stopped carry an older
	// number and are dropped.
	private volatile int mDownloadId = 0;
	/**
	 * Counts the plan resends of the current download; startCommand resets it to zero.
	 */
	private int mRoleRetryTimes;
	/**
	 * Request parameters of the current download, built in startCommand and read when the plan and
	 * tab URLs are built.
	 */
	private SystemBeen mBeen;
	/**
	 * Set only after the role json is written; cleared by finish.
	 */
	private PlanBean mPlanBean;
	/**
	 * Folder of the update copy that the role and tab json are written into. The tab listeners use
	 * this same value, so it must be set before any tab is requested.
	 */
	private String mUpdatePath;
	/**
	 * Tab and cell entries for RefreshTask, built in onTabsDone and cleared by finish.
	 */
	private List<Info> mRefreshInfos;
	/**
	 * Tabs that differ from the load copy; finishUpdate uses them as the tab list of the changed
	 * role.
	 */
	private List<TabInfo> mChangedTabs;

	public static DownloadService getInstance() {
		return DownloadServiceHolder.instance;
	}

	/**
	 * The instance is created when the holder class is first used, and class initialisation makes
	 * that single creation thread-safe without a lock.
	 */
	private final static class DownloadServiceHolder {
		private static final DownloadService instance = new DownloadService();
	}

	private DownloadService() {
	}

	public void initContext(Context context) {
		// A null context is ignored, and any earlier context stays in place.
		if (context == null)
			return;
		Context appContext = context.getApplicationContext();
		// Uses the given context when getApplicationContext returns null.
		mContext = appContext != null ? appContext : context;
	}

	public void setDownloadMessageListener(DownloadMessageListener listener) {
		mDownloadMessageListener = listener;
	}

	public void setProcessMessageListener(ProcessMessageListener listener) {
		mProcessMessageListener = listener;
	}

	public void setResDownloadListener(ResDownloadListener listener) {
		mResDownloadListener = listener;
	}

	public void setLogoUpdateListenner(LogoUpdateListenner listener) {
		mLogoUpdateListenner = listener;
	}

	public void setHashKeyForDiskImage(boolean isHashKeyForDiskImage) {
		mIsHashKeyForDiskImage = isHashKeyForDiskImage;
	}

	public boolean getIsHashKeyForDiskImage() {
		return mIsHashKeyForDiskImage;
	}

	public boolean getDownLoadOver() {
		return mIsDownLoadOver;
	}

	public boolean getLogoDownOver() {
		return mIsLogoDownOver;
	}

	/**
	 * Starts a portal download; version, platform and city are needed, appType may be empty and
	 * isTest defaults to "0".
	 */
	public synchronized void startCommand(String platFrom, String versionCode,
			String cityCode, String appType, String isTest) {
		// The checks run in this order. A missing context reports 3 even while a download runs,
		// and a busy service reports 2 before the arguments are examined.
		if (mContext == null) {
			reportMsg(3, "startCommand");
			return;
		}
		if (!mIsDownLoadOver) {
			reportMsg(2, "startCommand");
			return;
		}
		if (TextUtils.isEmpty(platFrom) || TextUtils.isEmpty(versionCode)
				|| TextUtils.isEmpty(cityCode)) {
			reportMsg(1, "platFrom = " + platFrom + " ; versionCode = "
					+ versionCode + " ; cityCode = " + cityCode);
			return;
		}

		// The service is marked busy and gets a new id before any request goes out, so answers
		// from a stopped download no longer match.
		mIsDownLoadOver = false;
		mDownloadId++;
		mRoleRetryTimes = 0;

		mBeen = new SystemBeen();
		mBeen.setPlatform(platFrom);
		mBeen.setSysVersionCode(versionCode);
		mBeen.setCityCode(cityCode);
		mBeen.setAppType(appType == null ? "" : appType);
		mBeen.setIsTest(TextUtils.isEmpty(isTest) ? "0" : isTest);

		// finish nulls the queue, so each download normally gets a fresh one here.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}

		reportMsg(4, "platFrom = " + platFrom + " ; versionCode = "
				+ versionCode + " ; cityCode = " + cityCode + " ; appType = "
				+ mBeen.getAppType() + " ; isTest = " + mBeen.getIsTest());
		// The id is passed by value, so every callback in this chain carries the id of this
		// download.
		requestRoleInfo(mDownloadId);
	}

	/**
	 * Stops the running portal download; its answers still on their way are dropped.
	 */
	public synchronized void stop() {
		if (!mIsDownLoadOver) {
			// A new id makes every pending listener and retry of the old download return early;
			// finish then stops and drops the queue.
			mDownloadId++;
			finish("download stopped !");
		}
	}

	/**
	 * Stops the portal download and lets go of the logo and launch queues.
	 */
	public synchronized void onDestroy() {
		// stop() only ends a running portal download. The logo flag is reset by hand below because
		// its queue is stopped here.
		stop();
		if (mLogoQueue != null) {
			mLogoQueue.stop();
			mLogoQueue = null;
		}
		mIsLogoDownOver = true;
		if (mLaunchQueue != null) {
			mLaunchQueue.stop();
			mLaunchQueue = null;
		}
	}

	private void requestRoleInfo(final int downloadId) {
		// The URL is captured so that the resends and the error messages reuse it.
		final String url = NetUrl.getRoleTab(ALL_ROLE_ID,
				mBeen.getSysVersionCode(), mBeen.getPlatform(),
				mBeen.getCityCode(), DEFAULT_CP, mBeen.getAppType(),
				mBeen.getIsTest());
		reportMsg(5, url);

		Response.Listener<PlanBean> listener = new Response.Listener<PlanBean>() {
			@Override
			public void onResponse(Request<?> request, PlanBean response) {
				// Answers that belong to a stopped or replaced download are dropped.
				if (downloadId != mDownloadId)
					return;
				// The text read from the request is what gets written as the role file, while the
				// parsed bean drives the tab walk.
				String json = ((ExtGsonRequest<?>) request).getJson();
				onRoleInfoResponse(downloadId, json, response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(Object request, VolleyError error) {
				if (downloadId != mDownloadId)
					return;
				reportMsg(6, url + " ; error : " + error.getClass().getSimpleName());
				// This budget comes on top of Volley's own retries. The plan is sent up to 4 times
				// here, and each send makes up to 4 tries of 5 s.
				if (mRoleRetryTimes < MAX_ROLE_RETRY_TIMES) {
					mRoleRetryTimes++;
					requestRoleInfo(downloadId);
				} else {
					finish("role request failed ! url = " + url);
				}
			}
		};

		ExtGsonRequest<PlanBean> request = new ExtGsonRequest<PlanBean>(url,
				PlanBean.class, null, listener, errorListener);
		// 5 s timeout and 3 retries; a backoff of 0 keeps every try at 5 s.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 0f));
		// Not cached, so every download sees the server's current plan.
		request.setShouldCache(false);
		mQueue.add(request);
	}

	private void onRoleInfoResponse(int downloadId, String json, PlanBean planBean) {
		// Any missing piece, including an empty role list, ends the download before anything is
		// written.
		if (json == null || planBean == null || planBean.roleInfos == null
				|| planBean.roleInfos.isEmpty()) {
			reportMsg(7, String.valueOf(json));
			finish("role list is empty !");
			return;
		}

		// The update copy is looked up once per download and kept in mUpdatePath. This way the tab
		// files land in the same copy as the role file.
		mUpdatePath = PathNavigator.getUpdateRoleTabFilePath(mContext);
		// A failed write ends the download here, so the copies are never swapped over a plan that
		// was not stored.
		if (!FileManager.toFile(json.getBytes(UTF_8), mUpdatePath, PathNavigator.TAGLISTNAME)) {
			reportMsg(8, mUpdatePath + PathNavigator.TAGLISTNAME);
			finish("write role info failed !");
			return;
		}
		reportMsg(9, mUpdatePath + PathNavigator.TAGLISTNAME);

		// Kept only after the write succeeded; startTabRequest walks it.
		mPlanBean = planBean;
		startTabRequest(downloadId);
	}

	private void startTabRequest(int downloadId) {
		List<Info> infos = new ArrayList<Info>();
		for (RoleInfo roleInfo : mPlanBean.roleInfos) {
			List<TabInfo> tabList = roleInfo.getTabList();
			if (tabList == null)
				continue;
			for (TabInfo tabInfo : tabList) {
				// The role id and test flag are copied onto every tab object. That object travels
				// in info.tag through the diff, the image walk and RefreshTask.
				tabInfo.setRoleId(roleInfo.getRoleId());
				tabInfo.setIsTest(mBeen.getIsTest());

				Info info = new Info();
				info.downLoadUrl = NetUrl.getTabCell(mBeen.getSysVersionCode(),
						String.valueOf(tabInfo.getTabId()), mBeen.getIsTest(),
						mPlanBean.planId);
				// the folder of the tab file inside the copy
				info.name = PathNavigator.ROLEFILE + roleInfo.getRoleId();
				info.tabId = tabInfo.getTabId();
				// The same Info is used from the tab request through to RefreshTask; arg2 marks it
				// as a tab entry.
				info.arg2 = INFO_TAB;
				info.tag = tabInfo;
				infos.add(info);
			}
		}

		reportMsg(10, "planId = " + mPlanBean.planId);
		reportMsg(11, String.valueOf(infos.size()));
		// A plan whose roles have no tabs skips the tab round and goes straight to the diff and
		// the image step.
		if (infos.isEmpty()) {
			onTabsDone(downloadId, infos);
		} else {
			new TabDownLoadManager(downloadId, infos).prepare();
		}
	}

	/**
	 * Every tab is stored: works out which tabs changed against the load copy, then gets the
	 * images.
	 */
	private void onTabsDone(int downloadId, List<Info> tabInfos) {
		// This must run before finishUpdate swaps the copies, because it reads the old load copy
		// to compare against.
		mChangedTabs = findChangedTabs(tabInfos);

		List<Info> refreshInfos = new ArrayList<Info>();
		// Each tab adds two entries in order: the tab itself, then its cell bean, and both carry
		// the tab json in result. Example: 3 tabs give 6 entries.
		for (Info tabInfo : tabInfos) {
			refreshInfos.add(tabInfo);

			Info cellInfo = new Info();
			cellInfo.tabId = tabInfo.tabId;
			cellInfo.arg2 = INFO_CELL;
			// The bean is set for every tab here, because onTabsDone only runs once every tab has
			// been stored.
			cellInfo.tag = ((TabInfo) tabInfo.tag).getTabCellBean();
			cellInfo.result = tabInfo.result;
			refreshInfos.add(cellInfo);
		}
		mRefreshInfos = refreshInfos;

		startImageDownload(downloadId, tabInfos);
	}

	/**
	 * A tab counts as changed when the load copy has no tab with its id, or its fields or its cell
	 * json differ from the stored ones.
	 */
	private List<TabInfo> findChangedTabs(List<Info> tabInfos) {
		String loadPath = PathNavigator.getLoadRoleTabFilePath(mContext);
		// Old tab fields are keyed by tab id. If the same id appears under two roles, the later
		// role's entry wins.
		Map<Long, String> oldTabs = new HashMap<Long, String>();
		String oldJson = FileManager.readJsonData(loadPath + PathNavigator.TAGLISTNAME);
		// A missing or unreadable old plan leaves the map empty, so every tab counts as changed.
		if (!TextUtils.isEmpty(oldJson)) {
			try {
				PlanBean oldPlan = new Gson().fromJson(oldJson, PlanBean.class);
				if (oldPlan != null && oldPlan.roleInfos != null) {
					for (RoleInfo roleInfo : oldPlan.roleInfos) {
						if (roleInfo.getTabList() == null)
							continue;
						for (TabInfo tabInfo : roleInfo.getTabList()) {
							oldTabs.put(tabInfo.getTabId(), tabInfo.toHashString());
						}
					}
				}
			} catch (JsonParseException e) {
				ILog.e(TAG, "old role info is broken : " + e.getMessage());
			}
		}

		List<TabInfo> changedTabs = new ArrayList<TabInfo>();
		for (Info info : tabInfos) {
			TabInfo tabInfo = (TabInfo) info.tag;
			// Reads the tab file from the load copy at the same relative path the tab listener
			// used in the update copy.
			String oldCells = FileManager.readJsonData(loadPath + info.name
					+ File.separator + PathNavigator.TABINFO + info.tabId);
			// A tab missing from the old map is compared with null, and equals is never true for
			// that, so new tabs always count as changed.
			if (!tabInfo.toHashString().equals(oldTabs.get(tabInfo.getTabId()))
					|| !isSameJson(info.result, oldCells)) {
				changedTabs.add(tabInfo);
			}
		}
		ILog.d(TAG, "changed tab size = " + changedTabs.size());
		return changedTabs;
	}

	private boolean isSameJson(String json, String oldJson) {
		// An empty text on either side counts as different, so on a first download with no old
		// files every tab counts as changed.
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(oldJson))
			return false;
		try {
			// Parsed trees are compared, so differences in whitespace alone do not count as a
			// change.
			return JsonParser.parseString(json).equals(JsonParser.parseString(oldJson));
		} catch (JsonParseException e) {
			return false;
		}
	}

	/**
	 * Collects the tab style and cell images of all tabs; the ones already in the cache are used
	 * as they are.
	 */
	private void startImageDownload(int downloadId, List<Info> tabInfos) {
		// Keyed by cache name, so duplicates are dropped and first-seen order is kept. Two URLs
		// that map to the same name are fetched once, under the first URL.
		Map<String, Info> images = new LinkedHashMap<String, Info>();
		for (Info info : tabInfos) {
			TabInfo tabInfo = (TabInfo) info.tag;
			List<TabStatusStyle> tabStatusStyles = tabInfo.getTabStatusStyle();
			if (tabStatusStyles != null) {
				for (TabStatusStyle tabStatusStyle : tabStatusStyles) {
					addImage(images, tabStatusStyle.getBgImage());
				}
			}

			List<CellInfoData> cells = tabInfo.getTabCellBean().getTabCell();
			// A tab without cells is only reported; its style images were already collected above.
			if (cells == null || cells.isEmpty()) {
				reportMsg(19, "tab id = " + info.tabId);
			} else {
				addCellImages(images, cells);
			}
		}

		String imagePath = PathNavigator.getPortalImgCachePath(mContext);
		List<Info> infos = new ArrayList<Info>();
		for (Info info : images.values()) {
			// Only images missing from the cache are fetched. Any file with that name counts as
			// present, whatever it holds.
			if (!new File(imagePath, info.name).exists()) {
				infos.add(info);
			}
		}

		reportMsg(16, imagePath);
		reportMsg(17, String.valueOf(infos.size()));
		// Nothing to fetch, so the download goes straight to the swap.
		if (infos.isEmpty()) {
			reportMsg(21, "image size = " + images.size());
			finishUpdate(downloadId);
		} else {
			new ImageDownLoadManager(downloadId, infos, imagePath).prepare();
		}
	}

	private void addCellImages(Map<String, Info> images, List<CellInfoData> cells) {
		for (CellInfoData cell : cells) {
			addImage(images, cell.getPosterUrl());
			if (cell.getCellScaleList() != null) {
				for (CellScaleInfo cellScaleInfo : cell.getCellScaleList()) {
					addImage(images, cellScaleInfo.getPosterUrl());
				}
			}
			if (cell.getImageList() != null) {
				for (ImageListBean imageListBean : cell.getImageList()) {
					addImage(images, imageListBean.getAssertUrl());
				}
			}
			if (cell.getTabCells() != null) {
				// Nested cells are walked recursively, so images at every depth are collected.
				addCellImages(images, cell.getTabCells());
			}
		}
	}

	private void addImage(Map<String, Info> images, String url) {
		if (TextUtils.isEmpty(url))
			return;
		String name = getImageName(url);
		if (!images.containsKey(name)) {
			Info info = new Info();
			info.downLoadUrl = url;
			info.name = name;
			images.put(name, info);
		}
	}

	/**
	 * The cache file name of an image: the disk hash of the URL, or the part after the last '/'
	 * when hash naming is off (the names ImageCacheManager keeps).
	 */
	private String getImageName(String url) {
		if (mIsHashKeyForDiskImage) {
			return HashKeyTool.hashKeyForDisk(url);
		}
		// Without hashing, the name is the text after the last '/', for example a/b/p.jpg gives
		// p.jpg. A URL with no '/' gives the whole URL, and two URLs ending in the same file name
		// share one cache file.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Swaps the copies, tells the listener the new load path and runs RefreshTask off the main
	 * thread; the download is over when it returns.
	 */
	private void finishUpdate(final int downloadId) {
		// The swap comes first. If it fails, the listener is not told and RefreshTask does not
		// run.
		if (!PathNavigator.updateLoadFilePath(mContext)) {
			reportMsg(22, mUpdatePath);
			finish("update load path failed !");
			return;
		}

		// Read after the swap, so this is the copy just written.
		final String loadPath = PathNavigator.getLoadRoleTabFilePath(mContext);
		if (mResDownloadListener != null) {
			mResDownloadListener.processEvent(new ResDownloadEvent(loadPath));
		}

		RoleInfo changedRole = null;
		// When no tab changed, RefreshTask gets a null role.
		if (mChangedTabs != null && !mChangedTabs.isEmpty()) {
			changedRole = new RoleInfo();
			changedRole.setTabList(mChangedTabs);
		}
		final RefreshTask refreshTask = new RefreshTask(mContext, changedRole,
				mRefreshInfos, new WeakReference<ClearImageCallBack>(mClearImageCallBack),
				mDownloadMessageListener);
		// finish is posted back to the main looper, where the Volley answers are also delivered.
		// The finally makes the post happen even when RefreshTask throws.
		final Handler mainHandler = new Handler(mContext.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshTask.run();
				} finally {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// If a stop or a new download happened during the refresh, this
							// download has already finished, and the post does nothing.
							if (downloadId == mDownloadId) {
								finish("load path = " + loadPath);
							}
						}
					});
				}
			}
		}, "portal-refresh-thread");
		thread.start();
	}

	/**
	 * Synchronized like startCommand and stop, so the busy flag and the queue change together. It
	 * is the only place the busy flag becomes true again. Key 26 tells the listener the download
	 * ended, whether it worked or not.
	 */
	private synchronized void finish(String msg) {
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		mPlanBean = null;
		mRefreshInfos = null;
		mChangedTabs = null;
		mIsDownLoadOver = true;
		reportMsg(26, msg);
	}

	/**
	 * Held in a field, so the WeakReference given to RefreshTask stays reachable as long as the
	 * singleton lives.
	 */
	private final ClearImageCallBack mClearImageCallBack = new ClearImageCallBack() {
		@Override
		public void finishClearImage() {
			reportMsg(23, PathNavigator.getPortalImgCachePath(mContext));
		}
	};

	private void reportMsg(int key, String msg) {
		ILog.d(TAG, "reportMsg : " + key + " ; " + msg);
		// The listener is read once into a local, so a concurrent set to null between the check
		// and the call cannot throw.
		DownloadMessageListener listener = mDownloadMessageListener;
		if (listener != null) {
			listener.reportMsg(key, msg);
		}
	}

	/**
	 * A download in rounds: a round is over when each of its items has answered; the failed items
	 * are sent again (AbsDownLoadManager.prepareRequest) and feedback follows once none is left or
	 * the retries are used up. Nothing is sent or reported for a download that was stopped.
	 */
	private abstract class PortalDownLoadManager extends AbsDownLoadManager {
		/**
		 * The id captured at creation; every step compares it with mDownloadId.
		 */
		protected final int mId;
		protected final List<Info> mInfos;
		private final String mThreadName;
		// items stored over all rounds
		protected int mSavedSize = 0;

		PortalDownLoadManager(int downloadId, List<Info> infos, String threadName) {
			mId = downloadId;
			mInfos = infos;
			mThreadName = threadName;
		}

		@Override
		public void prepare() {
			performRequest(mInfos);
		}

		@Override
		public void performRequest(List<Info> infos) {
			// mQueue is read once because finish may null it; a stopped download sends nothing.
			RequestQueue queue = mQueue;
			if (mId != mDownloadId || queue == null)
				return;
			// A new Round is made for every call. The first covers all items, and later ones cover
			// only the items that failed in the round before.
			Round round = new Round(infos.size());
			for (Info info : infos) {
				Request<?> request = buildRequest(info, round);
				request.setTag(info);
				request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 0f));
				request.setShouldCache(false);
				queue.add(request);
			}
		}

		/**
		 * The request of one item (5 s, 3 retries, not cached); its listeners call itemDone with
		 * the round.
		 */
		protected abstract Request<?> buildRequest(Info info, Round round);

		/**
		 * Reports a failed item under errorKey and counts it as answered.
		 */
		protected Response.ErrorListener newErrorListener(final Info info,
				final Round round, final int errorKey) {
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(Object request, VolleyError error) {
					if (mId != mDownloadId)
						return;
					reportMsg(errorKey, info.downLoadUrl + " ; error : "
							+ error.getClass().getSimpleName());
					itemDone(round, info, false);
				}
			};
		}

		@Override
		public void feedback() {
			if (mId != mDownloadId)
				return;
			// The failed count is the total minus the items stored. Example: 10 tabs with 8 stored
			// after the retries gives 2.
			onDone(mInfos.size() - mSavedSize);
		}

		/**
		 * All rounds are over; failedSize items could not be stored.
		 */
		protected abstract void onDone(int failedSize);

		protected void itemDone(Round round, Info info, boolean isOk) {
			if (mId != mDownloadId)
				return;
			// The listeners are delivered on one thread, so the counters need no lock.
			round.answered++;
			if (isOk) {
				mSavedSize++;
			} else {
				round.failedInfos.add(info);
			}
			// Only the last answer of a round decides what comes next. Example: with 5 items, 4
			// stored and 1 failed, the fifth answer hands that one item to prepareRequest.
			if (round.answered == round.size) {
				if (round.failedInfos.isEmpty()) {
					feedback();
				} else {
					prepareRequest(mContext, round.failedInfos, mThreadName);
				}
			}
		}
	}

	private static class Round {
		/**
		 * The size is fixed when the round starts; answered counts both outcomes.
		 */
		final int size;
		int answered = 0;
		final List<Info> failedInfos = new ArrayList<Info>();

		Round(int size) {
			this.size = size;
		}
	}

	/**
	 * Asks for the cells of each tab and stores them as role_<roleId>/tab_<tabId> in the update
	 * copy; the download goes on only when every tab is stored.
	 */
	private class TabDownLoadManager extends PortalDownLoadManager {

		TabDownLoadManager(int downloadId, List<Info> infos) {
			super(downloadId, infos, "tab-request-thread");
		}

		@Override
		protected Request<?> buildRequest(final Info info, final Round round) {
			Response.Listener<TabCellBean> listener = new Response.Listener<TabCellBean>() {
				@Override
				public void onResponse(Request<?> request, TabCellBean response) {
					if (mId != mDownloadId)
						return;
					String json = ((ExtGsonRequest<?>) request).getJson();
					// Written into the update copy fixed in onRoleInfoResponse.
					String dir = mUpdatePath + info.name;
					String name = PathNavigator.TABINFO + info.tabId;
					boolean isOk = false;
					// A null bean or null text counts as a failure of this item, so the item is
					// sent again.
					if (response == null || json == null) {
						reportMsg(14, info.downLoadUrl);
					} else if (!FileManager.toFile(json.getBytes(UTF_8), dir, name)) {
						reportMsg(13, dir + File.separator + name);
					} else {
						// result and the bean are set only after the write succeeded;
						// findChangedTabs and onTabsDone depend on both.
						info.result = json;
						((TabInfo) info.tag).setTabCellBean(response);
						isOk = true;
						reportMsg(15, dir + File.separator + name);
					}
					itemDone(round, info, isOk);
				}
			};

			return new ExtGsonRequest<TabCellBean>(info.downLoadUrl,
					TabCellBean.class, null, listener, newErrorListener(info, round, 12));
		}

		@Override
		protected void onDone(int failedSize) {
			// Every tab must be stored. One missing tab ends the whole download, and the copies
			// are not swapped.
			if (failedSize == 0) {
				onTabsDone(mId, mInfos);
			} else {
				finish("tab download failed ! failed size = " + failedSize);
			}
		}
	}

	/**
	 * Downloads the images into the image cache; images that still fail after the retries are
	 * reported and left out, the download goes on without them.
	 */
	private class ImageDownLoadManager extends PortalDownLoadManager {
		private final String mImagePath;

		ImageDownLoadManager(int downloadId, List<Info> infos, String imagePath) {
			super(downloadId, infos, "image-download-thread");
			mImagePath = imagePath;
		}

		@Override
		protected Request<?> buildRequest(final Info info, final Round round) {
			Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
				@Override
				public void onResponse(Request<?> request, Boolean response) {
					// No id check is needed here because itemDone makes it. The Boolean is not
					// looked at, and any success counts as stored.
					itemDone(round, info, true);
				}
			};

			ConfigImageRequest request = new ConfigImageRequest(Request.Method.GET,
					info.downLoadUrl, listener, newErrorListener(info, round, 18));
			// Stored in the cache folder under the same name used in the existence check.
			request.setRootDir(mImagePath);
			request.setFileName(info.name);
			return request;
		}

		@Override
		protected void onDone(int failedSize) {
			if (failedSize == 0) {
				reportMsg(20, "image size = " + mInfos.size());
			} else {
				reportMsg(18, "failed image size = " + failedSize);
			}
			// The swap runs even when some images failed; those images are missing from this load.
			finishUpdate(mId);
		}
	}

	/**
	 * Starts a logo download with ConfigManager on a queue of its own (ConfigManager stops it when
	 * it reports).
	 */
	public void startDownloadLogo(RequestBeen requestBeen) {
		if (mContext == null || requestBeen == null) {
			ILog.e(TAG, "startDownloadLogo : context or request is null !");
			return;
		}
		mIsLogoDownOver = false;

		// The parameters are copied as given; unlike startCommand, no defaults are applied.
		SystemBeen been = new SystemBeen();
		been.setSysVersionCode(requestBeen.versionCode);
		been.setPlatform(requestBeen.platFrom);
		been.setCityCode(requestBeen.cityCode);
		been.setAppType(requestBeen.appType);
		been.setIsTest(requestBeen.isTest);

		// Every call builds a new queue and replaces the field.
		mLogoQueue = Volley.newRequestQueue(mContext);
		new ConfigManager(mContext, mLogoQueue, been,
				new WeakReference<ConfigFileCallBack>(mConfigFileCallBack)).start();
	}

	private final ConfigFileCallBack mConfigFileCallBack = new ConfigFileCallBack() {
		@Override
		public void onConfigFileResponse(boolean isUpdate) {
			mLogoQueue = null;
			// The flag is reset before the listener is called, so the listener already sees
			// getLogoDownOver as true.
			mIsLogoDownOver = true;
			ILog.i(TAG, "logo download over ; isUpdate = " + isUpdate);
			LogoUpdateListenner listener = mLogoUpdateListenner;
			if (listener != null) {
				listener.update(isUpdate);
			}
		}
	};

	/**
	 * The stored logo config json, or null when there is none (or no context).
	 */
	public String getLogoConfigJson(Context context) {
		// The argument takes precedence over the stored context.
		Context ctx = context != null ? context : mContext;
		if (ctx == null)
			return null;
		return FileManager.readJsonData(PathNavigator.getLogoJSonPath(ctx));
	}

	/**
	 * Downloads the launch image of launcherHost into the launcher copy that is not loaded, and
	 * swaps the copies once it is stored; the new image shows from the next start.
	 */
	public void startDownLoadLaunch(LauncherHost launcherHost) {
		if (mContext == null || launcherHost == null) {
			ILog.e(TAG, "startDownLoadLaunch : context or host is null !");
			return;
		}
		String url = NetUrl.getLauncherImageUrl(launcherHost.ip, launcherHost.packName);
		// Reading the load path first stores the mark when none is stored yet, so the update path
		// below is the other copy.
		ILog.d(TAG, "launch load path = " + PathNavigator.getLauncherFilePath(mContext));
		// Captured as final so the listener logs the folder it wrote to.
		final String updatePath = PathNavigator.getLauncherConfigUpdatePath(mContext);
		ILog.d(TAG, "launch url = " + url + " ; update path = " + updatePath);

		Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Request<?> request, Boolean response) {
				// The mark flips only after a successful store, so a failed download leaves the
				// loaded copy unchanged.
				PathNavigator.updateLoadLauncherFileMark(mContext);
				ILog.i(TAG, "launch image saved ; path = " + updatePath);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(Object request, VolleyError error) {
				ILog.e(TAG, "launch image download failed : "
						+ error.getClass().getSimpleName() + " ; url = "
						+ ((Request<?>) request).getUrl());
			}
		};

		// Created once and reused; onDestroy stops it.
		if (mLaunchQueue == null) {
			mLaunchQueue = Volley.newRequestQueue(mContext);
		}
		ConfigImageRequest request = new ConfigImageRequest(Request.Method.GET,
				url, listener, errorListener);
		request.setRootDir(updatePath);
		// A fixed file name, so each new image replaces the previous one in that copy.
		request.setFileName(PathNavigator.LAUNCH);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 0f));
		request.setShouldCache(false);
		mLaunchQueue.add(request);
	}

}
