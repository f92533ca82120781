/*
 * Contract for checking and writing files by path; close ends use of the writer.
 */
package com.ixrotor.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件写入器
 */
public interface IDataWriter {

	void close();

	boolean fileExists(String path);

	/**
	 * 文件的输出流，目录不存在时创建；流由调用方关闭
	 */
	OutputStream getOutputStream(String path) throws IOException;
}
