// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

public class MacroMetaData {

	private List<MacroItem> macros = new ArrayList<MacroItem>();

	public void addMacro(String name, String value) {
		macros.add(new MacroItem(name, value));
	}

	public MacroItem getMacro(int index) {
		return macros.get(index);
	}

	public int getMacroCount() {
		return macros.size();
	}
}
