package com.runqian.report4.usermodel.input;

public class DDViewTreeNode {

	public DDViewTreeNode() {
	}

	public String getCodeColName() {
		return null;
	}

	public String getDispColName() {
		return null;
	}

	public String getViewName() {
		return null;
	}

	public String getWhere() {
		return null;
	}

	public void setCodeColName(String a0) {
	}

	public void setDispColName(String a0) {
	}

	public void setViewName(String a0) {
	}

	public void setWhere(String a0) {
	}
}
