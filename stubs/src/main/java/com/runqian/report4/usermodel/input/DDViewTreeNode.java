// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel.input;

/**
 * 下拉树一层节点的配置：视图（数据集）名、代码列、显示列和过滤条件
 */
public class DDViewTreeNode {

	private String codeColName;
	private String dispColName;
	private String viewName;
	private String where;

	public DDViewTreeNode() {
	}

	public String getCodeColName() {
		return codeColName;
	}

	public String getDispColName() {
		return dispColName;
	}

	public String getViewName() {
		return viewName;
	}

	public String getWhere() {
		return where;
	}

	public void setCodeColName(String codeColName) {
		this.codeColName = codeColName;
	}

	public void setDispColName(String dispColName) {
		this.dispColName = dispColName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public void setWhere(String where) {
		this.where = where;
	}
}
