// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

public class ParamItem {

	private String paramName;
	private String value;

	public ParamItem(String paramName, String value) {
		this.paramName = paramName;
		this.value = value;
	}

	public String getParamName() {
		return paramName;
	}

	public String getValue() {
		return value;
	}
}
