// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.cache;

import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.IReport;

/**
 * 一个报表实例：首次取时计算，之后复用
 */
public class ReportCache {

	private ReportDefine reportDefine;
	private Context ctx;
	private IReport report;

	public ReportCache(ReportDefine reportDefine, Context ctx) {
		this.reportDefine = reportDefine;
		this.ctx = ctx;
	}

	/**
	 * @param reCalc 为true时重新计算
	 */
	public synchronized IReport getReport(boolean reCalc) {
		if (report == null || reCalc) {
			report = new Engine(reportDefine, ctx).calc();
		}
		return report;
	}
}
