/*
 * Contract for reading files by path and listing directories; close ends use of the reader.
 */
package com.ixrotor.utils;

import java.io.InputStream;
import java.util.List;

/**
 * 文件读取器
 */
public interface IDataReader {

	void close();

	/**
	 * 目录下的文件名列表
	 */
	List<String> getFileList(String dir);

	/**
	 * 文件的输入流，文件不存在时返回null；流由调用方关闭
	 */
	InputStream getInputStream(String path);
}
