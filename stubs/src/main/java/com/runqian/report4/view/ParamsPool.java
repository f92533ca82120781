package com.runqian.report4.view;

import java.util.Hashtable;

public class ParamsPool {

	public static String createParamsId() {
		return null;
	}

	public static Hashtable<String,String> get(String a0) {
		return null;
	}

	public static void put(String a0, Hashtable a1) {
	}
}
