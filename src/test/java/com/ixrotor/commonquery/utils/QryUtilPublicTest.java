/*
 * Calls QryUtil's public statics on the sample report's panel and on panels built with
 * CommonQueryToolsPublicTest helpers. Results are read back as filter values in the first group or
 * as the SQL text of the first macro. The cases cover filling defaults from request parameters,
 * merging value and edit locks, condition text per compare code, filters built from params with
 * similar fields and quick query, and evaluating a default-value expression.
 */
package com.ixrotor.commonquery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryToolsPublicTest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The public static calls of QryUtil on the sample report's panel (orders.raq, property commonQuery).
 */
public class QryUtilPublicTest {

	private static JSONArray filters(String json) throws Exception {
		// Only the first group is read; in the sample panel CUSTOMER is filter 0 and STATUS is
		// filter 1.
		return new JSONObject(json).getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
	}

	private static String samplePanel() throws Exception {
		return (String) CommonQueryToolsPublicTest.sampleReport().getCustomProperties().get("commonQuery");
	}

	@Test
	public void procDefaultValueTakesBase64RequestValues() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// The panel is passed as a request parameter whose name is the second argument of
		// procDefaultValue.
		req.addParameter("jsonContent", samplePanel());
		// Only STATUS gets a value, so CUSTOMER keeps an empty editorArg.
		req.addParameter("STATUS", Base64Util.Base64Encode("SHIPPED"));
		JSONArray filters = filters(QryUtil.procDefaultValue(req, "jsonContent"));
		assertEquals("", filters.getJSONObject(0).getString("editorArg"));
		assertEquals("SHIPPED", filters.getJSONObject(1).getString("editorArg"));
	}

	@Test
	public void procDefaultValueByJsonDecodesUtf8AndRefusesEmptyPanel() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("CUSTOMER", Base64Util.Base64Encode("张三"));
		assertEquals("张三", filters(QryUtil.procDefaultValueByJson(req, samplePanel())).getJSONObject(0).getString("editorArg"));
		// Empty panel text gives null, not JSON.
		assertNull(QryUtil.procDefaultValueByJson(req, ""));
	}

	@Test
	public void procDefaultValueAndLockSetsValueAndMergesEdit() throws Exception {
		// Empties the first "{}" editorConfigArg, which is CUSTOMER's, so the edit flag has to be
		// merged into an empty config.
		String panel = samplePanel().replaceFirst("\"editorConfigArg\":\"\\{\\}\"", "\"editorConfigArg\":\"\"");
		JSONArray filters = filters(QryUtil.procDefaultValueAndLock(panel,
				"{\"STATUS\":{\"value\":\"NEW\",\"edit\":0},\"CUSTOMER\":{\"edit\":1}}"));
		JSONObject customer = filters.getJSONObject(0);
		assertEquals("", customer.getString("editorArg"));
		assertEquals(1, new JSONObject(customer.getString("editorConfigArg")).getInt("edit"));
		JSONObject status = filters.getJSONObject(1);
		assertEquals("NEW", status.getString("editorArg"));
		assertEquals(0, new JSONObject(status.getString("editorConfigArg")).getInt("edit"));
	}

	/** QryUtil's own condition builder: the same text per compare code, lists from JSON, several values with 1/2. */
	@Test
	public void getDefaultFilterJSONConditionPerCompareCode() throws Exception {
		// Each row holds compare code, field, data type, value and expected SQL; the type-11
		// values are quoted with any ' doubled, while types 1 and 7 are not.
		String[][] more = { { "15", "REGION_ID", "11", "[\"SH\",\"NJ\"]", "REGION_ID in ('SH','NJ')" },
				{ "1", "STATUS", "11", "PAID,NEW", "STATUS in ('PAID','NEW')" },
				{ "2", "ORDER_ID", "1", "1,2", "ORDER_ID not in (1,2)" }, { "1", "CUSTOMER", "11", "O'Brien", "CUSTOMER='O''Brien'" },
				{ "9", "CUSTOMER", "11", "a,b", "CUSTOMER like '%a,b%'" }, { "1", "A", "7", "1", "A=1" } };
		// Runs the shared COMPARE_CASES rows first, then the extra rows, with the same five-column
		// shape.
		for (String[][] cases : new String[][][] { CommonQueryToolsPublicTest.COMPARE_CASES, more }) {
			for (String[] c : cases) {
				String json = CommonQueryToolsPublicTest.panel("demo.m_orders.orders", "订单",
						CommonQueryToolsPublicTest.filter(c[1], Integer.parseInt(c[0]), Integer.parseInt(c[2]), c[3]));
				JSONObject query = new JSONObject(QryUtil.getDefaultFilterJSON(json).getJSONObject("query").toString());
				JSONObject macro = query.getJSONArray("macros").getJSONObject(0);
				// The message names the compare code, so a failure shows which row broke.
				assertEquals("compare " + c[0], c[4], macro.getString("value"));
			}
		}
	}

	/** Similar fields take the filter's compare, a table alias replaces only the field's table, a quick query value stays one literal. */
	@Test
	public void getFilterJSONFromParamsSimilarFieldsAliasAndQuickQuery() throws Exception {
		String json = CommonQueryToolsPublicTest.panel("demo.m_orders.orders", "订单.m_orders.o",
				CommonQueryToolsPublicTest.filter("CUSTOMER", 1, 11, "a,b").replace("\"similarFields\":\"\"", "\"similarFields\":\"PRODUCT\""),
				CommonQueryToolsPublicTest.filter("AMOUNT", 3, 7, "1.5"));
		JSONObject rs = new JSONObject();
		// rs is filled in place; the conditions of separate filters are joined with "and" into the
		// first macro.
		QryUtil.getFilterJSONFromParams(rs, json, "", false, "", "0", "0");
		assertEquals("(CUSTOMER in ('a','b') or PRODUCT in ('a','b')) and AMOUNT>1.5",
				new JSONObject(rs.toString()).getJSONArray("macros").getJSONObject(0).getString("value"));
		// rs is reused and overwritten; in quick query each field gets the text as one like
		// literal with ' doubled, not split on commas, and the fields are joined with "or".
		QryUtil.getFilterJSONFromParams(rs, json.replace("\"quickQuery\":\"0\"", "\"quickQuery\":\"1\""), "", true, "O'Brien", "0", "0");
		assertEquals("((CUSTOMER like '%O''Brien%' or PRODUCT like '%O''Brien%') or AMOUNT like '%O''Brien%')",
				new JSONObject(rs.toString()).getJSONArray("macros").getJSONObject(0).getString("value"));
		try { // a numeric filter's value reaches the SQL only as a number
			// The third argument overrides AMOUNT with "5k", which is not a number.
			QryUtil.getFilterJSONFromParams(rs, json, "AMOUNT=5k", false, "", "0", "0");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void getCalcExpValueOfDefaultValueExpression() {
		// year(now()) is evaluated to the current year, and only the value is returned, without
		// the "a=" part.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), QryUtil.getCalcExpValue("a=year(now())"));
		// Text with no expression to evaluate comes back unchanged.
		assertEquals("a=region", QryUtil.getCalcExpValue("a=region"));
	}
}
