package com.runqian.report4.usermodel;

public class Types {

	public static Object getProperData(byte a0, String a1) {
		return null;
	}

	public static int getTypeBySQLType(int a0) {
		return 0;
	}
}
