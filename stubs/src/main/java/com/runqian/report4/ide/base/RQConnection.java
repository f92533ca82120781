package com.runqian.report4.ide.base;

import java.util.Vector;

public class RQConnection {

	public Vector<String> listColumnInfo(String a0, int a1, String a2) {
		return null;
	}

	public Vector<String> listColumnNames(String a0, String a1) {
		return null;
	}
}
