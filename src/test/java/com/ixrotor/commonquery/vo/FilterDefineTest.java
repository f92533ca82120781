package com.ixrotor.commonquery.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterDefineTest {

	/** A panel JSON as the designer saves it: numbers are text, "status" is an object. */
	private static final String PANEL = "{\"width\":\"800\",\"height\":\"500\",\"unitWidth\":\"10\",\"unitHeight\":\"10\","
			+ "\"fieldnameWidth\":\"4\",\"fieldfontSize\":\"12\",\"queryMode\":0,\"conditionNum\":\"2\",\"lines\":\"\","
			+ "\"btnGroups\":[{\"name\":\"queryBtn\",\"label\":\"查询\",\"row\":1,\"col\":2}],"
			+ "\"groups\":[{\"name\":\"ORDERS\",\"title\":\"订单\",\"dataSource\":\"demo\",\"filters\":["
			+ "{\"name\":\"CUSTOMER\",\"title\":\"\",\"compare\":\"9\",\"dataType\":\"11\",\"condition\":\"1\",\"editor\":\"\","
			+ "\"editorArg\":\"张\",\"editorConfig\":\"TextBoxConfig\",\"editorConfigArg\":\"{}\",\"leftBrace\":\"1\","
			+ "\"rightBrace\":\"0\",\"logic\":\"1\",\"row\":\"0\",\"col\":\"1\",\"width\":\"0\",\"status\":{\"value\":2}},"
			+ "{\"name\":\"AMOUNT\",\"title\":\"金额\",\"compare\":\"3\",\"dataType\":\"6\",\"condition\":\"0\",\"editor\":\"\","
			+ "\"editorArg\":\"100\",\"editorConfig\":\"\",\"editorConfigArg\":\"\",\"leftBrace\":\"0\","
			+ "\"rightBrace\":\"1\",\"logic\":\"0\",\"row\":\"1\",\"col\":\"0\"}]}]}";

	@Test
	public void filterDefineReadsGroupsAndFilters() {
		FilterDefine fd = new FilterDefine();
		fd.fromJson(PANEL);
		assertEquals("800", fd.getWidth());
		assertEquals("4", fd.getFieldnameWidth());
		assertEquals(1, fd.getGroups().size());
		Group g = fd.getGroups().get(0);
		assertEquals("ORDERS", g.getName());
		assertEquals("demo", g.getDataSource());
		assertEquals(2, g.getFilters().size());
		Filter f = g.getFilters().get(0);
		assertEquals("CUSTOMER", f.getName());
		assertEquals(9, f.getCompare());
		assertEquals(11, f.getDataType());
		assertEquals("1", f.getCondition());
		assertEquals("张", f.getEditorArg());
		assertEquals(1, f.getLeftBrace());
		assertEquals(1, f.getLogic());
		assertEquals(1, f.getCol());
		assertEquals(1, g.getFilters().get(1).getRightBrace());
	}

	@Test
	public void jsFilterDefineReadsPanel() {
		JSFilterDefine jfd = new JSFilterDefine();
		jfd.fromJson(PANEL);
		assertEquals(800f, jfd.getWidth(), 0f);
		assertEquals(2, jfd.getConditionNum());
		assertEquals(0, jfd.getLines());
		JSFilter[] filters = jfd.getJsGroups()[0].getJsFilters();
		assertEquals(2, filters.length);
		// empty title falls back to the name; width 0 becomes 300; status read from the object
		assertEquals("CUSTOMER", filters[0].getTitle());
		assertEquals(300, filters[0].getWidth());
		assertEquals(2, filters[0].getStatus());
		assertEquals("金额", filters[1].getTitle());
		assertEquals(1, filters[1].getRow());
		assertEquals(1, jfd.getAvailableJsFilters().get(1).length);
		assertEquals(0, jfd.getAvailableJsFilters().get(0).length);
		JSButton b = jfd.getJsButtons()[0];
		assertEquals("查询", b.getTitle());
		assertEquals(2, b.getCol());
	}
}
