/*
 * Device type codes kept on each file: local storage 0, USB 1, no device -1.
 */
package com.lorretec.appstore.localinstall.constant;

public interface DeviceTypeConst {
    // 本地存储设备
    public int MULTIMEDIA_DEVICE_TYPE_LOCAL = 0;

    // USB设备类型
    public int MULTIMEDIA_DEVICE_TYPE_USB = 1;

    // 无设备
    public int MULTIMEDIA_DEVICE_TYPE_NODEVICE = -1;
}
