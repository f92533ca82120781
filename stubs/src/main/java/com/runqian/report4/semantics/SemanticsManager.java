package com.runqian.report4.semantics;

public class SemanticsManager {

	public View getView(String a0) {
		return null;
	}

	public ViewList getViewList() {
		return null;
	}
}
