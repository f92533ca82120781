// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.view.html;

import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.SQLDataSetConfig;

public class HtmlReport {

	/**
	 * 执行视图，返回含视图全部行的根分组。
	 * 调用者按视图名缓存该分组，再以含where的过滤表达式分组，所以这里不按where筛选。
	 * 
	 * @param codeColName 代码列
	 * @param dispColName 显示列
	 * @param where 过滤表达式
	 * @param arg4 arg6 arg7 arg8 arg9 调用者总是传入"", "", null, null, false，替代品不用
	 */
	public static com.runqian.report4.dataset.Group view2Group(Context ctx, View view, String codeColName,
			String dispColName, String arg4, String where, String arg6, Object arg7, Object arg8, boolean arg9) {
		SQLDataSetConfig config = new SQLDataSetConfig();
		config.setName(view.getViewName());
		config.setDataSourceName(view.getDataSourceName());
		config.setSQL(view.getSQL());
		return new SQLDataSetFactory().createDataSet(ctx, config, true).getRootGroup();
	}
}
