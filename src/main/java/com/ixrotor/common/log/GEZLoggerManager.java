package com.ixrotor.common.log;

public class GEZLoggerManager {

	public static int LOGLEVEL_ERROR;

	public static int LOGLEVEL_INFO;

	public static void addLogOutput(String a0, String a1, String a2, int a3, boolean a4) {
	}

	public static void log(String a0, int a1, String a2) {
	}
}
