package com.ixrotor.common.log;

public class Logger {

	public static void debug(String a0) {
	}

	public static void error(String a0) {
	}

	public static void warn(String a0) {
	}
}
