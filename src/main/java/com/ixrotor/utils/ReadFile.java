package com.ixrotor.utils;

public class ReadFile {

	public static String getCustomFileContent(String a0) {
		return null;
	}
}
