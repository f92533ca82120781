// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.ide.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 通过JDBC元数据列出表的字段
 */
public class RQConnection {

	private DataSource dataSource;

	public RQConnection(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return 表的字段名，按字段顺序
	 */
	public Vector<String> listColumnNames(String tableName, String schema) {
		return listColumnInfo(tableName, 4, schema);
	}

	/**
	 * @param infoCol DatabaseMetaData.getColumns结果集的列号，如4为字段名、5为SQL类型(java.sql.Types)
	 * @return 每个字段该列的值，按字段顺序
	 */
	public Vector<String> listColumnInfo(String tableName, int infoCol, String schema) {
		Vector<String> rlt = new Vector<String>();
		Connection con = null;
		try {
			con = dataSource.getConnection();
			DatabaseMetaData md = con.getMetaData();
			if (md.storesUpperCaseIdentifiers()) {
				tableName = tableName.toUpperCase();
				schema = schema == null ? null : schema.toUpperCase();
			} else if (md.storesLowerCaseIdentifiers()) {
				tableName = tableName.toLowerCase();
				schema = schema == null ? null : schema.toLowerCase();
			}
			ResultSet rs = md.getColumns(null, schema, tableName, null);
			while (rs.next()) {
				rlt.add(rs.getString(infoCol));
			}
			rs.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
		return rlt;
	}
}
