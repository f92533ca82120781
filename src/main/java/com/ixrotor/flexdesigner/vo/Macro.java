/*
 * Immutable dataset macro whose name, type text and value are all fixed by the constructor.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 数据集宏：名称、宏类型(0值 1表达式)、值
 */
public class Macro {

	private String macroName;
	/**
	 * Kept as text; nothing here checks it against particular type codes.
	 */
	private String type;
	private String value;

	public Macro(String macroName, String type, String value) {
		this.macroName = macroName;
		this.type = type;
		this.value = value;
	}

	public String getMacroName() {
		return macroName;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
