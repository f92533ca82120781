package com.runqian.report4.usermodel;

public class ParamMetaData {

	public ParamItem getParam(int a0) {
		return null;
	}

	public int getParamCount() {
		return 0;
	}
}
