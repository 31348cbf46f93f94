package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.DownloadManager;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.download.aidl.IDownloadService;
import com.lorretec.appstore.download.aidl.db.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

	private static final String PKG = "com.example.radio";

	@Test
	public void listsTheServiceDownloadsAndResumesPausesAndDeletesThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDownloads.forThisTest();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room for the download
		// the resumed download keeps running
		try (Screens.Trickle download = new Screens.Trickle()) {
			AppDownInfo paused = new AppDownInfo();
			paused.setAppFilePackage(PKG);
			paused.setName("Radio");
			paused.setApkFileUrl(download.url("radio.apk"));
			paused.setVersionCode("3");
			paused.setSize(1000);
			paused.setPercentage("40");
			paused.setStatus(3);
			paused.setLocalPath(app.getFilesDir() + "/radio.apk");
			paused.setAppLogos(Collections.<String>emptyList()); // the store gave it no logo
			// an older Radio is installed: its icon stands in
			Drawable icon = new ColorDrawable(Color.RED);
			PackageInfo older = new PackageInfo();
			older.packageName = PKG;
			older.applicationInfo = new ApplicationInfo();
			older.applicationInfo.packageName = PKG;
			shadowOf(app.getPackageManager()).installPackage(older);
			shadowOf(app.getPackageManager()).setApplicationIcon(PKG, icon);
			paused.setDownloadCount(7);
			app.getContentResolver().insert(Provider.DownloadInfoColumns.CONTENT_URI,
					DownloadManager.getInstance(app).setDbVaules(paused));
			IDownloadService service = Screens.connectDownloadService();
			until("the service restored the download record", () -> DownloadManager.mAllApps.containsKey(PKG));
			// as when it was started in this session: its logo list is empty
			DownloadManager.mAllApps.get(PKG).setAppLogos(Collections.<String>emptyList());

			DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
					new Intent(app, DownloadManagerActivity.class)).setup().get();
			ListView list = screen.findViewById(R.id.lv);
			until("the list", () -> list.getChildCount() == 1);
			assertEquals("共1款", ((TextView) screen.findViewById(R.id.downloading_app_count)).getText().toString());
			View row = list.getChildAt(0);
			assertEquals("Radio", ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertSame(icon, ((ImageView) row.findViewById(R.id.two_way_image)).getDrawable());
			assertEquals(40, ((ProgressBar) row.findViewById(R.id.progress_download)).getProgress());
			Button status = row.findViewById(R.id.status_bt);
			assertEquals("继续", status.getText().toString());

			status.performClick();
			assertEquals("暂停", status.getText().toString());
			assertFalse(DownloadManager.downloadAppRunningTaskList.get(PKG).isStop());

			status.performClick();
			assertEquals("继续", status.getText().toString());
			assertTrue(DownloadManager.downloadAppRunningTaskList.get(PKG).isStop());
			download.awaitClientGone();

			row.findViewById(R.id.delete_bt).performClick();
			assertEquals(-2, service.checkStatusApp(PKG));
			assertEquals("共0款", ((TextView) screen.findViewById(R.id.downloading_app_count)).getText().toString());
			assertEquals(View.GONE, list.getVisibility());
		}
	}
}
