package com.lorretec.appstore.download.aidl;

/** 下载的应用，按 Parcelable 在进程间传递 */
parcelable AppDownInfo;
