package com.ixrotor.utils;

import java.io.File;

/**
 * JDOM按系统标识(URI)读取本地文件时使用的前缀
 */
public class JdomMather {

	/**
	 * 物理路径前加此前缀即为file URI："/a/b.xml" 得 "file:/a/b.xml"，"C:\a\b.xml" 得 "file:///C:\a\b.xml"
	 */
	public static String getFilePrefix() {
		return File.separatorChar == '\\' ? "file:///" : "file:";
	}
}
