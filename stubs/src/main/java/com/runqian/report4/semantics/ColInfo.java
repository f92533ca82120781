package com.runqian.report4.semantics;

public class ColInfo {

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
