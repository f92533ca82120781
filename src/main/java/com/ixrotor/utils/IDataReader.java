package com.ixrotor.utils;

import java.io.InputStream;
import java.util.List;

public interface IDataReader {

	void close();

	List<String> getFileList(String a0);

	InputStream getInputStream(String a0);
}
