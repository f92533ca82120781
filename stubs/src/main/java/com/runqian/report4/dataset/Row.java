package com.runqian.report4.dataset;

public class Row {

	public Row(DataSet a0, int a1) {
	}

	public Object getData(int a0) {
		return null;
	}

	public Object getData(String a0) {
		return null;
	}

	public void setData(int a0, Object a1) {
	}
}
