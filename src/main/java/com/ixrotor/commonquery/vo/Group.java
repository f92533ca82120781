package com.ixrotor.commonquery.vo;

import java.util.List;

public class Group {

	public Group() {
	}

	public String getDataSource() {
		return null;
	}

	public List<Filter> getFilters() {
		return null;
	}

	public String getName() {
		return null;
	}

	public void setDataSource(String a0) {
	}

	public void setFilters(List<Filter> a0) {
	}

	public void setName(String a0) {
	}

	public void setTitle(String a0) {
	}
}
