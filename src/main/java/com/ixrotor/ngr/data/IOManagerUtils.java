/*
 * Hands out readers and writers that map every path onto the application directory through
 * resolve, so callers can pass either app-relative paths or paths that already start with the
 * physical root. The reader takes all its reading logic from SampleDataReader and only overrides
 * the path-to-file step.
 */
package com.ixrotor.ngr.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.SampleDataReader;

/**
 * 应用根目录下文件的读写器。路径可相对应用根目录("/WEB-INF/dataset/x.xml")，
 * 也可是已以应用物理路径开头的绝对路径
 */
public class IOManagerUtils {

	public static IDataReader getReader() {
		return new AppFileReader();
	}

	public static IDataWriter getWriter() {
		return new AppFileWriter();
	}

	/**
	 * 应用下的文件：以应用物理路径开头的原样，其余相对应用根目录
	 */
	public static File resolve(String path) {
		String root = PathUtils.getAppPhyPath();
		// The trailing slash keeps a sibling directory that shares the root as a prefix from
		// counting as inside it. If the root is unset, File(null, path) treats path as given.
		if (root != null && path.startsWith(root + "/")) {
			return new File(path);
		}
		return new File(root, path);
	}

	private static class AppFileReader extends SampleDataReader {

		@Override
		protected File toFile(String path) {
			return resolve(path);
		}
	}

	private static class AppFileWriter implements IDataWriter {

		public void close() {
		}

		public boolean fileExists(String path) {
			return resolve(path).isFile();
		}

		public OutputStream getOutputStream(String path) throws IOException {
			File f = resolve(path);
			if (f.getParentFile() != null) {
				// Missing parent directories are created before opening. If creating them fails,
				// the FileOutputStream constructor throws FileNotFoundException.
				f.getParentFile().mkdirs();
			}
			return new FileOutputStream(f);
		}
	}
}
