// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

public class MacroItem {

	private String macroName;
	private String macroValue;

	public MacroItem(String macroName, String macroValue) {
		this.macroName = macroName;
		this.macroValue = macroValue;
	}

	public String getMacroName() {
		return macroName;
	}

	public String getMacroValue() {
		return macroValue;
	}
}
