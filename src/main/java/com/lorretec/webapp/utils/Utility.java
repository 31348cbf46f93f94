/*
 * Static helpers: one formats a ratio as a bracketed percentage, and the rest read Android system
 * properties. Each property getter passes a fixed key and fallback to getProperties. That method
 * looks up android.os.SystemProperties by name, calls its get(String, String) method by reflection
 * and returns the trimmed result.
 */
package com.lorretec.webapp.utils;

import java.lang.reflect.Method;

/*
 *  工具类
 */
public class Utility {
    
    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private Utility() {
        
    }
    
    /**
     * 数字转换成百分比，带百分比和（）
     */
    public static String numToBFB(int numInt1, int numInt2) {
        // Both operands become float before dividing, so 1 and 3 give 33.33 rather than integer
        // division's 0; the int cast then drops the fraction, producing "(33%)".
        float numFloat1 = numInt1;
        float numFloat2 = numInt2;
        float numScale = (numFloat1 / numFloat2) * 100;
        String numStr = String.valueOf((int) numScale);
        if (numStr.length() > 3)
            numStr = numStr.substring(0, 3);
        return "(" + numStr + "%)";
    }
    
    /**
     * 设备类型
     */
    public static String getProductType() {
        return getProperties("sys.devices.type", "");
    }

 
	/**
	 * 获取区域编码
	 */
	public static String getCityCode() {
		return getProperties("persist.sys.area.id", "");
	}
		
	/**
	 * 获取智能卡id
	 */
	public static String getSmartCartId() {
		return getProperties("persist.sys.mmcp.smarcardid", "");
	}
    
	/**
	 * 获取系统版本
	 */
    public static String getSystemVersion() {
    	return getProperties("sys.devices.swv", "");
    }
    
    /**
     * 获取系统国家/语言，默认CN
     */
    public static String getSystemLanguage() {
        // Unlike the other getters, passes "CN" as the fallback instead of an empty string.
        return getProperties("persist.sys.country", "CN");
    }
    
    /**
     * 获取产品型号
     */
    public static String getProduct() {
    	return getProperties("ro.product.model", "");
    }
    
    
    /**
     * 获取硬件版本
     */
    public static String getSystemHardVersion() {
    	return getProperties("sys.devices.hwv", "");
    }
    
	
	/**
	 * 获取系统属性key-value
	 */
	private static String getProperties(String key, String defaultvalue) {
		// Starts empty, so when the lookup or invocation throws, the caller gets an empty string,
		// not defaultvalue.
		String value = "";
		try {
			//反射获取系统属性
			Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
			// These parameter types select the two-argument get overload that takes a key and a
			// default.
			Class<?>[] getType = new Class[]{String.class,String.class};
			Method method = SystemPropertiesClass.getMethod("get", getType);
			Object[] arglist = new Object[]{key,defaultvalue};
			Object receiver = new Object();
			Object returnvalue = method.invoke(receiver, arglist);
			
			if (receiver != null) {
				value = (String) returnvalue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value.trim();
	}
    
}
