/*
 * Lifecycle contract for periodic startup tasks: init is called once with the servlet context,
 * execute is called repeatedly, and destory is called once at shutdown.
 */
package com.fendavik.initializers;

import com.fendavik.exception.FendavikException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * 应用启动时创建的定期任务：InitializerListener先调用init，再按固定周期调用execute，应用停止时调用destory
 */
public interface IInitializer {

	void destory() throws FendavikException;

	void execute() throws FendavikException;

	void init(ServletContext context) throws ServletException;
}
