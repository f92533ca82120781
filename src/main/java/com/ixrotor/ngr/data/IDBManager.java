/*
 * Contract for reading data source definitions: a DataSource by name, all names for a request, and
 * a column's edit style as JSON. release ends use of an instance.
 */
package com.ixrotor.ngr.data;

import com.runqian.report4.ide.base.DataSource;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * 数据源管理：数据源设置文件(readconf键datasource_file)中的数据源
 */
public interface IDBManager {

	DataSource getDataSource(String dataSourceName);

	List<String> getDataSources(HttpServletRequest request);

	/**
	 * 表字段的编辑样式：{"editor","editorArg","editorConfig","editorConfigArg"}，各值为Base64；没有时返回""
	 */
	String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName, String columnName);

	void release();
}
