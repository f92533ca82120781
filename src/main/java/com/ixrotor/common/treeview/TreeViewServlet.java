/*
 * Serves tree requests: it loads the ITreeView class named by the treeClass parameter and passes
 * it a map of the request parameters plus one optional session object. It then writes the returned
 * nodes as a JSON array. A new tree view instance is created for every request, and GET is handled
 * exactly as POST.
 */
package com.ixrotor.common.treeview;

import com.ixrotor.common.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步树请求入口：<br/>
 * 请求参数treeClass指定ITreeView实现类（如com.ixrotor.commonquery.OnceLoadAsyncTree），
 * 其余请求参数（root、customParams、parentsValue、parentsNodeIndex、inputRealValue、rootValue、treeData等）
 * 连同customParams.beanName指定的会话对象放入Map，调用getTreeNodes，返回节点的JSON数组
 */
public class TreeViewServlet extends HttpServlet {

	public static final String PARAM_TREE_CLASS = "treeClass";

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Set before any parameter is read, so parameters decode as UTF-8.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html;charset=UTF-8");
		ITreeView treeView = createTreeView(req.getParameter(PARAM_TREE_CLASS));
		// A null node list yields an empty array rather than an error.
		List<SynTreeNode> nodes = treeView.getTreeNodes(getParamMap(req));
		JSONArray rlt = new JSONArray();
		try {
			if (nodes != null) {
				for (SynTreeNode node : nodes) {
					rlt.put(node.toJSON());
				}
			}
		} catch (JSONException e) {
			throw new ServletException(e);
		}
		PrintWriter out = resp.getWriter();
		out.print(rlt.toString());
		out.flush();
		out.close();
	}

	private ITreeView createTreeView(String className) throws ServletException {
		if (className == null || "".equals(className)) {
			throw new ServletException("缺少参数" + PARAM_TREE_CLASS);
		}
		try {
			// Loads the class without initializing it, so the type check runs before any static
			// initializer of that class.
			Class<?> cls = Class.forName(className, false, getClass().getClassLoader());
			// The interface check comes before instantiation, so a wrong class gives a
			// ServletException naming it instead of a ClassCastException.
			if (!ITreeView.class.isAssignableFrom(cls)) {
				throw new ServletException(className + "不是ITreeView的实现类");
			}
			return (ITreeView) cls.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * 请求参数（各取第一个值）以及customParams.beanName指定的会话属性（参数表单的报表对象）
	 */
	private Map<String, Object> getParamMap(HttpServletRequest req) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		Enumeration<String> names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			paramMap.put(name, req.getParameter(name));
		}
		String customParams = req.getParameter("customParams");
		// getSession(false) does not create a session; without one, no bean is looked up.
		HttpSession session = req.getSession(false);
		if (customParams != null && session != null) {
			try {
				// customParams must be a JSON object; {"beanName":"report"} adds the session
				// attribute report under key report, replacing any request parameter of that name.
				JSONObject paramsJson = new JSONObject(customParams);
				if (paramsJson.has("beanName")) {
					String beanName = paramsJson.getString("beanName");
					if (session.getAttribute(beanName) != null) {
						paramMap.put(beanName, session.getAttribute(beanName));
					}
				}
			} catch (JSONException e) {
				// Malformed customParams is only logged, and the request still proceeds with the
				// plain parameters.
				Logger.warn("异步树参数customParams不是JSON：" + e.getMessage());
			}
		}
		return paramMap;
	}
}
