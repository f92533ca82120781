package com.runqian.report4.usermodel;

public class MacroItem {

	public String getMacroName() {
		return null;
	}

	public String getMacroValue() {
		return null;
	}
}
