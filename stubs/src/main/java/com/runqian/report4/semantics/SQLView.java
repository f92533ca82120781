// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import java.util.List;

/**
 * 基于一条SQL的视图
 */
public class SQLView extends View {

	private String sql;

	public SQLView(String viewName, String dataSourceName, String sql, List<ColInfo> colInfos) {
		super(viewName, dataSourceName, colInfos);
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}
}
