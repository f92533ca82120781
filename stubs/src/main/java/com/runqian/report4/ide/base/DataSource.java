package com.runqian.report4.ide.base;

public class DataSource {

	public RQConnection getARQConnect() {
		return null;
	}

	public int getDBType() {
		return 0;
	}

	public String getPassword() {
		return null;
	}

	public boolean isOLAP() {
		return false;
	}

	public void setPassword(String a0) {
	}
}
