package com.ixrotor.schedule.utils;

import javax.servlet.http.HttpServletRequest;

public class PathUtils {

	public static String getAppPhyPath() {
		return null;
	}

	public static String getGezRealPath(HttpServletRequest a0, String a1) {
		return null;
	}
}
