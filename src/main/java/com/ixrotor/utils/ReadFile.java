/*
 * Reads a whole file through the reader that IOManagerUtils supplies and decodes it as UTF-8 text.
 */
package com.ixrotor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ixrotor.ngr.data.IOManagerUtils;

/**
 * 读取自定义文件(JSON等)的文本
 */
public class ReadFile {

	/**
	 * 文件的UTF-8文本；路径相对应用根目录或为应用下的物理路径，文件不存在时返回""
	 */
	public static String getCustomFileContent(String path) throws IOException {
		IDataReader reader = IOManagerUtils.getReader();
		InputStream is = reader.getInputStream(path);
		// A null stream is the not-found case, and the reader is still closed before the empty
		// string is returned.
		if (is == null) {
			reader.close();
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// All chunks are gathered before decoding, so a multi-byte character split across two
			// 4096-byte reads is not broken.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			is.close();
			reader.close();
		}
	}
}
