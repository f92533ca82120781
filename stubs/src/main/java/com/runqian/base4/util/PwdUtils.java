package com.runqian.base4.util;

public class PwdUtils {

	public static String encrypt(String a0) {
		return null;
	}
}
