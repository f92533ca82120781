package com.runqian.report4.semantics;

public class ViewList {

	public View getView(String a0) {
		return null;
	}
}
