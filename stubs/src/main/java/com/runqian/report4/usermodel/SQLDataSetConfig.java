// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSetConfig extends DataSetConfig {

	private String sql;
	private String beginRow;
	private String endRow;
	private List<String> paramNames = new ArrayList<String>();

	public SQLDataSetConfig() {
	}

	public Object deepClone() {
		SQLDataSetConfig copy = (SQLDataSetConfig) super.deepClone();
		copy.paramNames = new ArrayList<String>(paramNames);
		return copy;
	}

	/**
	 * 参数按顺序对应SQL中的?，取值时按参数名从Context中取
	 */
	public void addParam(String name, Byte dataType) {
		paramNames.add(name);
	}

	public List<String> getParamNames() {
		return paramNames;
	}

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}

	public String getEndRow() {
		return endRow;
	}

	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}
}
