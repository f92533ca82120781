package com.ixrotor.flexdesigner.vo;

public class Param {

	public String getDataType() {
		return null;
	}

	public String getParamName() {
		return null;
	}

	public String getParamType() {
		return null;
	}

	public String getValue() {
		return null;
	}
}
