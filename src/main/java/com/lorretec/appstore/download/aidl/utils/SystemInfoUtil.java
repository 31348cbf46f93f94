/*
 * Measures free bytes on external storage and on /data with StatFs, computed as block size times
 * available blocks. It also checks whether an APK of a given size fits after a reserve: 5 MiB on
 * external storage, or 10% of the /data partition's total size. Each check queries the file system
 * afresh.
 */
package com.lorretec.appstore.download.aidl.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class SystemInfoUtil {

    public static final String TAG = "SystemInfoUtil";
    private static final String DEFAULT_SYSTEM_DATA_DIR = "/data";

    /**
     * 获取SD卡根目录
     *
     * @return SD卡根目录
     */
    public static  String getSdcardDir() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.getPath();
    }

    /**
     * 获取SD卡的剩余可用空间
     *
     * @return SD卡未挂载时返回0,否则返回sd卡的可用空间
     */
    public static  long getSdcardPartitionSurplusSpace() {
        String sdcard = Environment.getExternalStorageState();
        long count = 0;
        // When external storage is not mounted the result stays 0, so isSdcardStorageEnough then
        // returns false for any apkSize of zero or more.
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File sdcardDir = Environment.getExternalStorageDirectory();//获取getExternalStorageDirectory()目录
            StatFs sf = new StatFs(sdcardDir.getPath());//获取该目录的StatFs
            long blockSize = sf.getBlockSize();//获取目录的BlockSize
            long valicBlockCount = sf.getAvailableBlocks();//获取SD可用的块数目
            // Both factors are long, so 4096 × 1,000,000 blocks = 4,096,000,000 bytes does not
            // overflow the way int arithmetic would.
            count = blockSize * valicBlockCount;//可用空间
        }
        Log.d(TAG, "The surplus space in SD card is " + String.valueOf(count));
        return count;
    }

    /**
     * 获取系统的可用空间（预留10%）
     */
    public static  long getSystemAvaliabelSpace() {
        StatFs stat = new StatFs(DEFAULT_SYSTEM_DATA_DIR);
        // 获取系统分区的块大小
        long blockSize = stat.getBlockSize();
        // 获取总分区的块个数
        long totalBlockCount = stat.getBlockCount();
        // 获取总大小
        long totalCount = totalBlockCount * blockSize;
        // 获取可用的块个数
        long remaidBlocCount = stat.getAvailableBlocks();
        // 获取可用的大小
        long remaidCount = blockSize * remaidBlocCount;
        Log.i(TAG, "totalCount===" + totalCount + "++++++remaidCount===" + remaidCount);
        // 获取最终剩余可用大小，总得预留10%
        long avilableCount = remaidCount - Math.round(totalCount * 0.1);
        // Example: a total of 8,000,000,000 bytes with 1,000,000,000 free leaves 1,000,000,000 −
        // 800,000,000 = 200,000,000. The result is negative whenever less than 10% is free.
        return avilableCount;
    }

    /**
     * 获取data分区的可用空间
     */
    public static  long getDataAvaliabelSpace() {
        StatFs stat = new StatFs(DEFAULT_SYSTEM_DATA_DIR);
        // 获取系统分区的块大小
        long blockSize = stat.getBlockSize();
        // 获取可用的块个数
        long remaidBlocCount = stat.getAvailableBlocks();
        // 获取可用的大小
        long remaidCount = blockSize * remaidBlocCount;
        return remaidCount;
    }

    /**
     * 判断SD卡的空间是否充足
     *
     * @return boolean
     */
    public static  boolean isSdcardStorageEnough(long apkSize) {
        boolean isEnough = true;
        // 5M预留字节
        final long reservedStorageSpace = 1024 * 1024 * 5;
        long remaindSpace = 0, result = 0;
        remaindSpace = getSdcardPartitionSurplusSpace();
        // The reserve is 5 × 1024 × 1024 = 5,242,880 bytes. With 100 MiB free and a 94 MiB APK,
        // 100 − 5 − 94 = 1 MiB, so there is enough; a result of exactly 0 also counts as enough.
        result = remaindSpace - reservedStorageSpace - apkSize;
        if (result < 0) {
            isEnough = false;
        }
        return isEnough;
    }

    /**
     * 判断系统的空间是否充足
     *
     * @return boolean
     */
    public static  boolean isSystemStorageEnough(long apkSize) {
        boolean isEnough = true;
        long remaindSpace = 0, result = 0;
        remaindSpace = getSystemAvaliabelSpace();
        // The space figure already has the 10% reserve taken off, so no further margin is
        // subtracted here.
        result = remaindSpace - apkSize;
        if (result < 0) {
            isEnough = false;
        }
        return isEnough;
    }
}
