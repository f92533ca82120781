package com.ixrotor.common.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.ixrotor.commonquery.utils.CommonQueryServiceUtils;

public class SchemaDefineTest {

	@Test
	public void parsesQueryStringInOrder() {
		Map<String, String> attrs = new SchemaDefine("add=yes&del=no&conditionTitle=条件值或参数名").getAttributes();
		assertEquals(3, attrs.size());
		assertEquals("no", attrs.get("del"));
		assertEquals("条件值或参数名", attrs.get("conditionTitle"));
		assertTrue(new SchemaDefine("").getAttributes().isEmpty());
	}

	@Test
	public void preModeString() {
		String schema1 = CommonQueryServiceUtils.getPreMode("schema1");
		assertTrue(schema1.startsWith("saveQueryPanel:yes;changeAdvancedLayout:no;"));
		assertTrue(schema1.endsWith(";status:yes"));
		assertEquals("", CommonQueryServiceUtils.getPreMode("unknown"));
	}
}
