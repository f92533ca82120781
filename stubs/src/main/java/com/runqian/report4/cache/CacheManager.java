package com.runqian.report4.cache;

import com.runqian.report4.model.ReportDefine;

public class CacheManager {

	public ReportEntry cacheReportDefine(String a0, ReportDefine a1) {
		return null;
	}

	public static CacheManager getInstance() {
		return null;
	}

	public ReportEntry getReportEntry(String a0) {
		return null;
	}
}
