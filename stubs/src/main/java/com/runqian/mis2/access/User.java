package com.runqian.mis2.access;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class User {

	public static void login(HttpServletRequest a0, HttpServletResponse a1) {
	}
}
