/*
 * Query condition group holding a name, title, data source and its list of filters.
 */
package com.ixrotor.commonquery.vo;

import java.util.List;

/**
 * 通用查询的一个条件分组：名称、标题、数据源及其过滤条件
 */
public class Group {

	private String name;
	private String title;
	private String dataSource;
	/**
	 * Null until setFilters is called; the list is stored by reference, so later changes by the
	 * caller show through.
	 */
	private List<Filter> filters;

	public Group() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}
}
