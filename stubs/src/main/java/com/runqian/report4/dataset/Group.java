package com.runqian.report4.dataset;

import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.usermodel.Context;
import java.util.List;

public class Group {

	public void addRow(Row a0) {
	}

	public DataSet getDataSet() {
		return null;
	}

	public Row getRow(int a0) {
		return null;
	}

	public int getRowCount() {
		return 0;
	}

	public Object getValue(boolean a0, boolean a1) {
		return null;
	}

	public List<com.runqian.report4.dataset.Group> group(Expression a0, Expression a1, Expression a2, Expression a3, Context a4) {
		return null;
	}

	public com.runqian.report4.dataset.Group sort(List a0, List a1, Context a2) {
		return null;
	}
}
