// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import com.runqian.report4.usermodel.Types;

/**
 * 视图字段：字段名、标题和SQL类型(java.sql.Types)
 */
public class ColInfo {

	private String colName;
	private String colTitle;
	private int sqlType;

	public ColInfo(String colName, String colTitle, int sqlType) {
		this.colName = colName;
		this.colTitle = colTitle;
		this.sqlType = sqlType;
	}

	public String getColName() {
		return colName;
	}

	public String getColTitle() {
		return colTitle;
	}

	/**
	 * @return 报表的数据类型
	 */
	public int getDataType() {
		return Types.getTypeBySQLType(sqlType);
	}
}
