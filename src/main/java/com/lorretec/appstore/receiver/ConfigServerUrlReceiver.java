/*
 * Applies an app store server address sent by broadcast. A non-empty "userCode" extra is saved on
 * its own. The "APP_URL" extra is split into host and port. The host and port go to AppServer, the
 * derived URL constants are rebuilt, the add-my-app URL is stored, and finally both values are
 * written to the config file.
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretec.appstore.bean.Configure;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.utils.AppServer;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.FileService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;

public class ConfigServerUrlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String userCode = intent.getStringExtra("userCode");
        if (StringUtils.hasText(userCode)) {
            CommonUtil.saveData(context, "userCode", userCode);
        }
        String appUrl = intent.getStringExtra("APP_URL");
        if (appUrl != null && appUrl.trim().length() > 0) {
            String[] urls = appUrl.split("http://");
            if (urls.length == 2) {
                String[] ipAndPort = urls[1].split(":");
                String serverIp = "";
                String serverPort = "";
                if (ipAndPort.length == 2) {
                    serverIp = ipAndPort[0];
                    serverPort = ipAndPort[1];
                } else {
                    return;
                }
                FileService mFileService = new FileService(context);
                Configure newConfig = new Configure();
                newConfig.setAppstoreIp(serverIp);
                newConfig.setAppstorePort(serverPort);
                // The address is set before setAllUrl so the rebuilt URLs already use the new
                // host. The config file is written last so the address survives a restart.
                AppServer.getInstance().setAddr(serverIp, serverPort);
                // 地址改动后使能立即生效
                Constant.URLUtil.setAllUrl(context);
                CommonUtil.setAddMyAppUrl(context, Constant.URLUtil.ADD_MY_APP);
                ILog.e("ConfigServerUrlReceiver", "###########serverIp="+serverIp);
                mFileService.writeToConfig(newConfig);
            }
        }
    }
}
