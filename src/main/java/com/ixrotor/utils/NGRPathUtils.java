/*
 * Returns fixed locations relative to the application root as constant strings: one JSON file path
 * and several directories. Each directory ends in a slash, so a file name can be appended to it
 * directly. Nothing is read or checked here.
 */
package com.ixrotor.utils;

/**
 * 应用内各类文件的路径，均相对应用根目录，以"/"开头，目录以"/"结尾
 */
public class NGRPathUtils {

	/**
	 * 通用查询基本配置文件(宽高、字号等)
	 */
	public static String getCQComparePath() {
		return "/mis2/custom/commonquery/compare.json";
	}

	/**
	 * 数据集XML文件目录
	 */
	public static String getDataSetXMLFilePath() {
		return "/WEB-INF/dataset/";
	}

	public static String getFastReportRaqFilePath() {
		return "/reportFiles/fast/";
	}

	public static String getFreedomOrComplexRaqArgFilePath() {
		return "/reportFiles/";
	}

	public static String getPivotReportRaqFilePath() {
		return "/reportFiles/pivot/";
	}

	/**
	 * 前台模块(mis2)目录，CommonQueryServlet映射在其下的raqCommonQuery
	 */
	public static String getSWFPath() {
		return "/mis2/";
	}
}
