// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.dataset;

import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.ProcDataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用JDBC执行SQL、CSQL或存储过程数据集：SQL中的${宏}换成上下文中宏的值，
 * ?按数据集参数的顺序绑定上下文中同名参数的值；设置了起止行时只取这些行（从0起，含两端）
 */
public class SQLDataSetFactory {

	public SQLDataSetFactory() {
	}

	public DataSet createDataSet(Context ctx, DataSetConfig config, boolean flag) {
		String sql;
		List<String> paramNames = new ArrayList<String>();
		String beginRow = null;
		String endRow = null;
		if (config instanceof SQLDataSetConfig) {
			SQLDataSetConfig sqlConfig = (SQLDataSetConfig) config;
			sql = sqlConfig.getSQL();
			paramNames = sqlConfig.getParamNames();
			beginRow = sqlConfig.getBeginRow();
			endRow = sqlConfig.getEndRow();
		} else if (config instanceof ProcDataSetConfig) {
			sql = ((ProcDataSetConfig) config).getSQL();
		} else {
			throw new IllegalArgumentException("not a SQL dataset: " + config.getName());
		}
		Map<String, String> macros = ctx.getMacroMap(false);
		if (macros != null) {
			for (Map.Entry<String, String> macro : macros.entrySet()) {
				sql = sql.replace("${" + macro.getKey() + "}", macro.getValue() == null ? "" : macro.getValue());
			}
		}
		String dsName = config.getDataSourceName();
		if (dsName == null || "".equals(dsName)) {
			dsName = ctx.getDefDataSourceName();
		}
		DataSource ds = ctx.getDataSource(dsName);
		if (ds == null) {
			throw new IllegalStateException("unknown data source: " + dsName);
		}
		int begin = toRow(beginRow, 0);
		int end = toRow(endRow, Integer.MAX_VALUE);
		Connection con = null;
		try {
			con = ds.getConnection();
			PreparedStatement ps = config instanceof ProcDataSetConfig ? con.prepareCall(sql) : con.prepareStatement(sql);
			for (int i = 0; i < paramNames.size(); i++) {
				ps.setObject(i + 1, ctx.getParamValue(paramNames.get(i)));
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			DataSet dataSet = new DataSet(config.getName());
			for (int i = 1; i <= md.getColumnCount(); i++) {
				dataSet.addCol(md.getColumnLabel(i), md.getColumnType(i));
			}
			for (int row = 0; row <= end && rs.next(); row++) {
				if (row >= begin) {
					Object[] values = new Object[md.getColumnCount()];
					for (int i = 0; i < values.length; i++) {
						values[i] = rs.getObject(i + 1);
					}
					dataSet.addRow(values);
				}
			}
			rs.close();
			ps.close();
			return dataSet;
		} catch (SQLException e) {
			throw new IllegalStateException("dataset " + config.getName() + ": " + e.getMessage() + " [" + sql + "]", e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/** 行号串转为整数，空或负数时取缺省值 */
	private static int toRow(String row, int def) {
		if (row == null || "".equals(row.trim())) {
			return def;
		}
		int n = Integer.parseInt(row.trim());
		return n < 0 ? def : n;
	}
}
