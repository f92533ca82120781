/*
 * Creates manager instances. At registration time it walks every data source definition, binds a
 * connection factory for each by name in the report engine's initial context, and runs any
 * initialization SQL script through H2's RunScript on a fresh connection.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.common.log.Logger;
import com.ixrotor.utils.IDataReader;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.usermodel.Context;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import org.h2.tools.RunScript;
import org.jdom.Element;

public class DataManagerUtils {

	public static IDBManager newDBManager() {
		return new DBManagerImpl();
	}

	public static IDataSetManager newDSManager() {
		return new DataSetManagerImpl();
	}

	/**
	 * 把数据源设置文件中的数据源登记到初始上下文；设有script(应用内的SQL脚本路径)的，在该数据源上执行脚本
	 */
	public static void registerDataSources() {
		for (Element element : DBManagerImpl.getDataSourceElements()) {
			DataSource dataSource = DBManagerImpl.newDataSource(element);
			Context.getInitCtx().setConnectionFactory(element.getAttributeValue("name"), dataSource);
			String script = element.getAttributeValue("script");
			if (script != null && !"".equals(script)) {
				// The data source is registered before its script runs, and a failing script is
				// only logged, so the remaining data sources are still registered.
				runScript(dataSource, script);
			}
		}
	}

	private static void runScript(DataSource dataSource, String script) {
		IDataReader reader = IOManagerUtils.getReader();
		InputStream is = null;
		Connection conn = null;
		try {
			is = reader.getInputStream(script);
			conn = dataSource.getConnection();
			// The script file is read as UTF-8. In finally the connection is closed before the
			// stream, and the reader is always closed last.
			RunScript.execute(conn, new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			Logger.error("执行数据源脚本" + script + "出错：" + e.getMessage());
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			reader.close();
		}
	}
}
