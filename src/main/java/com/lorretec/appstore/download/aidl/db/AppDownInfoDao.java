/*
 * Turns an AppDownInfo into rows for two tables reached through a content resolver: one app-detail
 * row and a list of attachment rows holding remote file addresses. entity2ContentValues and
 * getAttachmentCv build the ContentValues, and insertAppInfo and insertAppInfoAttachment each
 * delete what is stored for the same package before inserting, so a repeated call replaces data
 * instead of adding to it. Both write to the appinfo and attachments paths of the
 * com.lorretec.appstore.dbprovider authority, not to the download provider in this package.
 */
package com.lorretec.appstore.download.aidl.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.lorretec.appstore.download.aidl.AppDownInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class AppDownInfoDao {
    /**
     * These status values are public static and not final, so assigning to one changes what every
     * later entity2ContentValues call writes into the status columns.
     */
    public static int INSTALLED_STATUS = 2; //2：已安装
    public static int DOWNLOAD_NONE_STATUS = 5; //5:未下载
    public static int NONE_UPDATE_STATUS = 1; //1：无可用更新

    /**
     * Deleting every appinfo row whose c_package_name equals the entity's package before the
     * insert means a second call for the same package replaces the earlier row rather than leaving
     * two.
     */
    public static void insertAppInfo(Context context,
                                     final AppDownInfo appInfo) {
        ContentValues values = entity2ContentValues(appInfo);

        context.getContentResolver().delete(
                Uri.parse("content://com.lorretec.appstore.dbprovider/appinfo"),
                "c_package_name=?", new String[]{appInfo.getAppFilePackage()});
        context.getContentResolver().insert(
                Uri.parse("content://com.lorretec.appstore.dbprovider/appinfo"),
                values);
    }

    /**
     * Rows are matched on c_app_id, but the value compared is the package name, the same value
     * getAttachmentCv puts in c_app_id, so the package's old attachment list is removed as a
     * whole. Each row is then a separate insert: one logo and two screenshots cost four inserts.
     */
    public static void insertAppInfoAttachment(Context context,
                                               final AppDownInfo appInfo) {
        context.getContentResolver().delete(
                Uri.parse("content://com.lorretec.appstore.dbprovider/attachments"),
                "c_app_id=?", new String[]{appInfo.getAppFilePackage()});

        List<ContentValues> cvList = getAttachmentCv(appInfo);
        for (ContentValues contentValues : cvList) {
            context.getContentResolver().insert(
                    Uri.parse("content://com.lorretec.appstore.dbprovider/attachments"),
                    contentValues);
        }
    }

    /**
     * Text fields are added only when non-null and not blank after trim, yet the untrimmed value
     * is stored: "  " is skipped, " Chat " is kept with its spaces. Numbers equal to zero are
     * skipped too, so a size of 0 leaves c_size out and the table decides what that column holds.
     */
    public static ContentValues entity2ContentValues(
            final AppDownInfo appInfoEntity) {
        ContentValues values = new ContentValues();
        String appId = appInfoEntity.getAppId();
        if (appId != null && !appId.trim().equals("")) {
            values.put("c_app_id", appId);
        }

        String packageName = appInfoEntity.getAppFilePackage();
        if (packageName != null && !packageName.trim().equals("")) {
            values.put("c_package_name", packageName);
        }

        String typeName = appInfoEntity.appType;
        if (typeName != null && !typeName.trim().equals("")) {
            values.put("c_type_name", typeName);
        }

        String appName = appInfoEntity.getName();
        if (appName != null && !appName.trim().equals("")) {
            values.put("c_app_name", appName);
        }

        String version = appInfoEntity.getVersion();
        if (version != null && !version.trim().equals("")) {
            values.put("c_version", version);
        }

        String versionCode = appInfoEntity.getVersionCode();
        if (versionCode != null && !versionCode.trim().equals("")) {
            values.put("c_version_code", versionCode);
        }

        long size = appInfoEntity.getSize();
        if (size != 0l) {
            values.put("c_size", Long.valueOf(size));
        }

        // The price goes through Double.valueOf and, like the other numbers, is left out when it
        // equals 0.0.
        double price = Double.valueOf(appInfoEntity.getPrice());
        if (price != 0.0) {
            values.put("c_price", Double.valueOf(price));
        }

        String language = appInfoEntity.getLanguage();
        if (language != null && !language.trim().equals("")) {
            values.put("c_language", language);
        }


        String minSystem = appInfoEntity.getSystem();
        if (minSystem != null && !minSystem.trim().equals("")) {
            values.put("c_min_system", minSystem);
        }

        String developer = appInfoEntity.getDeveloper();
        if (developer != null && !developer.trim().equals("")) {
            values.put("c_developer", developer);
        }

        String publishTime = appInfoEntity.getPublishTime();
        if (publishTime != null && !publishTime.trim().equals("")) {
            values.put("c_publish_time", publishTime);

        }

        long commentSize = appInfoEntity.getCommentCount();
        if (commentSize != 0l) {
            values.put("c_comment_size", Long.valueOf(commentSize));

        }
        long downloadTimes = appInfoEntity.getDownloadCount();
        if (downloadTimes != 0l) {
            values.put("c_download_times", Long.valueOf(downloadTimes));

        }

        double averageScore = appInfoEntity.getAverageScore();
        if (averageScore != 0.0) {
            values.put("c_average_score", Double.valueOf(averageScore));

        }

        String description = appInfoEntity.getDescription();
        if (description != null && !description.trim().equals("")) {
            values.put("c_description", description);

        }
        // The three status columns are written from the static fields whatever the entity holds,
        // so every row built here starts with the same install, update and download status.
        values.put("c_install_status", Integer.valueOf(INSTALLED_STATUS));

        values.put("c_update_status", Integer.valueOf(NONE_UPDATE_STATUS));

        values.put("c_download_status", Integer.valueOf(DOWNLOAD_NONE_STATUS));

        String signCertId = appInfoEntity.getCertificateId();
        if (signCertId != null && (!signCertId.trim().equals(""))) {
            values.put("c_signcert_id", signCertId);
        }

        String parentTypeName = appInfoEntity.getParentTypeCode();
        if (parentTypeName != null && (!parentTypeName.trim().equals(""))) {
            values.put("c_ptype_name", parentTypeName);
        }

        // Open mode has no zero or null check, so it is always present in the values.
        values.put("c_op_mode", Integer.valueOf(appInfoEntity.getOpenMode()));
        return values;
    }

    /**
     * Rows come in a fixed order: one for the package file, then one per logo, per screenshot and
     * per poster, each tagged with its type as a string. A null or empty list adds nothing, so two
     * logos, no screenshots and one poster give 1 + 2 + 0 + 1 = 4 rows.
     */
    public static List<ContentValues> getAttachmentCv(AppDownInfo appInfo) {
        List<ContentValues> list = new ArrayList<ContentValues>();

        String appPackageName = appInfo.getAppFilePackage();
        ContentValues values = new ContentValues();
        // The package-file row is added without any check on the URL, so the returned list is
        // never empty.
        values.put("c_app_id", appPackageName);
        //c_attachment_type = 1:app， 2:logo, 3:海报, 4: 屏幕截图
        values.put("c_attachment_type", "1");
        //文件的远程地址
        values.put("c_attachment_remote_path", appInfo.getApkFileUrl());
        list.add(values);

        List<String> logoAddress = appInfo.getAppLogos();
        if (logoAddress != null) {
            for (int i = 0; i < logoAddress.size(); i++) {
                ContentValues itemValues = new ContentValues();
                itemValues.put("c_app_id", appPackageName);
                //c_attachment_type = 1:app， 2:logo, 3:海报, 4: 屏幕截图
                itemValues.put("c_attachment_type", "2");
                itemValues.put("c_attachment_remote_path", logoAddress.get(i));
                list.add(itemValues);
            }
        }

        List<String> screenAddress = appInfo.getAppImages();
        if (screenAddress != null) {
            for (int i = 0; i < screenAddress.size(); i++) {
                ContentValues itemValues = new ContentValues();
                itemValues.put("c_app_id", appPackageName);
                //c_attachment_type = 1:app， 2:logo, 3:海报, 4: 屏幕截图
                itemValues.put("c_attachment_type", "4");
                itemValues.put("c_attachment_remote_path", screenAddress.get(i));
                list.add(itemValues);
            }
        }

        List<String> posterAddress = appInfo.getAppPosters();
        if (posterAddress != null) {
            for (int i = 0; i < posterAddress.size(); i++) {
                ContentValues itemValues = new ContentValues();
                itemValues.put("c_app_id", appPackageName);
                //c_attachment_type = 1:app， 2:logo, 3:海报, 4: 屏幕截图
                itemValues.put("c_attachment_type", "3");
                itemValues.put("c_attachment_remote_path", posterAddress.get(i));
                list.add(itemValues);
            }
        }
        return list;
    }
}
