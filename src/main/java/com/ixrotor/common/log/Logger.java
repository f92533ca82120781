/*
 * Static shortcuts that log through the one java.util.logging logger named com.ixrotor at FINE,
 * SEVERE and WARNING.
 */
package com.ixrotor.common.log;

import java.util.logging.Level;

/**
 * 通用日志，经java.util.logging输出
 */
public class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.ixrotor");

	public static void debug(String message) {
		LOG.log(Level.FINE, message);
	}

	public static void error(String message) {
		LOG.log(Level.SEVERE, message);
	}

	public static void warn(String message) {
		LOG.log(Level.WARNING, message);
	}
}
