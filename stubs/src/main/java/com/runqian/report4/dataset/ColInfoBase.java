package com.runqian.report4.dataset;

public class ColInfoBase {

	public String getColName() {
		return null;
	}

	public String getColTitle() {
		return null;
	}

	public int getDataType() {
		return 0;
	}
}
