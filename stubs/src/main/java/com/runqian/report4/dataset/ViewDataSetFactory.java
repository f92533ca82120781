// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.dataset;

import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;

/**
 * 视图数据集：按数据集名从语义层取视图，在视图的数据源上执行视图的SQL
 */
public class ViewDataSetFactory {

	public ViewDataSetFactory() {
	}

	public DataSet createDataSet(Context ctx, DataSetConfig config, boolean flag) {
		View view = ctx.getSemanticsManager() == null ? null : ctx.getSemanticsManager().getView(config.getName());
		if (view == null) {
			throw new IllegalArgumentException("unknown view: " + config.getName());
		}
		SQLDataSetConfig sqlConfig = new SQLDataSetConfig();
		sqlConfig.setName(view.getViewName());
		sqlConfig.setDataSourceName(view.getDataSourceName());
		sqlConfig.setSQL(view.getSQL());
		return new SQLDataSetFactory().createDataSet(ctx, sqlConfig, flag);
	}
}
