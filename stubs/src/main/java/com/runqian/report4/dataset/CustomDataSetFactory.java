package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

public class CustomDataSetFactory {

	public CustomDataSetFactory() {
	}

	public DataSet createDataSet(Context a0, DataSetConfig a1, boolean a2) {
		return null;
	}
}
