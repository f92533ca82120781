/*
 * Drives CommonQueryServlet actions 19 to 22 through Spring mock requests and checks the JSON each
 * one answers. Action 19 turns a grouped panel into flat filters. Action 20 groups flat filters
 * back into a panel. Action 21 merges a flat panel with a grouped selection. Action 22 turns a
 * panel plus a condition string into args, SQL and macro parts. Each test Base64-encodes its JSON
 * with b64 and calls post, which builds a fresh servlet per request, so tests share no state;
 * group finds a panel group by name.
 */
package com.ixrotor.commonquery.servlet;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ixrotor.common.util.Base64Util;

/**
 * CommonQueryServlet actions that turn panel JSON into other JSON (no files).
 */
public class CommonQueryServletTransformTest {

	/** Flat (customer) form of three filters in two groups */
	private static final String FLAT = "{\"filters\":["
			+ "{\"critLabel\":\"状态\",\"critInfo\":{\"name\":\"STATUS\",\"compare\":\"1\",\"group_name\":\"ORDERS\","
			+ "\"group_title\":\"订单\",\"dataSource\":\"demo\",\"dbType\":\"0\",\"version\":\"2\"}},"
			+ "{\"critLabel\":\"地区\",\"critInfo\":{\"name\":\"REGION_ID\",\"compare\":\"15\",\"group_name\":\"REGION\","
			+ "\"group_title\":\"地区\",\"dataSource\":\"demo\",\"dbType\":\"0\",\"version\":\"2\"}},"
			+ "{\"critLabel\":\"客户\",\"critInfo\":{\"name\":\"CUSTOMER\",\"compare\":\"9\",\"group_name\":\"ORDERS\","
			+ "\"group_title\":\"订单\",\"dataSource\":\"demo\",\"dbType\":\"0\",\"version\":\"2\"}}]}";

	/**
	 * params alternate name and value; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException. The body is returned exactly as the servlet wrote it.
	 */
	private static String post(String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/raqCommonQuery");
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// doPost is called directly on a new instance each time, so no container or init step
		// runs.
		new CommonQueryServlet().doPost(req, resp);
		return resp.getContentAsString();
	}

	private static String b64(String s) {
		return Base64Util.Base64Encode(s);
	}

