// Stand-in for a class of the outside report engine's web framework (small working replacement).
package com.runqian.mis2.access;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class User {

	/**
	 * 登录：替代品没有用户库，会话保持原样，请求照常进行
	 */
	public static void login(HttpServletRequest req, HttpServletResponse res) {
	}
}
