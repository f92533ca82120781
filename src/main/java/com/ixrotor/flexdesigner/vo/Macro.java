package com.ixrotor.flexdesigner.vo;

public class Macro {

	public String getMacroName() {
		return null;
	}

	public String getType() {
		return null;
	}

	public String getValue() {
		return null;
	}
}
