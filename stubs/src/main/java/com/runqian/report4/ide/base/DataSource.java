// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.ide.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * JDBC数据源。dbType为1时表示Oracle
 */
public class DataSource {

	private String driver;
	private String url;
	private String user;
	private String password;
	private int dbType;

	public DataSource(String driver, String url, String user, String password, int dbType) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.dbType = dbType;
	}

	public Connection getConnection() throws SQLException {
		if (driver != null && !"".equals(driver)) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driver, e);
			}
		}
		return DriverManager.getConnection(url, user, password);
	}

	public RQConnection getARQConnect() {
		return new RQConnection(this);
	}

	public int getDBType() {
		return dbType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOLAP() {
		return false;
	}
}
