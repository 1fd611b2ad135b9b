package com.gardenix.util;

public class LogUtil {
	/**
	 * 构造日志TAG
	 * 
	 * @param cls
	 * @return
	 */
	public static String makeLogTag(Class cls) {
		return "XUETANG_" + cls.getSimpleName();
	}
}
