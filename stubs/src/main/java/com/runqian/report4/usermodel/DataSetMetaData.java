package com.runqian.report4.usermodel;

public class DataSetMetaData {

	public DataSetConfig getDataSetConfig(int a0) {
		return null;
	}

	public int getDataSetConfigCount() {
		return 0;
	}
}
