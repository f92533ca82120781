package com.ixrotor.commonquery.vo;

public class JSGroup {

	public JSGroup() {
	}

	public JSFilter[] getJsFilters() {
		return null;
	}

	public void setJsFilters(JSFilter[] a0) {
	}

	public void setName(String a0) {
	}

	public void setTitle(String a0) {
	}
}
