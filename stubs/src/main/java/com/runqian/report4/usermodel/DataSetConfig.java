// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

public class DataSetConfig implements Cloneable {

	private String name;
	private String dataSourceName;

	public Object deepClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getName() {
		return name;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
