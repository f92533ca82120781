package com.runqian.report4.usermodel;

public class ProcDataSetConfig extends DataSetConfig {

	public String getSQL() {
		return null;
	}

	public void setSQL(String a0) {
	}
}
