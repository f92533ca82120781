package com.runqian.report4.semantics;

import java.util.List;

public class SQLView extends View {

	public List<ColInfo> getColInfoArray() {
		return null;
	}

	public String getDataSourceName() {
		return null;
	}

	public String getViewName() {
		return null;
	}
}
