// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.cache;

import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.usermodel.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个缓存的报表定义及按编号缓存的报表实例
 */
public class ReportEntry {

	private String reportName;
	private ReportDefine reportDefine;
	private Map<Long, ReportCache> caches = new ConcurrentHashMap<Long, ReportCache>();

	public ReportEntry(String reportName, ReportDefine reportDefine) {
		this.reportName = reportName;
		this.reportDefine = reportDefine;
	}

	/**
	 * @return 编号为cacheId的报表缓存，没有时用ctx新建
	 */
	public ReportCache getReportCache(Context ctx, long cacheId) {
		ReportCache cache = caches.get(cacheId);
		if (cache == null) {
			cache = new ReportCache(reportDefine, ctx);
			caches.put(cacheId, cache);
		}
		return cache;
	}

	public String getReportName() {
		return reportName;
	}
}
