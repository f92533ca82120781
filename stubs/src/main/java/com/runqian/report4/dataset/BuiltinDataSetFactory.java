// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import java.sql.Types;

/**
 * 内建数据集：数据取自配置中保存的行，各列按字符串
 */
public class BuiltinDataSetFactory {

	public BuiltinDataSetFactory() {
	}

	public DataSet createDataSet(Context ctx, DataSetConfig config, boolean flag) {
		BuiltinDataSetConfig builtin = (BuiltinDataSetConfig) config;
		DataSet dataSet = new DataSet(builtin.getName());
		for (String col : builtin.getColNames()) {
			dataSet.addCol(col, Types.VARCHAR);
		}
		for (Object[] row : builtin.getRows()) {
			dataSet.addRow(row.clone());
		}
		return dataSet;
	}
}
