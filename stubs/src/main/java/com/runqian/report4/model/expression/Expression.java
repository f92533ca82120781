package com.runqian.report4.model.expression;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;

public class Expression {

	public Expression(DataSet a0, Context a1, String a2) {
	}

	public Expression(Context a0, String a1) {
	}

	public Object calculate(Context a0, boolean a1) {
		return null;
	}
}
