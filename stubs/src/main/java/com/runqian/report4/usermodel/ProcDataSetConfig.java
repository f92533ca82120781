// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

public class ProcDataSetConfig extends DataSetConfig {

	private String sql;

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}
}
