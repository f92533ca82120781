package com.runqian.report4.usermodel;

public class CSQLDataSetConfig extends DataSetConfig {

	public String getSQL() {
		return null;
	}

	public void setBeginRow(String a0) {
	}

	public void setEndRow(String a0) {
	}

	public void setSQL(String a0) {
	}
}
