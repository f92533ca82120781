package com.runqian.mis2.util;

public class DBAccess {

	public static boolean checkFunction(byte a0) {
		return false;
	}
}
