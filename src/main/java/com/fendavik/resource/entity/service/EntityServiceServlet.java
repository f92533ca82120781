/*
 * HTTP entry point that dispatches on the method parameter to the entity service's request-form
 * operations. It writes the returned text, or the JSON of a FendavikException, as the response
 * body. GET is handled exactly as POST.
 */
package com.fendavik.resource.entity.service;

import com.fendavik.exception.FendavikException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 实体服务请求入口：按请求参数method（add、get、list、remove、update）调用实体服务，返回其结果。<br/>
 * 实体服务类取init-param serviceClass，没有时为DefaultEntityService；
 * 请求参数implType原样传给服务。
 */
public class EntityServiceServlet extends HttpServlet {

	public static final String PARAM_SERVICE_CLASS = "serviceClass";

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Must run before any parameter is read, because the request encoding applies only to
		// parameters not yet parsed.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html;charset=UTF-8");
		// A new service instance is created for each request from the serviceClass init parameter,
		// and that class must extend DefaultEntityService.
		DefaultEntityService service = createService(getInitParameter(PARAM_SERVICE_CLASS));
		String method = req.getParameter("method");
		String implType = req.getParameter("implType");
		String rlt;
		try {
			if ("add".equals(method)) {
				rlt = service.add(req, resp, implType);
			} else if ("get".equals(method)) {
				rlt = service.get(req, resp, implType);
			} else if ("list".equals(method)) {
				rlt = service.list(req, resp, implType);
			} else if ("remove".equals(method)) {
				rlt = service.remove(req, resp, implType);
			} else if ("update".equals(method)) {
				rlt = service.update(req, resp, implType);
			} else {
				// An unknown or missing method becomes a ServletException, not a JSON error body.
				throw new ServletException("无效的参数method：" + method);
			}
		} catch (FendavikException e) {
			rlt = e.getErrorMessageJson();
		}
		PrintWriter out = resp.getWriter();
		out.print(rlt);
		out.flush();
		out.close();
	}

	private DefaultEntityService createService(String className) throws ServletException {
		if (className == null || "".equals(className)) {
			return new DefaultEntityService();
		}
		try {
			return (DefaultEntityService) Class.forName(className).newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new ServletException(e);
		}
	}
}