	/**
	 * A linear search on each group's name key, where the first match wins. When no group matches
	 * it throws an AssertionError that carries the whole panel, so the failure shows the JSON.
	 */
	private static JSONObject group(JSONObject panel, String name) throws Exception {
		JSONArray groups = panel.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			if (name.equals(groups.getJSONObject(i).getString("name"))) {
				return groups.getJSONObject(i);
			}
		}
		throw new AssertionError("no group " + name + " in " + panel);
	}

	@Test
	public void action19FlattensPanelFilters() throws Exception {
		// STATUS's compare is a JSON number, ORDERS sets dbType 1 and REGION sets no dbType. The
		// asserts below check that all of these come out as strings.
		String panel = "{\"version\":\"2\",\"groups\":[{\"name\":\"ORDERS\",\"title\":\"订单\",\"dataSource\":\"demo\","
				+ "\"dbType\":\"1\",\"filters\":[{\"name\":\"STATUS\",\"title\":\"状态\",\"compare\":1}]},"
				+ "{\"name\":\"REGION\",\"title\":\"地区\",\"dataSource\":\"demo\",\"filters\":[{\"name\":\"REGION_ID\","
				+ "\"title\":\"地区\",\"compare\":\"15\"}]}]}";
		// One flat filter per panel filter, here 2, in group order.
		JSONArray filters = new JSONObject(post("action", "19", "proJson", b64(panel))).getJSONArray("filters");
		assertEquals(2, filters.length());
		assertEquals("状态", filters.getJSONObject(0).getString("critLabel"));
		JSONObject status = filters.getJSONObject(0).getJSONObject("critInfo");
		// Joins the seven critInfo fields into one string so a single assert covers them.
		// group_name and group_title come from the group's name and title, and version 2 comes
		// from the panel's top level.
		assertEquals("STATUS 1 ORDERS 订单 demo 1 2", status.getString("name") + " " + status.getString("compare") + " "
				+ status.getString("group_name") + " " + status.getString("group_title") + " "
				+ status.getString("dataSource") + " " + status.getString("dbType") + " " + status.getString("version"));
		// a group without dbType gives 0
		assertEquals("REGION 0", filters.getJSONObject(1).getJSONObject("critInfo").getString("group_name") + " "
				+ filters.getJSONObject(1).getJSONObject("critInfo").getString("dbType"));
	}

	@Test
	public void action20GroupsFlatFiltersBack() throws Exception {
		// Action 20 reads custJson; FLAT's three filters should split into ORDERS (STATUS,
		// CUSTOMER) and REGION (REGION_ID).
		JSONObject panel = new JSONObject(post("action", "20", "custJson", b64(FLAT)));
		// None of width, height, unitWidth or unitHeight appears in FLAT, so the servlet supplies
		// 800, 500, 10 and 10 itself.
		assertEquals("800 500 10 10 2", panel.getString("width") + " " + panel.getString("height") + " "
				+ panel.getString("unitWidth") + " " + panel.getString("unitHeight") + " " + panel.getString("version"));
		assertEquals(2, panel.getJSONArray("groups").length());
		// ORDERS is expected first, as FLAT names it at filter 0 before REGION at filter 1.
		assertEquals("ORDERS", panel.getJSONArray("groups").getJSONObject(0).getString("name"));
		JSONObject orders = group(panel, "ORDERS");
		assertEquals("订单 demo 0", orders.getString("title") + " " + orders.getString("dataSource") + " "
				+ orders.getString("dbType"));
		JSONArray filters = orders.getJSONArray("filters");
		assertEquals(2, filters.length());
		// the label becomes the title; the group's keys leave the filter
		JSONObject status = filters.getJSONObject(0);
		// A length of 3 pins the filter to title, name and compare; any further key carried over
		// from critInfo would make it 4 or more.
		assertEquals("状态 STATUS 1 3", status.getString("title") + " " + status.getString("name") + " "
				+ status.getString("compare") + " " + status.length());
		// CUSTOMER, FLAT's third filter, lands second in ORDERS, so order within a group follows
		// FLAT.
		assertEquals("CUSTOMER", filters.getJSONObject(1).getString("name"));
	}

	@Test
	public void action21KeepsTheProvinceItemsTheDistrictChose() throws Exception {
		// OLD's filters match FLAT only by title: 状态 and 地区 equal the labels of STATUS and
		// REGION_ID, while the label 客户 is absent.
		String district = "{\"width\":\"600\",\"groups\":[{\"name\":\"OLD\",\"title\":\"旧\",\"filters\":["
				+ "{\"title\":\"状态\",\"name\":\"S\"},{\"title\":\"地区\",\"name\":\"R\"}]}]}";
		// provinceJson carries the full flat list and cityJson the chosen subset. The result keeps
		// the province's groups and names but takes width 600 from cityJson.
		JSONObject panel = new JSONObject(post("action", "21", "provinceJson", b64(FLAT), "cityJson", b64(district)));
		assertEquals("600", panel.getString("width"));
		assertEquals(2, panel.getJSONArray("groups").length());
		assertEquals("ORDERS", panel.getJSONArray("groups").getJSONObject(0).getString("name"));
		JSONArray orders = group(panel, "ORDERS").getJSONArray("filters");
		// CUSTOMER has no matching title in the district panel, so ORDERS keeps one filter.
		assertEquals(1, orders.length());
		assertEquals("STATUS", orders.getJSONObject(0).getString("name"));
		// REGION keeps the province's name REGION_ID rather than the district's R, and OLD is not
		// among the two groups.
		assertEquals("REGION_ID", group(panel, "REGION").getJSONArray("filters").getJSONObject(0).getString("name"));
	}

	@Test
	public void action22BuildsArgsSqlAndMacroFilters() throws Exception {
		// f gives every filter the same condition, brace and logic fields, so the test filters
		// differ only in name, dataType and compare.
		String f = "\"condition\":\"1\",\"editorArg\":\"\",\"similarFields\":\"\",\"quickQuery\":\"0\","
				+ "\"leftBrace\":\"0\",\"rightBrace\":\"0\",\"logic\":\"0\",";
		// Three groups. 参数 holds the parameter p_year and ORDERS holds table filters. The expected
		// macro name m1 comes from the middle of the dotted name orders.m1.ORDERS, and the alias o
		// comes from the last part of its title.
		String panel = "{\"groups\":["
				+ "{\"name\":\"参数\",\"title\":\"参数\",\"filters\":[{" + f
				+ "\"name\":\"p_year\",\"dataType\":\"11\",\"compare\":\"1\"}]},"
				+ "{\"name\":\"ORDERS\",\"title\":\"订单\",\"filters\":[{" + f
				+ "\"name\":\"STATUS\",\"dataType\":\"11\",\"compare\":\"1\"},{" + f
				+ "\"name\":\"AMOUNT\",\"dataType\":\"6\",\"compare\":\"12\"},{" + f
				+ "\"name\":\"CUSTOMER\",\"dataType\":\"11\",\"compare\":\"9\"}]},"
				+ "{\"name\":\"orders.m1.ORDERS\",\"title\":\"订单.宏1.o\",\"filters\":[{" + f
				+ "\"name\":\"ORDERS.REGION_ID\",\"dataType\":\"11\",\"compare\":\"1\"}]}]}";
		// Values are keyed by filter name. done,open is a list for STATUS. 100-_-500 gives the two
		// bounds of AMOUNT's compare 12, which come out as AMOUNT>=100 and AMOUNT<=500. CUSTOMER
		// gets no value.
		String conditions = "p_year=2024&STATUS=done,open&AMOUNT=100-_-500&ORDERS.REGION_ID=SH";
		JSONObject out = new JSONObject(post("action", "22", "commonQueryContent", b64(panel), "conditions",
				b64(conditions), "iqs", b64("false"), "iqsValues", "", "queryMode", b64("0"), "dbType", b64("0")));
		// Only the 参数 group feeds args.
		assertEquals("p_year=2024", out.getString("args"));
		JSONObject sql = out.getJSONArray("sql").getJSONObject(0);
		assertEquals("ORDERS", sql.getString("dsName"));
		// CUSTOMER, which has no value, is left out. The string values are quoted, while AMOUNT,
		// with dataType 6, is not.
		assertEquals("STATUS in ('done','open') and AMOUNT>=100 and AMOUNT<=500", sql.getString("value"));
		JSONObject macro = out.getJSONArray("macros").getJSONObject(0);
		assertEquals("m1", macro.getString("name"));
		// ORDERS.REGION_ID is written with the alias o, and compare 1 becomes =.
		assertEquals("o.REGION_ID='SH'", macro.getString("value"));
	}
}
