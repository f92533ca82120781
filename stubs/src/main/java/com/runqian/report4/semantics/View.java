// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import java.util.List;

/**
 * 语义层视图：名称、数据源和字段；getSQL给出取数的SQL
 */
public abstract class View {

	private String viewName;
	private String dataSourceName;
	private List<ColInfo> colInfos;

	protected View(String viewName, String dataSourceName, List<ColInfo> colInfos) {
		this.viewName = viewName;
		this.dataSourceName = dataSourceName;
		this.colInfos = colInfos;
	}

	public List<ColInfo> getColInfoArray() {
		return colInfos;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getViewName() {
		return viewName;
	}

	public abstract String getSQL();
}
