/*
 * At web application start, records the physical path and registers data sources. It then
 * instantiates each class named in the initializers context parameter, calls init on it, and
 * schedules its execute on one shared single-thread scheduler. At shutdown it stops that scheduler
 * before calling destory on every instance it created. The initializer list and the scheduler are
 * the state shared between the two callbacks.
 */
package com.fendavik.initializers;

import com.fendavik.exception.FendavikException;
import com.ixrotor.common.log.Logger;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 应用启动：记录应用物理路径，注册数据源，
 * 创建context-param initializers（逗号分隔的类名）列出的IInitializer，调用init，
 * 再每隔context-param initializerPeriod秒（默认60）调用一次execute；应用停止时调用destory
 */
public class InitializerListener implements ServletContextListener {

	public static final String PARAM_INITIALIZERS = "initializers";
	public static final String PARAM_PERIOD = "initializerPeriod";
	private static final long DEFAULT_PERIOD = 60;

	private final List<IInitializer> initializers = new ArrayList<IInitializer>();
	private ScheduledExecutorService scheduler;

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext context = sce.getServletContext();
		PathUtils.setAppPhyPath(context.getRealPath("/"));
		DataManagerUtils.registerDataSources();

		String names = context.getInitParameter(PARAM_INITIALIZERS);
		// With no initializers configured, no scheduler is created, and contextDestroyed checks
		// for that null.
		if (names == null || "".equals(names.trim())) {
			return;
		}
		String period = context.getInitParameter(PARAM_PERIOD);
		// A non-numeric period makes parseLong throw, which aborts startup; with "30", each
		// execute first runs 30 seconds after start and then every 30 seconds.
		long seconds = (period == null || "".equals(period.trim())) ? DEFAULT_PERIOD : Long.parseLong(period.trim());
		// One thread serves all initializers, so a slow execute delays the runs of the others.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		for (String name : names.split(",")) {
			if ("".equals(name.trim())) {
				continue;
			}
			final IInitializer initializer;
			try {
				// Any failure loading, instantiating, casting or initializing one class propagates
				// out of contextInitialized, and instances added before it remain in the list.
				initializer = (IInitializer) Class.forName(name.trim()).newInstance();
				initializer.init(context);
			} catch (Exception e) {
				throw new IllegalStateException("初始化类启动失败：" + name.trim(), e);
			}
			// An instance is added only after its init succeeds, so destory is called only on
			// initialized instances.
			initializers.add(initializer);
			scheduler.scheduleAtFixedRate(new Runnable() {
				public void run() {
					try {
						initializer.execute();
					} catch (Exception e) {
						// 异常不能抛出，否则以后不再执行
						Logger.error("初始化类执行失败：" + initializer.getClass().getName() + " " + e);
					}
				}
			}, seconds, seconds, TimeUnit.SECONDS);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		if (scheduler != null) {
			// shutdownNow interrupts a running execute and cancels pending runs before destory is
			// called.
			scheduler.shutdownNow();
		}
		for (IInitializer initializer : initializers) {
			try {
				initializer.destory();
			} catch (FendavikException e) {
				Logger.error("初始化类停止失败：" + initializer.getClass().getName() + " " + e);
			}
		}
		initializers.clear();
	}
}
