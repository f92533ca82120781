/*
 * Base for config rewriters: callers set the request with setRequest, then call process, which
 * returns the rewritten config string.
 */
package com.ixrotor.commonquery.abstracts;

import javax.servlet.http.HttpServletRequest;

public abstract class CQConfigProcessor {
	protected HttpServletRequest request;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	
	public abstract String process(String config); 
}
