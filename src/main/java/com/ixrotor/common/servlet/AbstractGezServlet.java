package com.ixrotor.common.servlet;

import javax.servlet.http.HttpServlet;

public abstract class AbstractGezServlet extends HttpServlet {

	public AbstractGezServlet() {
	}
}
