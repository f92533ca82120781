/*
 * Contract for reading the data set definitions of a data source: the parsed data set, the listed
 * names, and a field's edit style as an @-joined string.
 */
package com.ixrotor.ngr.data;

import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * 数据集管理：数据集XML目录(NGRPathUtils.getDataSetXMLFilePath())下的&lt;数据源&gt;.&lt;数据集&gt;.xml
 */
public interface IDataSetManager {

	DataSetInfo getDataSet(String dataSourceName, String dataSetName);

	List<String> getDataSets(HttpServletRequest request, String dataSourceName);

	/**
	 * 数据集字段的编辑样式：editor@editorArg@editorConfig@editorConfigArg，空项为"null"；没有时返回""
	 */
	String getEditStyle(String dataSourceName, String dataSetName, String fieldName);

	void release();
}
