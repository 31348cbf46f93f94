/*
 * Supports the launch page. "getLaunchImage" returns the path of a file named "launch" in the
 * application's launch-file directory, but only if its header decodes as an image; otherwise it
 * returns null. "startRequest" builds a LauncherHost from an IP and a package name and hands it to
 * ResDownloadManger. When the IP is empty, the URL from AppServer is used instead. execute returns
 * true for every action and ignores unknown ones.
 */
package org.apache.cordova.plugin;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.utils.AppServer;
import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.model.LauncherHost;
import com.galtedex.download.tools.ILog;

import java.io.File;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

/**
 * 启动配置，获取启动图，在启动页的html中使用
 * 开启获取启动图的请求
 */

public class LaunchConfig extends CordovaPlugin {

    private static final String TAG = "LaunchConfig";
    private static final String LAUNCH_IMAGE_NAME = "launch";


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(final String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        ILog.d(TAG, "action = " + action);


        if (LaunchAction.GET_LAUNCH_IMAGE.equals(action)) {
            String path = findLaunchImage();

            // 返回路径
            callbackContext.success(path);
        } else if (LaunchAction.START_REQUEST.equals(action)) {
            // Both arguments are required; getString throws a JSONException when either is
            // missing.
            boolean isOK = startRequest(args.getString(0), args.getString(1));

            if (isOK) {
                callbackContext.success();
            } else {
                callbackContext.error("launch host ip is null !");
            }
        }

        return true;
    }

    public boolean startRequest(String ip, String packName) {

        // 为空取配置的
        if (TextUtils.isEmpty(ip)) {
            // Covers both null and the empty string, since TextUtils.isEmpty treats them alike.
            ip = AppServer.getInstance().getURL();
        }

        LauncherHost host = new LauncherHost();
        host.ip = ip;
        host.packName = packName;

        // Hands the host to the manager and returns without waiting for any download.
        ResDownloadManger.getInstance().startDownLoadLaunch(host);
        return true;
    }

    /**
     * 查找启动图
     *
     * @return 启动图路径，不存在或无法解析时为null
     */
    public String findLaunchImage() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppStoreApplication.getInstance().getLaunchFilePath());
        sb.append(File.separator);
        sb.append(LAUNCH_IMAGE_NAME);

        String path = sb.toString();

        File file = new File(path);
        if (!file.exists()) {
            // 文件不存在时，置空
            ILog.e(TAG, "launch image is not exsit !");
            path = null;
        } else {
            // 解析文件头，判断是否可以做图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header dimensions. decodeFile allocates no bitmap in this mode but
            // still sets outWidth and outHeight.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            // A file that cannot be decoded leaves the dimensions non-positive. Such a file is
            // reported as null, just like a missing one.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                path = null;
            }

        }

        return path;
    }


    private static final class LaunchAction {

        // 获取启动图
        public static final String GET_LAUNCH_IMAGE = "getLaunchImage";

        // 开始请求
        public static final String START_REQUEST = "startRequest";

    }
}
