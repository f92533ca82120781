/*
 * Panel condition group holding its name, title and an array of filters.
 */
package com.ixrotor.commonquery.vo;

/**
 * 查询面板上的一个条件分组
 */
public class JSGroup {

	private String name;
	private String title;
	/**
	 * The array is stored and returned by reference, so callers share one array with this object.
	 */
	private JSFilter[] jsFilters;

	public JSGroup() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JSFilter[] getJsFilters() {
		return jsFilters;
	}

	public void setJsFilters(JSFilter[] jsFilters) {
		this.jsFilters = jsFilters;
	}
}
