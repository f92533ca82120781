// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

/**
 * 自定义数据集：由className指定的类（CustomDataSetFactory的子类）生成数据
 */
public class CustomDataSetConfig extends DataSetConfig {

	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
