package com.runqian.report4.model.expression;

public class Variant2 {

	public static Object getValue(Object a0, boolean a1, boolean a2) {
		return null;
	}

	public static String toString(Object a0) {
		return null;
	}
}
