package com.runqian.report4.usermodel;

public class SQLDataSetConfig extends DataSetConfig {

	public SQLDataSetConfig() {
	}

	public void addParam(String a0, Byte a1) {
	}

	public String getDataSourceName() {
		return null;
	}

	public String getSQL() {
		return null;
	}

	public void setBeginRow(String a0) {
	}

	public void setEndRow(String a0) {
	}

	public void setName(String a0) {
	}

	public void setSQL(String a0) {
	}
}
