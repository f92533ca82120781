/*
 * Checked exception that carries a module name, a log level and a text payload beside the message
 * and cause, and can render all of them as one JSON error object that a servlet writes straight
 * back to the client.
 */
package com.fendavik.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 业务异常：模块名、日志级别、错误信息、原异常、附带数据(JSON文本)
 */
public class FendavikException extends Exception {

	private static final long serialVersionUID = 1L;

	private String module;
	private int level;
	private String data;

	public FendavikException(String module, int level, String message, Exception cause, String data) {
		super(message, cause);
		this.module = module;
		this.level = level;
		this.data = data;
	}

	/**
	 * 返回错误信息的JSON，如 {"success":false,"module":"..","message":"..","cause":"..","data":"{}"}
	 */
	public String getErrorMessageJson() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", Boolean.FALSE);
		map.put("module", module);
		map.put("level", level);
		map.put("message", getMessage());
		// The cause key is added only when a cause exists, so errors raised without an underlying
		// exception have no cause entry at all.
		if (getCause() != null) {
			map.put("cause", getCause().toString());
		}
		map.put("data", data);
		return new JSONObject(map).toString();
	}
}
