package com.ixrotor.common.schema;

import java.util.Map;

public class SchemaDefine {

	public SchemaDefine(String a0) {
	}

	public Map<String,String> getAttributes() {
		return null;
	}
}
