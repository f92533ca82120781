// Stand-in for the outside report engine's dataset class.
package com.runqian.report4.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * 列号和行号（getData、getColNo、Row）从1开始；getColInfo、getRowData的序号从0开始；
 * 每行的数组第0位不用，第i列在第i位，getColNames、getColType同样从第1位开始
 */
public class DataSet {

	private String name;
	private List<ColInfoBase> cols = new ArrayList<ColInfoBase>();
	private List<Object[]> rows = new ArrayList<Object[]>();

	public DataSet(String name) {
		this.name = name;
	}

	public void addCol(String name, int sqlType) {
		cols.add(new ColInfoBase(name, name, sqlType));
	}

	/**
	 * 按列的顺序加一行（values[0]为第1列）
	 */
	public Row addRow(Object[] values) {
		Object[] data = new Object[cols.size() + 1];
		System.arraycopy(values, 0, data, 1, Math.min(values.length, cols.size()));
		rows.add(data);
		return new Row(this, rows.size());
	}

	public int getColCount() {
		return cols.size();
	}

	public ColInfoBase getColInfo(int index) {
		return cols.get(index);
	}

	public String[] getColNames() {
		String[] names = new String[cols.size() + 1];
		names[0] = "";
		for (int i = 0; i < cols.size(); i++) {
			names[i + 1] = cols.get(i).getColName();
		}
		return names;
	}

	/**
	 * 列号，没有此列时为0
	 */
	public int getColNo(String colName) {
		for (int i = 0; i < cols.size(); i++) {
			if (cols.get(i).getColName().equals(colName)) {
				return i + 1;
			}
		}
		for (int i = 0; i < cols.size(); i++) {
			if (cols.get(i).getColName().equalsIgnoreCase(colName)) {
				return i + 1;
			}
		}
		return 0;
	}

	public int[] getColType() {
		int[] types = new int[cols.size() + 1];
		for (int i = 0; i < cols.size(); i++) {
			types[i + 1] = cols.get(i).getDataType();
		}
		return types;
	}

	public Object getData(int row, int col) {
		return rows.get(row - 1)[col];
	}

	public String getDataSetName() {
		return name;
	}

	/**
	 * 含全部行的分组
	 */
	public Group getRootGroup() {
		Group group = new Group(this, null);
		for (int i = 1; i <= rows.size(); i++) {
			group.rows.add(new Row(this, i));
		}
		return group;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object[] getRowData(int index) {
		return rows.get(index);
	}
}
