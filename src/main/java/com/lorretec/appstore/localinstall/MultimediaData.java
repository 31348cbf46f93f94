/*
 * Keeps the list of storage devices and feeds a file scan of the selected device into the shared
 * DataStruct. USBFindDevice reports device changes through a DeviceChangeInterface, and FileManage
 * reports scan results through a FindNewFileListener. Device-list changes and scan progress are
 * only marked pending and sent by a Handler tick every two seconds, at most once per tick.
 * Removals, scan finish and scan errors are broadcast at once.
 */
package com.lorretec.appstore.localinstall;

import android.content.Context;
import android.os.Handler;
import android.os.StatFs;

import com.lorretec.appstore.localinstall.constant.ActivityConst;
import com.lorretec.appstore.localinstall.constant.DataStruct;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.FileMultimediaFile;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.localinstall.usb.USBFindDevice;
import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;

public class MultimediaData implements
        StatusAndOperConst,
        ActivityConst,
        DeviceTypeConst {

    private static final String TAG = "MultimediaData";
    private ArrayList<MultimediaFile> DeviceArrayList = new ArrayList<MultimediaFile>();
    private FileManage mUSBFileManage = null;
    private USBFindDevice mUSBFindDevice = null;
    private FileMultimediaFile mLocalultimediaFile = null;
    private DataStruct mDataStruct;
    private Fileinfo minfo = new Fileinfo();
    private Deviceinfo mDeviceinfo = new Deviceinfo();
    private SendUpdateActivityReceiver msendUpdateActivityReceiver = null;
    private static final int Intervel = 2 * 1000;

    /**
     * Created without a Looper, so it binds to the constructing thread's Looper, which must exist;
     * the tick's broadcasts run on that thread.
     */
    private Handler myHandler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            minfo.sendBroadcast();
            mDeviceinfo.sendBroadcast();
            // Reschedules itself until Destroy removes the callback.
            myHandler.postDelayed(this, Intervel);
        }
    };

    /**
     * Field initializers run before this body, so both listeners are ready here. The SD directory
     * goes through the normal add path and joins the list only if isDevice accepts it.
     */
    public MultimediaData(Context context, SendUpdateActivityReceiver msendUpdateActivityReceiver,
            DataStruct dataStruct) {
        mDataStruct = dataStruct;
        this.msendUpdateActivityReceiver = msendUpdateActivityReceiver;
        mUSBFileManage = new FileManage(mfindNewFileinterface);
        mUSBFindDevice = new USBFindDevice(context, mdeviceChangeListener);
        if (mUSBFindDevice.getSDDirectory() != null) {
            mLocalultimediaFile = new FileMultimediaFile(mUSBFindDevice.getSDDirectory(), 0);
            mdeviceChangeListener.deviceChange(mLocalultimediaFile, MULTIMEDIA_DEVICE_STATUS_ADD);
        }
        myHandler.postDelayed(runnable, Intervel);
    }

    public void init() {
        mUSBFindDevice.init();
    }

    public MultimediaFile getLocalDisk() {
        return mLocalultimediaFile;
    }

    /**
     * Removing the callback ends the self-rescheduling tick.
     */
    public void Destroy() {
        myHandler.removeCallbacks(runnable);
        mUSBFindDevice.Destroy();
    }

    /**
     * Returns the live list that deviceChange edits, not a copy.
     */
    public ArrayList<MultimediaFile> getDeivcelist() {
        return DeviceArrayList;
    }

    /**
     * Only device types 0 and 1 are scanned, and they must be FileMultimediaFile for the cast.
     */
    public void selectFile(MultimediaFile device) {
        String rootPath = null;
        switch (device.getDievceType()) {
            case 0:
            case 1:
                rootPath = device.getPath();
                ILog.e(TAG, "select file" + rootPath);
                mUSBFileManage.Fileselect((FileMultimediaFile) device);
                break;
        }
    }

    public void CancelSelectFile() {
        mUSBFileManage.Cancel();
    }

    public String getSDPath() {
        return mUSBFindDevice.getSDPath();
    }

    /**
     * Matches by path string, so a different object with the same path counts as present.
     */
    public boolean isDeviceExist(MultimediaFile device) {
        String path = device.getPath();
        boolean flag = false;
        for (int i = 0; i < DeviceArrayList.size(); i++) {
            if (path.equals(DeviceArrayList.get(i).getPath())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void sendnullBroadcast() {
        sendUpdateBroadcast("", MULTIMEDIA_DEVICE_STATUS_ADD, MULTIMEDIA_OPER_DEVICE_STATUS_CHANGE, 100);
    }

    /**
     * Total size is block count times block size, so 1000 blocks of 4096 bytes give 4,096,000.
     * Other device types give 0, and StatFs errors propagate.
     */
    public long getDeivceTotalSpace(MultimediaFile device) throws Exception {
        long space = 0;
        if (device.getDievceType() == 0
                || device.getDievceType() == 1) {
            StatFs statfs = new StatFs(device.getPath());// 获取SD卡对象
            long blocSize = statfs.getBlockSize();// 获取SD卡块的大小
            long totalBlocks = statfs.getBlockCount();// 获取SD卡总快的数量
            space = totalBlocks * blocSize;// 总大小
        }
        return space;
    }

    /**
     * Any exception, such as one from an unreadable path, leaves the result false.
     */
    private boolean isDevice(MultimediaFile file) {
        boolean mIsDevice = false;
        try {
            long mTotalSpace = getDeivceTotalSpace(file);
            ILog.e(TAG, "deviceChange getDeivceTotalSpace(file) = " + getDeivceTotalSpace(file));
            if (mTotalSpace > 0) {
                mIsDevice = true;
            } else {
                mIsDevice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIsDevice;
    }

    private DeviceChangeInterface mdeviceChangeListener = new DeviceChangeInterface() {
        public void deviceChange(MultimediaFile file, int status) {
            ILog.e(TAG, "deviceChange");
            String filename = file.getPath();
            try {
                // status 3: device added, status 4: device removed
                if (filename != null && ((isDevice(file)) || status != MULTIMEDIA_DEVICE_STATUS_ADD)) {
                    for (int i = 0; i < DeviceArrayList.size(); i++) {
                        if (filename.equals(DeviceArrayList.get(i).getPath())) {
                            DeviceArrayList.remove(i);
                            break;
                        }
                    }
                    if (status == MULTIMEDIA_DEVICE_STATUS_ADD) {
                        DeviceArrayList.add(file);
                        mDeviceinfo.setProgress();
                    } else if (status == MULTIMEDIA_DEVICE_STATUS_REMOVE) {
                        // If the removed device is the one being scanned, its scan stops and its
                        // partial data is dropped before the removal is broadcast.
                        if (mDataStruct.isCurrPath(filename)) {
                            CancelSelectFile();
                            mDataStruct.clear();
                        }
                        DeviceArrayList.remove(file);
                        sendUpdateBroadcast(filename, status, MULTIMEDIA_OPER_DEVICE_STATUS_CHANGE, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private FindNewFileListener mfindNewFileinterface = new FindNewFileListener() {

        public void findNewfile(String device, MultimediaFile file, int percent) {
            // Entries from a scan whose root is no longer current are ignored. Only the latest
            // progress is kept for the next tick.
            if (device != null && mDataStruct.isCurrPath(device)) {
                mDataStruct.putMultimediaFile(file);
                if (minfo == null) {
                    minfo = new Fileinfo();
                }
                minfo.setProgress(device, percent);
            }
        }

        // Error and finish are broadcast at once with progress 100 and are not filtered by the
        // current path.
        public void findNewfileerr(String device) {
            ILog.e(TAG, device);
            sendUpdateBroadcast(device, MULTIMEDIA_STATUS_FAIL, MULTIMEDIA_OPER_GETDATA, 100);
        }

        public void findNewfilefinish(String device) {
            ILog.e(TAG, device);
            sendUpdateBroadcast(device, MULTIMEDIA_STATUS_FINISH, MULTIMEDIA_OPER_GETDATA, 100);
        }
    };

    private void sendUpdateBroadcast(String devicepath, int status, int operType, int progress) {
        if (msendUpdateActivityReceiver != null)
            msendUpdateActivityReceiver.sendBroadcastReceiver(devicepath, status, operType,
                    progress);
    }

    /**
     * Free size is available blocks times block size, so 250 blocks of 4096 bytes give 1,024,000.
     * Type and error rules match getDeivceTotalSpace.
     */
    public long getDeivceFreeSpace(MultimediaFile device) throws Exception {
        long space = 0;
        if (device.getDievceType() == 0
                || device.getDievceType() == 1) {
            StatFs statfs = new StatFs(device.getPath());// 获取SD卡对象
            long blocSize = statfs.getBlockSize();// 获取SD卡块的大小
            long availaBlock = statfs.getAvailableBlocks();// 获取SD卡可用快的数量
            space = availaBlock * blocSize;// 可用大小
        }
        return space;
    }

    /**
     * isSended is the pending flag: setProgress clears it and the tick sets it. It starts unsent,
     * so the first tick broadcasts a null path with progress 0.
     */
    private class Fileinfo {

        private String devicepath;

        private int progress;

        private boolean isSended = false;

        public void setProgress(String devicepath, int progress) {
            this.devicepath = devicepath;
            this.progress = progress;
            isSended = false;
        }

        public void sendBroadcast() {
            if (!isSended) {
                sendUpdateBroadcast(devicepath, MULTIMEDIA_STATUS_SUCCESS, MULTIMEDIA_OPER_GETDATA, progress);
                isSended = true;
            }
        }
    }

    /**
     * Uses the same pending flag for the device list, with an empty path and fixed progress 100.
     * The first tick broadcasts once even with no change.
     */
    private class Deviceinfo {

        private int progress = 100;

        private boolean isSended = false;

        public void setProgress() {
            isSended = false;
        }

        public void sendBroadcast() {
            if (!isSended) {
                sendUpdateBroadcast("", MULTIMEDIA_DEVICE_STATUS_ADD, MULTIMEDIA_OPER_DEVICE_STATUS_CHANGE, progress);
                isSended = true;
            }
        }
    }
}
