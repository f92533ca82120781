/*
 * Creates the CQConfigProcessor subclass named by className through its no-argument constructor,
 * gives it the request and returns its output. A null name or any failure returns cqJson
 * unchanged.
 */
package com.ixrotor.commonquery.abstracts;

import com.ixrotor.common.log.Logger;

import javax.servlet.http.HttpServletRequest;

public class CQConfigProUtils {
	
	public static String processCQConfig(String className, String cqJson, HttpServletRequest request) {
		if (className == null) return cqJson;
		String tempResult = cqJson;
		try {
			CQConfigProcessor cqp = (CQConfigProcessor) Class.forName(className).newInstance();
			cqp.setRequest(request);
			tempResult = cqp.process(cqJson);
		}  catch(Exception e) {
			Logger.debug("预定义处理类异常!");
		}
		return tempResult;
	}

}
