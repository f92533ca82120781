// Stand-in for the outside report engine's dataset row.
package com.runqian.report4.dataset;

/**
 * 数据集的第row行（从1开始），读写的是数据集里的数据；第0行为空行
 */
public class Row {

	private DataSet dataSet;
	Object[] data;

	public Row(DataSet dataSet, int row) {
		this.dataSet = dataSet;
		this.data = row > 0 ? dataSet.getRowData(row - 1) : new Object[dataSet.getColCount() + 1];
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public Object getData(int col) {
		return data[col];
	}

	public Object getData(String colName) {
		return data[dataSet.getColNo(colName)];
	}

	public void setData(int col, Object value) {
		data[col] = value;
	}
}
