/*
 * Holds system identity values (version code, platform, city code, app type and test flag) as
 * strings behind getter/setter pairs, with no validation or conversion. Unlike the public field in
 * RequestBeen, the test flag here has no default and stays null until setIsTest is called.
 */
package com.galtedex.download.model;

public class SystemBeen {
    private String mSysVersionCode;
    private String mPlatform;
    private String mCityCode;
    private String mAppType;
    // 0:非测试版本；1:正在测试
    private String isTest;

    public String getSysVersionCode() {
        return mSysVersionCode;
    }

    public void setSysVersionCode(String versionCode) {
        this.mSysVersionCode = versionCode;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String pType) {
        this.mPlatform = pType;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String mCityCode) {
        this.mCityCode = mCityCode;
    }
    
    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getIsTest() {
        return isTest;
    }

}
