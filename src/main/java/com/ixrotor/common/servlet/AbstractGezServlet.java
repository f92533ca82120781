/*
 * Servlet base class that records the application's physical path on init when nothing set it
 * earlier.
 */
package com.ixrotor.common.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import com.ixrotor.schedule.utils.PathUtils;

/**
 * 应用的Servlet基类：初始化时记录应用物理路径(尚未设置时)
 */
public abstract class AbstractGezServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public AbstractGezServlet() {
	}

	@Override
	public void init() throws ServletException {
		super.init();
		// Testing for null first keeps a path already set, for example by InitializerListener,
		// from being overwritten.
		if (PathUtils.getAppPhyPath() == null) {
			PathUtils.setAppPhyPath(getServletContext().getRealPath("/"));
		}
	}
}
