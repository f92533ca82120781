/*
 * Runs a scheduled cache cleanup for report data: each call to execute logs the run count, the
 * 60-second expiry and JVM memory figures, then drops report cache entries older than that age.
 * Exceptions from the cleanup are printed and swallowed, so a failed pass never stops later runs;
 * init and destory do nothing.
 */
package com.fendavik.initializers;

import com.fendavik.exception.FendavikException;
import com.ixrotor.commonquery.utils.ReportCacheUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 *
 * 通用查询服务初始化类：<br/>
 *  定期清理报表缓存
 *
 */
public class CommonQueryInitializer implements IInitializer {
	/**
	 * Expiry age in seconds; execute multiplies it by 1000 before passing it on, so 60 becomes
	 * 60000.
	 */
	private static final int CONFIG_REPORT_MAX_CACHE_TIME = 60;
	private int cycle = 0;
	public CommonQueryInitializer() {

	}

	public void destory() throws FendavikException {

	}

	public void execute() throws FendavikException {
		ReportCacheUtils.outputLog("启动定期清理报表缓存，缓存清理周期：" + cycle + "s"
				+ " 缓存过期时间 ：" + CONFIG_REPORT_MAX_CACHE_TIME + "s。内存情况："
				+ ReportCacheUtils.getJVMMemoryInfo());
		try {
			ReportCacheUtils.removeByTime(CONFIG_REPORT_MAX_CACHE_TIME * 1000);
			// Counts only passes whose removal finished without an exception.
			cycle++;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void init(ServletContext context) throws ServletException {
	}
}
