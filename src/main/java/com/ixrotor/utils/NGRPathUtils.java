package com.ixrotor.utils;

/**
 * 应用内各类文件的目录，均相对应用根目录，以"/"开头和结尾
 */
public class NGRPathUtils {

	/**
	 * 通用查询比较符配置(comparator.properties)所在目录
	 */
	public static String getCQComparePath() {
		return "/mis2/custom/commonquery/";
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
