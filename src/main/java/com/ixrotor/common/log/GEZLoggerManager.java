/*
 * Thin layer over java.util.logging, keyed by module name. Its int levels are java.util.logging
 * level values, so they round-trip through Level.parse.
 */
package com.ixrotor.common.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 按模块名输出日志，经java.util.logging；级别取java.util.logging的级别值
 */
public class GEZLoggerManager {

	public static final int LOGLEVEL_ERROR = Level.SEVERE.intValue();

	public static final int LOGLEVEL_INFO = Level.INFO.intValue();

	/**
	 * 注册模块的日志输出：设置模块日志级别；logPath非空时另写入文件 logPath/outputName.log
	 */
	public static void addLogOutput(String module, String logPath, String outputName, int level, boolean append)
			throws IOException {
		Logger logger = Logger.getLogger(module);
		// Level.parse accepts the numeric string, so LOGLEVEL_ERROR, which is 1000, parses back to
		// SEVERE; an unknown number yields a custom level.
		logger.setLevel(Level.parse(String.valueOf(level)));
		if (logPath != null && !"".equals(logPath)) {
			new File(logPath).mkdirs();
			// Each call adds another handler, so registering one module twice writes each record
			// twice.
			FileHandler handler = new FileHandler(new File(logPath, outputName + ".log").getPath(), append);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
		}
	}

	public static void log(String module, int level, String message) {
		Logger.getLogger(module).log(Level.parse(String.valueOf(level)), message);
	}
}
