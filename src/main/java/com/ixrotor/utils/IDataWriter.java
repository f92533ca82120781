package com.ixrotor.utils;

import java.io.OutputStream;

public interface IDataWriter {

	void close();

	boolean fileExists(String a0);

	OutputStream getOutputStream(String a0);
}
