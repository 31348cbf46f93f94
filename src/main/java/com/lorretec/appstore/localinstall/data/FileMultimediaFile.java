/*
 * Backs a MultimediaFile with a java.io.File, which supplies the path and name and tells file from
 * directory.
 */
package com.lorretec.appstore.localinstall.data;

import java.io.File;

/**
 * file is file data
 * 
 */
public class FileMultimediaFile extends MultimediaFile {

    // 对应文件
    private File mfile;
    // 对应的设备类型
    private int DievceType = MULTIMEDIA_DEVICE_TYPE_USB;
    // 对应的设备
    private String DevicePath;

    /**
     * 传入文件与设备类型
     * 
     * @param file
     * @param devicetype
     */
    public FileMultimediaFile(File file, int devicetype) {
        // Root of a device: its own path serves as both device path and parent path, and
        // DataStruct compares the device path against CurrPath.
        mfile = file;
        DievceType = devicetype;
        DevicePath = file.getPath();
        mParentPath = file.getPath();
    }

    /***
     * 根据文件父文件夹节点进行相应赋值
     * 
     * @param file
     * @param parent
     */
    public FileMultimediaFile(File file, MultimediaFile parent) {
        // Child entry: device type and device path come from the parent, and the getPath of the
        // parent becomes the key that DataStruct files this entry under.
        mfile = file;
        DievceType = parent.getDievceType();
        DevicePath = parent.getDievcePath();
        mParentPath = parent.getPath();
    }

    @Override
    public String getPath() {
        return mfile.getAbsolutePath();
    }

    @Override
    public boolean isFile() {
        return mfile.isFile();
    }

    @Override
    public boolean isDirectory() {
        return mfile.isDirectory();
    }

    @Override
    public int getDievceType() {
        return DievceType;
    }

    @Override
    public String getFileName() {
        return mfile.getName();
    }

    @Override
    public String getDievcePath() {
        return DevicePath;
    }

}
