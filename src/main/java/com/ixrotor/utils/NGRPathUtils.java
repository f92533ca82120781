package com.ixrotor.utils;

public class NGRPathUtils {

	public static String getCQComparePath() {
		return null;
	}

	public static String getDataSetXMLFilePath() {
		return null;
	}

	public static String getFastReportRaqFilePath() {
		return null;
	}

	public static String getFreedomOrComplexRaqArgFilePath() {
		return null;
	}

	public static String getPivotReportRaqFilePath() {
		return null;
	}

	public static String getSWFPath() {
		return null;
	}
}
