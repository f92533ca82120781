/*
 * Resolves display aliases by reading the alias attribute from the data set XML or the data source
 * settings file on every call. It falls back to the plain name when the element or attribute is
 * missing or empty. The lang argument is not read by any method here.
 */
package com.ixrotor.ngr.alias;

import com.ixrotor.common.log.Logger;
import com.ixrotor.ngr.data.DBManagerImpl;
import com.ixrotor.ngr.data.DataSetManagerImpl;
import com.ixrotor.ngr.data.managers.DataSetTools;
import java.io.StringReader;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 别名：数据集的别名为数据集XML根元素的alias属性，数据集字段的别名为&lt;select&gt;的alias属性，
 * 表字段的别名为数据源设置文件中&lt;column&gt;的alias属性
 */
public class AliasManagerImpl implements IAliasManager {

	public String getDataSetAlias(String dataSourceName, String dataSetName, String lang) {
		String alias = null;
		String xml = DataSetTools.getDataSetConfigContent(dataSourceName, dataSetName);
		// An empty string means the data set file is missing or unreadable, so parsing is skipped
		// and the data set name is returned.
		if (!"".equals(xml)) {
			try {
				// A parse error is only logged; alias stays null and the data set name is
				// returned.
				alias = new SAXBuilder().build(new StringReader(xml)).getRootElement().getAttributeValue("alias");
			} catch (Exception e) {
				Logger.error("解析数据集文件出错：" + e.getMessage());
			}
		}
		return alias == null || "".equals(alias) ? dataSetName : alias;
	}

	public String getDBFieldAlias(String dataSourceName, String schemaName, String tableName, String fieldName, String lang) {
		return getAlias(DBManagerImpl.getColumnElement(dataSourceName, tableName, fieldName), fieldName);
	}

	public String getDSFieldAlias(String dataSourceName, String dataSetName, String fieldName, String lang) {
		return getAlias(DataSetManagerImpl.getSelectElement(dataSourceName, dataSetName, fieldName), fieldName);
	}

	public void release() {
	}

	private static String getAlias(Element element, String name) {
		// A missing element and an empty alias are treated alike; for example, name COL with
		// alias="" returns COL.
		String alias = element == null ? null : element.getAttributeValue("alias");
		return alias == null || "".equals(alias) ? name : alias;
	}
}
