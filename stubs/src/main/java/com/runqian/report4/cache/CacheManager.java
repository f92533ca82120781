// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.cache;

import com.runqian.report4.model.ReportDefine;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称缓存报表定义
 */
public class CacheManager {

	private static final CacheManager instance = new CacheManager();

	private Map<String, ReportEntry> entries = new ConcurrentHashMap<String, ReportEntry>();

	public static CacheManager getInstance() {
		return instance;
	}

	public ReportEntry cacheReportDefine(String reportName, ReportDefine rd) {
		ReportEntry entry = new ReportEntry(reportName, rd);
		entries.put(reportName, entry);
		return entry;
	}

	public ReportEntry getReportEntry(String reportName) {
		return entries.get(reportName);
	}
}
