// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 内建数据集，列名和各行数据保存在配置中
 */
public class BuiltinDataSetConfig extends DataSetConfig {

	private String[] colNames = new String[0];
	private List<Object[]> rows = new ArrayList<Object[]>();

	public Object deepClone() {
		BuiltinDataSetConfig copy = (BuiltinDataSetConfig) super.deepClone();
		copy.colNames = colNames.clone();
		copy.rows = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			copy.rows.add(row.clone());
		}
		return copy;
	}

	public String[] getColNames() {
		return colNames;
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public void addRow(Object[] row) {
		rows.add(row);
	}
}
