// Stand-in for the outside report engine's empty row (no row found).
package com.runqian.report4.dataset;

/**
 * 没有找到行时的空行：各列都为null
 */
public class NullRow extends Row {

	public NullRow(DataSet dataSet, int row) {
		super(dataSet, 0);
	}
}
