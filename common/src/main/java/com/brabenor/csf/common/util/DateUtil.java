/*
 * Formats dates in the JVM default time zone, with a new SimpleDateFormat per call, so no
 * formatter is shared between threads.
 */
package com.brabenor.csf.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 格式化为 yyyy-MM-dd
	 */
	public static String toymdString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
