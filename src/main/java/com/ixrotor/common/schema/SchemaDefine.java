/*
 * Parses a query-string-like definition into ordered key and value pairs.
 */
package com.ixrotor.common.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由查询串定义的一组属性，如 "add=yes&del=no"；属性按出现顺序保存
 */
public class SchemaDefine {

	private Map<String,String> attributes = new LinkedHashMap<String,String>();

	public SchemaDefine(String define) {
		for (String item : define.split("&")) {
			if ("".equals(item)) {
				continue;
			}
			int pos = item.indexOf('=');
			// An item without "=" maps to "", so "add&x=1" gives add to "" and x to 1; a repeated
			// key keeps its first position but takes the last value.
			if (pos < 0) {
				attributes.put(item, "");
			} else {
				attributes.put(item.substring(0, pos), item.substring(pos + 1));
			}
		}
	}

	public Map<String,String> getAttributes() {
		return attributes;
	}
}
