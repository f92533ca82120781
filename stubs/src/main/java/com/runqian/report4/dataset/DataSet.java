package com.runqian.report4.dataset;

public class DataSet {

	public int getColCount() {
		return 0;
	}

	public ColInfoBase getColInfo(int a0) {
		return null;
	}

	public String[] getColNames() {
		return null;
	}

	public int getColNo(String a0) {
		return 0;
	}

	public int[] getColType() {
		return null;
	}

	public Object getData(int a0, int a1) {
		return null;
	}

	public String getDataSetName() {
		return null;
	}

	public com.runqian.report4.dataset.Group getRootGroup() {
		return null;
	}

	public int getRowCount() {
		return 0;
	}

	public Object[] getRowData(int a0) {
		return null;
	}
}
