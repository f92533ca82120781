package com.runqian.report4.dataset;

public class NullRow extends Row {

	public NullRow(DataSet a0, int a1) {
		super(a0, a1);
	}
}
