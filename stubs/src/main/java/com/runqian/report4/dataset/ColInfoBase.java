// Stand-in for the outside report engine's column description.
package com.runqian.report4.dataset;

public class ColInfoBase {

	private String colName;
	private String colTitle;
	private int dataType;

	ColInfoBase(String colName, String colTitle, int dataType) {
		this.colName = colName;
		this.colTitle = colTitle;
		this.dataType = dataType;
	}

	public String getColName() {
		return colName;
	}

	public String getColTitle() {
		return colTitle;
	}

	/**
	 * java.sql.Types的类型
	 */
	public int getDataType() {
		return dataType;
	}
}
