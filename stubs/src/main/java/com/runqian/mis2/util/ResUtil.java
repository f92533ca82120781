package com.runqian.mis2.util;

public class ResUtil {

	public static String getResByType(String a0) {
		return null;
	}
}
