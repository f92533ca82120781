package com.ixrotor.commonquery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixrotor.commonquery.CommonQueryToolsPublicTest;
import com.runqian.report4.usermodel.IReport;

import org.junit.Before;
import org.junit.Test;

public class ReportCacheUtilsTest {

	private IReport report;

	@Before
	public void setUp() throws Exception {
		ReportCacheUtils.removeByTime(0);
		report = CommonQueryToolsPublicTest.sampleReport();
	}

	@Test
	public void removeByTimeDropsOlderEntriesOnly() throws Exception {
		ReportCacheUtils.cacheIReport("old", report);
		Thread.sleep(300);
		ReportCacheUtils.cacheIReport("new", report);
		ReportCacheUtils.removeByTime(200);
		assertNull(ReportCacheUtils.getIReport("old"));
		assertSame(report, ReportCacheUtils.getIReport("new"));
		ReportCacheUtils.removeByTime(0);
		assertEquals(0, ReportCacheUtils.getirCacheNum());
	}

	/** Caching again under an id replaces its entry, so the id's old time no longer blocks later clean-ups. */
	@Test
	public void removeByTimeAfterIdIsCachedAgain() throws Exception {
		ReportCacheUtils.cacheIReport("a", report);
		ReportCacheUtils.cacheIReport("a", report);
		ReportCacheUtils.cacheIReport("b", report);
		assertEquals(2, ReportCacheUtils.getirCacheNum());
		Thread.sleep(300);
		ReportCacheUtils.removeByTime(200);
		assertNull(ReportCacheUtils.getIReport("a"));
		assertNull(ReportCacheUtils.getIReport("b"));
		assertEquals(0, ReportCacheUtils.getirCacheNum());
	}

	/** The cache refuses a report beyond its limit, and clean-up also drops an entry cached without a report. */
	@Test
	public void cacheLimitAndEntryWithoutReport() {
		ReportCacheUtils.cacheIReport("none", null);
		for (int i = 1; i < 1000; i++) {
			ReportCacheUtils.cacheIReport("r" + i, report);
		}
		assertNull(ReportCacheUtils.cacheIReport("r1000", report));
		ReportCacheUtils.removeByTime(0);
		assertEquals(0, ReportCacheUtils.getirCacheNum());
	}
}
