package com.ixrotor.utils;

public class JdomMather {

	public static String getFilePrefix() {
		return null;
	}
}
