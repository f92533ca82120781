package com.runqian.mis2.util;

public class ReadConfInfo {

	public static String getPropery(String a0) {
		return null;
	}
}
