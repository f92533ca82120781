package com.ixrotor.ngr.data;

import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

public class IOManagerUtils {

	public static IDataReader getReader() {
		return null;
	}

	public static IDataWriter getWriter() {
		return null;
	}
}
