package com.runqian.report4.usermodel;

public class ParamItem {

	public String getParamName() {
		return null;
	}

	public String getValue() {
		return null;
	}
}
