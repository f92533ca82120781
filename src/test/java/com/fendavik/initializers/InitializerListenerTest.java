/*
 * Starts InitializerListener on a mock servlet context set to run CommonQueryInitializer with
 * period "1". A log handler captures what the report-cache cleaner logs when it starts. The test
 * then checks the first captured message and that a report cached just before start is still
 * there.
 */
package com.fendavik.initializers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixrotor.commonquery.utils.ReportCacheUtils;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.util.ReportUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

public class InitializerListenerTest {

	private IReport report;

	@Before
	public void setUp() throws Exception {
		try (InputStream is = new FileInputStream("src/main/webapp/reportFiles/freedom/orders.raq")) {
			report = ReportUtils.read(is);
		}
		ReportCacheUtils.removeByTime(0);
	}

	@After
	public void tearDown() {
		ReportCacheUtils.removeByTime(0);
	}

	@Test
	public void listenerRunsCommonQueryInitializerOnPeriod() throws Exception {
		// The list is a CopyOnWriteArrayList because publish may run on the listener's worker
		// thread while this thread polls isEmpty.
		final List<String> logs = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logs.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler is attached to the logger of exactly this name, which is where the test
		// expects the cleaner's start message.
		Logger logger = Logger.getLogger("CommonQuery->ReportCacheUtil");
		logger.addHandler(handler);
		ReportCacheUtils.cacheIReport("fresh", report);

		MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		context.addInitParameter(InitializerListener.PARAM_INITIALIZERS, CommonQueryInitializer.class.getName());
		context.addInitParameter(InitializerListener.PARAM_PERIOD, "1");
		InitializerListener listener = new InitializerListener();
		listener.contextInitialized(new ServletContextEvent(context));
		try {
			// Polls at most 50 times at 100 ms each, about 5 s in all, and stops as soon as any
			// message has arrived, because the initializer runs on its own schedule.
			for (int i = 0; i < 50 && logs.isEmpty(); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Destroying the context in finally stops the periodic work and detaches the handler
			// even when the sleep is interrupted, so no other test is affected.
			listener.contextDestroyed(new ServletContextEvent(context));
			logger.removeHandler(handler);
		}
		// Only the start of the first message is compared. Passing that message as the assertion
		// text shows what was actually logged if the check fails.
		assertTrue(logs.get(0), logs.get(0).startsWith("启动定期清理报表缓存，缓存清理周期：0s 缓存过期时间 ：60s。"));
		// younger than the 60 s expiry: kept
		assertNotNull(ReportCacheUtils.getIReport("fresh"));
	}
}
