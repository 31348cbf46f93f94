/*
 * Codes for the kinds of file the local install screens show, plus the launch action and the names
 * of the intent extras.
 */
package com.lorretec.appstore.localinstall.constant;

public interface ActivityConst {
    String ACTIVITY_ACTION_GUI = "com.lorretec.appstore.localinstall.launch";

    // 图片
    int MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE = 0;

    // 音频
    int MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO = 1;
    String INTENT_KEY_POSITION = "position";

    // 视频
    int MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO = 2;

    // APK
    int MULTIMEDIA_ACTIVITY_CLASSIFY_APK = 3;

    // 目录
    int MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER = 4;

    // 不识别
    int MULTIMEDIA_ACTIVITY_CLASSIFY_UNKOWN = -1;

    // 传递参数KEY
    String INTENT_KEY_DEVICE_ID = "deviceid";
    String INTENT_KEY_TYPE = "type";
    String INTENT_KEY_URI = "url";
    String INTENT_KEY_TITLE = "title";

    /**
     * Entries run image, audio, video, APK, folder, so each index equals its code 0 to 4. The
     * NO_APK array below leaves APK out, so there folder sits at index 3.
     */
    int[] MULTIMEDIA_ACTIVITY_CLASSIFY = new int[] {MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE,
            MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO, MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO,
            MULTIMEDIA_ACTIVITY_CLASSIFY_APK, MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER};

    // 不含APK的格式
    int[] MULTIMEDIA_ACTIVITY_CLASSIFY_NO_APK = new int[] {MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE,
            MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO, MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO,
            MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER};

}
