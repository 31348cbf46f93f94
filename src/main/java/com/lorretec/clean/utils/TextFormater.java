/*
 * Turns a byte count into short text with a B, K, M or G suffix, using powers of 1024 and exactly
 * one decimal digit.
 */
package com.lorretec.clean.utils;

import java.text.DecimalFormat;

/**
 * @ClassName: TextFormater.java 
 * @Description: 格式转化类
 * 
 */
public class TextFormater {
	
	private final static String DECIMAL_FORMAT_PATTERN = "####.0";
	private static final int NUMBER_FOR_1024 = 1024;
	
	/**
	 * 根据数据的大小进行合适的文本输出
	 * @param size 传入的数据大小，以Byte为单位
	 * @return	     String 输出的字符串
	 */
	public static String dataSizeFormat(long size) {
		StringBuffer dataResult = new StringBuffer();
		DecimalFormat formater = new DecimalFormat(DECIMAL_FORMAT_PATTERN);
		// Below 1024 the raw count is printed, so 1023 gives "1023B". Otherwise the count is
		// divided by the unit and rounded to one decimal, so 1536 gives "1.5K".
		if (size < NUMBER_FOR_1024) {
			dataResult.append(size).append("B");
		} else if ( size < Math.pow(NUMBER_FOR_1024, 2)) {
			double kSize = size/(double) NUMBER_FOR_1024;
			dataResult.append(formater.format(kSize)).append("K");	
		} else if (size < Math.pow(NUMBER_FOR_1024, 3)) {
			double mSize = size/(Math.pow(NUMBER_FOR_1024, 2));
			dataResult.append(formater.format(mSize)).append("M");
		} else if (size < Math.pow(NUMBER_FOR_1024, 4)) {
			double gSize = size/(Math.pow(NUMBER_FOR_1024, 3));
			dataResult.append(formater.format(gSize)).append("G");
		} else {
			dataResult.append("0B");
		}
		
		return dataResult.toString();
		
	}

}
