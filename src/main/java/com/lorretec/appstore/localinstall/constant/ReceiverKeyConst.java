/*
 * Names shared with the broadcasts this module exchanges: the update action and its extra keys,
 * which UpdateActivityReceiver reads, plus keys and command codes for an external playback device.
 * Each key string must match the sender character for character, including the spelling
 * "deivcename".
 */
package com.lorretec.appstore.localinstall.constant;

public interface ReceiverKeyConst {
    public final String MULTIMEDIA_RECEIVER_ACTION = "com.galtedex.multimedia.update";
    public final String MULTIMEDIA_RECEIVER_KEY_DEVICE_ACTION = "device_action";
    public final String MULTIMEDIA_RECEIVER_KEY_DEIVCETYPE = "deivcename";
    public final String MULTIMEDIA_RECEIVER_KEY_STATUS = "status";
    public final String MULTIMEDIA_RECEIVER_KEY_OPERTYPE = "opertype";
    public final String MULTIMEDIA_RECEIVER_KEY_PROGRESS = "progress";

    // 给动态媒体添加的播放器Action
    public final String MULTIMEDIA_DYNAMICMEDIAPLAYER_ACTION = "com.galtedex.multimedia.dynamic.mediaplayer";

    // 外部设备相关的KEY
    public final String EXTERNAL_DEVICE_KEY_LOADING = "loading";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_NAME = "audio_name";
    public final String EXTERNAL_DEVICE_KEY_MEDIA_TITLE = "mediatitle";
    public final String EXTERNAL_DEVICE_KEY_MEDIA_TYPE = "mediatype";
    public final String EXTERNAL_DEVICE_KEY_MOTION = "motion";
    /**
     * These three strings equal the title, type and url keys in ActivityConst, so both sets read
     * and write the same extras; "position" below likewise matches INTENT_KEY_POSITION.
     */
    public final String EXTERNAL_DEVICE_KEY_TITLE = "title";
    public final String EXTERNAL_DEVICE_KEY_TYPE = "type";
    public final String EXTERNAL_DEVICE_KEY_URL = "url";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_ALBUM = "album";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_ARTIST = "artist";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_DURATION = "duration";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_POSITION = "position";
    public final String EXTERNAL_DEVICE_KEY_AUDIO_COVER_PATH = "cover_path";
    public final String EXTERNAL_DEVICE_TYPE = "device";
    /**
     * The three device identifiers are negative and one apart, so none can equal a command code,
     * which runs from -1 to 9.
     */
    public final int EXTERNAL_DEVICE_AIRPLAYER = -0xfffffe;
    public final int EXTERNAL_DEVICE_DLNA = -0xffffff;
    public final int EXTERNAL_DEVICE_UNKOWN = -0x1000000;
    public final String EXTERNAL_DEVICE_KEY = "key";
    public final int EXTERNAL_DEVICE_KEY_UNKOWN = -1;
    /**
     * Values for the "key" extra, with -1 meaning unknown; the "seek" string below is an extra
     * name, not a command code.
     */
    public final int EXTERNAL_DEVICE_KEY_SETURI = 0;
    public final int EXTERNAL_DEVICE_KEY_PLAY = 1;
    public final int EXTERNAL_DEVICE_KEY_PAUSE = 2;
    public final int EXTERNAL_DEVICE_KEY_RESUME = 3;
    public final int EXTERNAL_DEVICE_KEY_STOP = 4;
    public final int EXTERNAL_DEVICE_KEY_SEEKTO = 5;
    public final String EXTERNAL_DEVICE_KEY_SEEK = "seek";
    public final int EXTERNAL_DEVICE_KEY_AUDIO_INFO = 6;
    public final int EXTERNAL_DEVICE_KEY_AUDIO_COVER = 7;
    public final int EXTERNAL_DEVICE_KEY_AUDIO_PROGRESS = 8;
    public final int EXTERNAL_DEVICE_KEY_SET_LOADING = 9;

}
