/*
 * Checks CQConfigProUtils.processCQConfig, which takes a processor class name, a panel JSON string
 * and a request and returns panel text. The first test runs the demo processor over three filters.
 * The second feeds inputs that no processor can finish with and expects the input String instance
 * itself back.
 */
package com.ixrotor.commonquery.abstracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CQConfigProUtilsTest {

	private static final String DEMO = "com.ixrotor.commonquery.abstracts.DemoCQConfigProcessor";

	/**
	 * Each editorConfigArg is a JSON document stored as a string inside the panel JSON, hence the
	 * doubled escaping. The first tree filter lacks newValue, the second already has one, and the
	 * third is a text box.
	 */
	private static final String PANEL = "{\"groups\":[{\"name\":\"ORDERS\",\"filters\":["
			+ "{\"name\":\"REGION_ID\",\"editorConfig\":\"DropDownTreeConfig\",\"editorConfigArg\":\"{\\\"dataset\\\":\\\"REGION\\\"}\"},"
			+ "{\"name\":\"PARENT_ID\",\"editorConfig\":\"DropDownTreeConfig\",\"editorConfigArg\":\"{\\\"newValue\\\":\\\"0\\\"}\"},"
			+ "{\"name\":\"CUSTOMER\",\"editorConfig\":\"TextBoxConfig\",\"editorConfigArg\":\"{\\\"edit\\\":1}\"}]}]}";

	@Test
	public void demoProcessorAddsNewValueToTreeEditorsOnly() throws Exception {
		JSONArray filters = new JSONObject(CQConfigProUtils.processCQConfig(DEMO, PANEL, new MockHttpServletRequest()))
				.getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
		// The nested argument is parsed again. newValue "1" is added while the existing dataset
		// key survives, so the argument is merged into, not replaced.
		assertEquals("1", new JSONObject(filters.getJSONObject(0).getString("editorConfigArg")).getString("newValue"));
		assertEquals("REGION", new JSONObject(filters.getJSONObject(0).getString("editorConfigArg")).getString("dataset"));
		// a newValue already set stays; other editors are left alone
		assertEquals("0", new JSONObject(filters.getJSONObject(1).getString("editorConfigArg")).getString("newValue"));
		assertFalse(new JSONObject(filters.getJSONObject(2).getString("editorConfigArg")).has("newValue"));
	}

	@Test
	public void configComesBackUnchangedWithoutAWorkingProcessor() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// assertSame rather than assertEquals: the very input object must come back, not an equal
		// copy.
		assertSame(PANEL, CQConfigProUtils.processCQConfig("com.ixrotor.commonquery.abstracts.SampleCQConfigProcessor", PANEL, request));
		assertSame(PANEL, CQConfigProUtils.processCQConfig(null, PANEL, request));
		assertSame(PANEL, CQConfigProUtils.processCQConfig("com.ixrotor.NoSuchProcessor", PANEL, request));
		// the demo processor fails on text that is no JSON; the dispatcher keeps the input
		assertSame("{groups:", CQConfigProUtils.processCQConfig(DEMO, "{groups:", request));
		// nor half processed when a filter lacks its editorConfig
		String partial = PANEL.replace("\"editorConfig\":\"TextBoxConfig\",", "");
		// Only the third filter loses its editorConfig; the two tree filters before it would still
		// be processable on their own.
		assertSame(partial, CQConfigProUtils.processCQConfig(DEMO, partial, request));
	}
}
