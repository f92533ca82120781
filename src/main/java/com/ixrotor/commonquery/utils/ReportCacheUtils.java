/*
 * Keeps IReport objects in a process-wide cache keyed by a caller-chosen id, holding at most 1000.
 * Three static structures stay in step: the map holds the reports, while reportCacheIds and
 * reportCacheTime are parallel lists where index i gives an id and its save time, oldest first.
 * saveCache and deleteCache are the only writers, reached through synchronized public methods.
 * Logging goes through GEZLoggerManager only while flag is true.
 */
package com.ixrotor.commonquery.utils;

import com.runqian.report4.usermodel.IReport;
import com.ixrotor.common.log.GEZLoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCacheUtils {

	private static Map<String, IReport> reportCacheMap = new HashMap<String, IReport>();
	private static List<String> reportCacheIds = new ArrayList<String>();
	private static List<Long> reportCacheTime = new ArrayList<Long>();
	
	public static boolean flag = true;
	private static boolean first = true;
	public static long reportCalcTime = 0;
	private static final int CONFIG_REPORT_MAX_CACHE_NUM = 1000; // 最多缓存的报表数
	
	/**
	 * 缓存ireport并返回对应的id，外部尽量不直接调用 saveCache() deleteCache()
	 */
	public synchronized static String cacheIReport(String cacheId, IReport ir) {
		// On the first call only, registers the PERFORMANCE log output this class writes to.
		if (first) {
			first = false;
			try {
				if (flag) {
					GEZLoggerManager.addLogOutput("CommonQuery->ReportCacheUtils", "",
							"PERFORMANCE", GEZLoggerManager.LOGLEVEL_INFO,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A full cache refuses the entry and returns null, even when the id is already cached.
		if (reportCacheIds.size() >= CONFIG_REPORT_MAX_CACHE_NUM) {
			outputLog("报表缓存累计太多，禁止访问");
			return null;	
		}
		saveCache(cacheId, ir);
		return cacheId;
	}
	
	/**
	 * 传入Id，后端缓存删除对应的一份ireport
	 */
	public synchronized static boolean removeCache(String cacheId) {
		return deleteCache(cacheId);
	}
	
	
	/**
	 * 获取ireportcache个数
	 */
	public static int getirCacheNum() {
		// Reads the list size without taking the class lock.
		return reportCacheIds.size();
	}
	
	/**
	 * 不做任何清理，始终返回false
	 */
	public static boolean removeAllCache() {
		return false;
	}
	
	/**
	 * 根据数目进行清理
	 * 
	 * @param num
	 *            -1表示全部清理
	 */
	private static void remove(int num) {
		int i = 0;
		int total = num;
		// A negative count means every entry.
		if (num < 0) {
			total = reportCacheIds.size();
		}
 
		String usage = getJVMMemoryInfo();
		outputLog("需要删除的缓存数目:" + num + ",缓存总数:" + reportCacheIds.size() + "。内存情况：" + usage);
		
		Exception t = new Exception("");
		
		if (total > 0) {
			String log = "报表缓存清理，清理结束，清理前报表缓存总数：" + reportCacheIds.size();
			while (i < total) {
				i++;
				// Always takes index 0, the oldest entry, because each deleteCache shifts both
				// lists left; counts from removeByTime never exceed the list size.
				String cacheId = reportCacheIds.get(0);
				deleteCache(cacheId);
			}
			System.gc();
			
			usage = getJVMMemoryInfo();
			outputLog(log + ",清理后缓存数目：" + reportCacheIds.size() + "。内存情况："	+ usage);
		}
	}
	
	public static void outputLog(String log) {
		try {
			if (flag) {
				GEZLoggerManager.log("CommonQuery->ReportCacheUtil", GEZLoggerManager.LOGLEVEL_INFO, log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getJVMMemoryInfo() {
		// Figures are whole megabytes; "remaining" is max minus allocated plus free, so max 1024,
		// allocated 512 and free 100 give 412M used and 612M remaining.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long userMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		String jvmMemoryInfo = "虚拟机内存总量：" + maxMemory + "M，已分配内存："
				+ totalMemory + "M，已分配内存中的剩余空间：" + userMemory + "M。已用内存："
				+ (totalMemory - userMemory) + "M，剩余内存："
				+ (maxMemory - totalMemory + userMemory) + "M";
		return jvmMemoryInfo;
	}

	/**
	 * 根据时间进行清理
	 * 
	 * @param time
	 *            小于等于0表示全部清理
	 */
	public synchronized static void removeByTime(int time) {
		// time is in milliseconds. Counts leading entries older than time and stops at the first
		// younger one; an entry exactly time old is neither counted nor stops the scan. With time
		// 60000 and ages 90s, 70s, 30s, two entries are removed.
		if (time > 0) {
			int num = 0;
			long now = System.currentTimeMillis();
			for (int i = 0; i < reportCacheTime.size(); i++) {
				long t = reportCacheTime.get(i);
				if (now - t > time) {
					num++;
				} else if (now - t < time) {
					break;
				}
			}
			remove(num);
		} else {
			remove(-1);
		}
	}
	
	/**
	 * 获取 ireport
	 */
	public synchronized static IReport getIReport(String cacheId) {
		IReport ir = reportCacheMap.get(cacheId);
		return ir;
	}

	/**
	 * 对ireport的保存，并记录保存时间
	 */
	private static boolean saveCache(String cacheId, IReport ir) {
		// Re-caching an id drops the old record first, so each id appears once in the lists and
		// its time moves to the end.
		if (reportCacheMap.containsKey(cacheId)) {
			deleteCache(cacheId); // 同一id再次缓存时先去掉旧的记录
		}
		reportCacheMap.put(cacheId, ir);
		reportCacheIds.add(cacheId);

		reportCacheTime.add(System.currentTimeMillis());
		return false;
	}

	/**
	 * 根据某个id删除ireport
	 */
	private static boolean deleteCache(String id) {
		if (reportCacheMap.containsKey(id)) {
			reportCacheMap.remove(id);

			// Ids and times share indexes, so both lists lose the same position.
			int index = reportCacheIds.indexOf(id);
			if (index >= 0) {
				reportCacheIds.remove(index);
				reportCacheTime.remove(index);
			}
		} else {
			// An unknown id is only logged.
			outputLog(id);
		}

		return false;
	}
}
