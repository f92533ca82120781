/*
 * Answers the IDataReader calls straight from the local file system. Each path becomes a File
 * through toFile, which a subclass can override. No state is held, so close has nothing to
 * release.
 */
package com.ixrotor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取本地的样例数据文件，路径为文件的绝对路径
 */
public class SampleDataReader implements IDataReader {

	public SampleDataReader() {
	}

	public void close() {
	}

	public List<String> getFileList(String dir) {
		List<String> names = new ArrayList<String>();
		// listFiles returns null when dir is not a readable directory, which gives an empty list
		// instead of an exception.
		File[] files = toFile(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		// A null comparator sorts the names in natural String order, so the result does not depend
		// on the order the file system lists them in.
		names.sort(null);
		return names;
	}

	public InputStream getInputStream(String path) {
		File f = toFile(path);
		// A directory and a missing path both give null, the same answer as a failed open.
		if (!f.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 路径对应的文件
	 */
	protected File toFile(String path) {
		return new File(path);
	}
}
