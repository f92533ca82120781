package com.ixrotor.utils;

import java.io.InputStream;
import java.util.List;

public class SampleDataReader implements IDataReader {

	public SampleDataReader() {
	}

	public void close() {
	}

	public List<String> getFileList(String a0) {
		return null;
	}

	public InputStream getInputStream(String a0) {
		return null;
	}
}
