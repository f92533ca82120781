package com.runqian.report4.model;

import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;

public class ReportDefine {

	public DataSetMetaData getDataSetMetaData() {
		return null;
	}

	public MacroMetaData getMacroMetaData() {
		return null;
	}

	public ParamMetaData getParamMetaData() {
		return null;
	}
}
