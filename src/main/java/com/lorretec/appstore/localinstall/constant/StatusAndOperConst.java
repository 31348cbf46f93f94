/*
 * Operation and status codes carried in update broadcasts; when an extra is missing,
 * UpdateActivityReceiver uses MULTIMEDIA_OPER_UNKOWN and MULTIMEDIA_STATUS_OTHER_ERR.
 */
package com.lorretec.appstore.localinstall.constant;

public interface StatusAndOperConst {

    // 切换
    public final int MULTIMEDIA_OPER_DEVICE_STATUS_CHANGE = 0x600;
    
    // 未知操作
    public final int MULTIMEDIA_OPER_UNKOWN = 0xff00;
    
    // 获取数据
    public final int MULTIMEDIA_OPER_GETDATA = 0X100;
    
    /**
     * Device status codes 3 to 6 sit apart from the result statuses 0, 1, 2 and 255, so the two
     * sets never share a value.
     */
    public final int MULTIMEDIA_DEVICE_STATUS_ADD = 0x03;
    public final int MULTIMEDIA_DEVICE_STATUS_REMOVE = 0x04;
    // 0：成功
    public final int MULTIMEDIA_STATUS_SUCCESS = 0;
    // 1：失败
    public final int MULTIMEDIA_STATUS_FAIL = 1;
    // 2: 完成
    public final int MULTIMEDIA_STATUS_FINISH = 2;
    // 255: 其他错误
    public final int MULTIMEDIA_STATUS_OTHER_ERR = 255;

    public final int MULTIMEDIA_DEVICE_STATUS_FILEEXIST = 0x05;
    public final int MULTIMEDIA_DEVICE_STATUS_FILENOEXIST = 0x06;
}
