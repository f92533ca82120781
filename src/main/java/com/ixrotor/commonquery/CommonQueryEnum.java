/*
 * Holds shared constants for the common query feature. There are seven integer codes, 1 to 7, each
 * naming one load or view action. There are also string keys whose values equal their constant
 * names.
 */
package com.ixrotor.commonquery;

/**
 * 
 * 
 * 通用查询枚举类 reportDefineKey 关键字 reportGroupKey 分组关键字
 * 
 */
public class CommonQueryEnum {
	public static final int REPORTDEFINE = 1; // 加载报表定义文件
	public static final int REPORTGROUP = 2; // 加载报表分组菜单
	public static final int DATASETCONFIG = 3; // 加载简单数据集
	public static final int COMPLEXDATASET = 4; // 加载复杂数据集
	public static final int NOCOMPLEXDATASET = 5; // 加载非复杂数据集
	public static final int JSONFILE = 6; // 加载JSON 文件
	public static final int DATASETCONFIGCONTENT = 7; // 查看简单数据集的xml 文件内容
	/**
	 * Each key's text is identical to its constant's name, for example REPORTGROUPKEY is
	 * "REPORTGROUP".
	 */
	public final static String REPORTDEFINEKEY = "REPORTDEFINE";
	public final static String REPORTGROUPKEY = "REPORTGROUP";
	public final static String HTTPREQUESTKEY = "HTTPREQUEST";
	public final static String FILEISEXISTKEY = "FILEISEXIST";
	public final static String DATASOURCENAMEKEY = "DATASOURCENAME";
	public final static String DATASETCONFIGXMLPATHKEY = "DATASETCONFIGXMLPATH";
	public final static String DATASETNAMEKEY = "DATASETNAME";
	public final static String JSONFILEKEY = "JSONFILE";
	public final static String DATASETINFOKEY = "DATASETINFO";
}
