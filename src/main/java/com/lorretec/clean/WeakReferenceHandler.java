/*
 * A Handler that reaches its target only through a weak reference and hands it to the subclass's
 * two-argument handleMessage.
 */
package com.lorretec.clean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 弱引用处理器
 */
public abstract class WeakReferenceHandler<T> extends Handler{
    /**
     * log
     */
    private static final String TAG = "WeakReferenceHandler<T>";
    /**
     * 引用处理器
     */
    private WeakReference<T> mReference;
    
    /**
     * 构造函数
     */
    public WeakReferenceHandler(T reference) {
    	mReference = new WeakReference<T>(reference);
	}
    
	/**
	 * 抽象函数
	 * @param msg
	 */
	protected abstract void handleMessage(T reference,Message msg);

	@Override
	public void handleMessage(Message msg) {
		// Once the target has been garbage collected, messages are logged and dropped.
		if(mReference.get()==null){
			Log.v(TAG, "mReference.get()-------------->null");
			return;
		}
		//调用handleMessage
		handleMessage(mReference.get(),msg);
		super.handleMessage(msg);
	}

}
