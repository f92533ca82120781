/*
 * Holds one data set parameter as read from the data set XML. It has no setters.
 * DataSetTools.newContext uses paramType to choose between the default value, a request parameter
 * and a session attribute.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 数据集参数：名称、参数类型(0常量 1设值 2session)、数据类型、值
 */
public class Param {

	private String paramName;
	private String paramType;
	private String dataType;
	private String value;

	public Param(String paramName, String paramType, String dataType, String value) {
		this.paramName = paramName;
		this.paramType = paramType;
		this.dataType = dataType;
		this.value = value;
	}

	public String getDataType() {
		return dataType;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamType() {
		return paramType;
	}

	public String getValue() {
		return value;
	}
}
