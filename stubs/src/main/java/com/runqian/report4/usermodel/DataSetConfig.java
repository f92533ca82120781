package com.runqian.report4.usermodel;

public class DataSetConfig {

	public Object deepClone() {
		return null;
	}

	public String getDataSourceName() {
		return null;
	}

	public String getName() {
		return null;
	}

	public void setDataSourceName(String a0) {
	}
}
