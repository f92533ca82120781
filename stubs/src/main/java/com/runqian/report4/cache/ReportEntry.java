package com.runqian.report4.cache;

import com.runqian.report4.usermodel.Context;

public class ReportEntry {

	public ReportCache getReportCache(Context a0, long a1) {
		return null;
	}

	public String getReportName() {
		return null;
	}
}
