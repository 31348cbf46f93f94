/*
 * Base type for the files the module lists, sorting any file into image, audio, video, APK, folder
 * or unknown. A static table maps lowercase suffixes to those codes. getFileType checks for a
 * directory first and otherwise looks up the suffix of the name, with extra handling for http URLs
 * that carry a query. Subclasses supply the path, name and device, say whether the entry is a file
 * or a directory, and set mParentPath.
 */
package com.lorretec.appstore.localinstall.data;

import android.annotation.SuppressLint;

import com.lorretec.appstore.localinstall.constant.ActivityConst;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;

import java.util.HashMap;

/**
 * file is file data
 * 
 */
@SuppressLint("DefaultLocale")
public abstract class MultimediaFile implements DeviceTypeConst,ActivityConst {

    /**
     * Filled once by the static block below; every key is lowercase with a leading dot, and every
     * value is audio, video, image or APK.
     */
    private static HashMap<String, Integer> fileTypeMap = new HashMap<String, Integer>();

    static {
        // audio文件集合
        fileTypeMap.put(".mp3", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".wma", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".wav", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".midi", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".ogg", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".aac", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".m4a", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".ape", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);
        fileTypeMap.put(".flac", MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO);

        // video文件集合
        fileTypeMap.put(".flv", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".h264", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".ts", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mkv", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mp4", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".3gp", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".wmv", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mpg", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mpeg", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".avi", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".rmvb", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mov", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".vob", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".mts", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".m2ts", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".m3u8", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);
        fileTypeMap.put(".rm", MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO);

        // image集合
        fileTypeMap.put(".png", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);
        fileTypeMap.put(".bmp", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);
        fileTypeMap.put(".gif", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);
        fileTypeMap.put(".jpg", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);
        fileTypeMap.put(".jpeg", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);
        fileTypeMap.put(".apng", MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE);

        //APK
        fileTypeMap.put(".apk", MULTIMEDIA_ACTIVITY_CLASSIFY_APK);

    }

    /**
     * 获取文件对应的类型
     * 
     * @return
     */
    public int getFileType() {
        // Directories return folder (4) without their name being read.
        return isDirectory() ? MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER : getFileType(getFileName());
    }

    // 根据文件名或URL的后缀判断类型，目录返回4，无法识别返回-1
    public static final String HTTP = "http://";
    @SuppressLint("DefaultLocale")
    public int getFileType(String filename) {
        int type = MULTIMEDIA_ACTIVITY_CLASSIFY_UNKOWN;
        // Checked again so that a directory counts as a folder whatever name is passed.
        if (isDirectory()) {
            return MULTIMEDIA_ACTIVITY_CLASSIFY_FOLDER;
        }
        if (filename != null) {
            int dotIndex = filename.lastIndexOf('.');
            // A name with no dot, or whose only dot comes first, such as ".mp3", stays unknown
            // (-1). "Song.MP3" gives dotIndex 4 and suffix ".mp3", which is audio (1).
            if (dotIndex > 0) {
                String tempStr = filename.substring(dotIndex).toLowerCase();
                Integer tempType = fileTypeMap.get(tempStr);
                // Every table value passes this test, so any hit returns here; the code below runs
                // only when the plain suffix missed.
                if (tempType != null && (tempType == MULTIMEDIA_ACTIVITY_CLASSIFY_AUDIO
                        || tempType == MULTIMEDIA_ACTIVITY_CLASSIFY_VIDEO
                        || tempType == MULTIMEDIA_ACTIVITY_CLASSIFY_APK
                        || tempType == MULTIMEDIA_ACTIVITY_CLASSIFY_IMAGE)) {
                    return tempType;
                }
                String fileSuffix;
                if (filename.startsWith(HTTP)) {
                    int queryIndex = filename.indexOf('?');
                    // 带"?"的URL，取"?"之前的部分来判断后缀
                    if (queryIndex != -1) {
                        fileSuffix = filename.substring(HTTP.length(), queryIndex);
                        int suffixDot = fileSuffix.lastIndexOf('.');
                        // With no dot before the '?', fileSuffix stays the dotless path and
                        // matches no key.
                        if (suffixDot != -1) {
                            fileSuffix = fileSuffix.substring(suffixDot);
                            int indexLast = fileSuffix.indexOf('/');
                            // 后缀中还含有"/"时，取最后一段作为后缀
                            if (indexLast != -1) {
                                fileSuffix = fileSuffix.replace('/', '.');
                                suffixDot = fileSuffix.lastIndexOf('.');
                                fileSuffix = fileSuffix.substring(suffixDot);
                            }
                        }
                    } else {
                        fileSuffix = filename.substring(dotIndex).toLowerCase();
                    }
                } else {
                    fileSuffix = filename.substring(dotIndex).toLowerCase();
                }
                // A suffix not in the table leaves type at unknown (-1).
                if (fileTypeMap.containsKey(fileSuffix))
                    type = fileTypeMap.get(fileSuffix);
            }
        }
        return type;
    }

    /**
     * 获取文件父路径
     * 
     * @return
     */
    public String getParentPath() {
        // Empty unless a subclass set it in its constructor.
        return mParentPath;
    }

    /**
     * 获取路径
     * 
     * @return
     */
    public abstract String getPath();

    /**
     * 获取文件名
     * 
     * @return
     */
    public abstract String getFileName();

    /**
     * 类型是否为文件类型
     * 
     * @return
     */
    public abstract boolean isFile();

    /**
     * 是否为目录类型
     * 
     * @return
     */
    public abstract boolean isDirectory();

    /**
     * 获取存储设备
     * 
     * @return
     */
    public abstract int getDievceType();

    /**
     * 获取相应文件路径
     * 
     * @return
     */
    public abstract String getDievcePath();

    /**
     * Subclass constructors set this; DataStruct uses it as the key of the folder an entry is
     * listed in.
     */
    protected String mParentPath = "";

}
