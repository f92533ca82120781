// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import java.util.List;

/**
 * 基于一张表的视图
 */
public class TableView extends View {

	private String tableName;

	public TableView(String viewName, String dataSourceName, String tableName, List<ColInfo> colInfos) {
		super(viewName, dataSourceName, colInfos);
		this.tableName = tableName;
	}

	public String getSQL() {
		StringBuffer cols = new StringBuffer();
		for (ColInfo col : getColInfoArray()) {
			cols.append(cols.length() == 0 ? "" : ",").append(col.getColName());
		}
		return "select " + (cols.length() == 0 ? "*" : cols.toString()) + " from " + tableName;
	}
}
