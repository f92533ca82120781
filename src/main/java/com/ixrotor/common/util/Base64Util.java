package com.ixrotor.common.util;

import javax.servlet.http.HttpServletRequest;

public class Base64Util {

	public static String Base64Decode(String a0) {
		return null;
	}

	public static String Base64Decode(String a0, HttpServletRequest a1) {
		return null;
	}

	public static String Base64Encode(String a0) {
		return null;
	}
}
