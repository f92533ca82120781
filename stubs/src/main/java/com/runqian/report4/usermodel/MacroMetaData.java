package com.runqian.report4.usermodel;

public class MacroMetaData {

	public MacroItem getMacro(int a0) {
		return null;
	}

	public int getMacroCount() {
		return 0;
	}
}
