/*
 * Holds the application's physical root path in a volatile static field, so every thread sees the
 * value set at startup. IOManagerUtils.resolve reads it.
 */
package com.ixrotor.schedule.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用物理路径：应用启动时由ServletContext设置
 */
public class PathUtils {

	private static volatile String appPhyPath;

	/**
	 * 应用根目录的物理路径，不带结尾的分隔符
	 */
	public static String getAppPhyPath() {
		return appPhyPath;
	}

	public static void setAppPhyPath(String path) {
		// Strips trailing slashes and backslashes but keeps at least one character, so "/" stays
		// "/" and "C:\app\" becomes "C:\app".
		while (path != null && path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
			path = path.substring(0, path.length() - 1);
		}
		appPhyPath = path;
	}

	/**
	 * 请求所在应用中path的物理路径
	 */
	public static String getGezRealPath(HttpServletRequest request, String path) {
		return request.getServletContext().getRealPath(path);
	}
}
