/*
 * Drives CommonQueryServlet.doPost through the actions that read data: pooling panel conditions (0
 * and 14), dropdown rows (5), trees (6), panel JSON built from datasets (10 and 12) and resource
 * lists (13). Each request is built by post() from an action number and name/value pairs, and most
 * values are Base64-encoded first. Tests that pool conditions read them back from the static
 * ParamsPool by the reportParamsId found in the answer. The servlet is never initialised here;
 * each call uses a fresh instance against the shipped src/main/webapp and its registered data
 * sources.
 */
package com.ixrotor.commonquery.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.runqian.report4.view.ParamsPool;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CommonQueryServletDataTest {

	/**
	 * Panel header with an open groups array, so a test can append groups and close it with "]}";
	 * HEAD + "]}" is a panel with no groups.
	 */
	private static final String HEAD = "{\"width\":\"800\",\"height\":\"500\",\"unitWidth\":\"10\",\"unitHeight\":\"10\","
			+ "\"fieldnameWidth\":\"4\",\"fieldfontSize\":\"12\",\"groups\":[";

	/** The parameter group (skipped by action 0) and an orders group: a used OR filter in braces, a used range, an unused one. */
	private static final String PANEL = HEAD
			+ "{\"name\":\"参数\",\"title\":\"参数和宏\",\"dataSource\":\"demo\",\"filters\":["
			+ filter("region", "1", "11", "1", "SH", 0, 0, 0) + "]},"
			+ "{\"name\":\"orders\",\"title\":\"订单\",\"dataSource\":\"demo\",\"filters\":["
			+ filter("CUSTOMER", "1", "11", "1", "Acme", 1, 0, 1) + ","
			+ filter("AMOUNT", "12", "7", "1", "100-_-2000", 0, 1, 1) + ","
			+ filter("STATUS", "1", "11", "0", "PAID", 0, 0, 0) + "]},"
			+ "{\"name\":\"region_tree.cond.REGION\",\"title\":\"地区树.条件.地区\",\"dataSource\":\"demo\",\"filters\":["
			+ filter("REGION.PARENT_ID", "1", "11", "1", "HD", 0, 0, 0) + ","
			+ filter("REGION.REGION_NAME", "9", "11", "1", "a", 0, 0, 0) + "]}]}";

	/**
	 * Builds one filter object in which every value, the ints included, is a JSON string, for
	 * example left 1 becomes "leftBrace":"1". Editor and editorConfig are empty and row and col
	 * are "-1". Values are not escaped, so arguments must hold no quotes.
	 */
	static String filter(String name, String compare, String dataType, String condition, String arg, int left,
			int right, int logic) {
		return "{\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"compare\":\"" + compare + "\",\"dataType\":\""
				+ dataType + "\",\"editor\":\"\",\"condition\":\"" + condition + "\",\"editorArg\":\"" + arg
				+ "\",\"editorConfig\":\"\",\"editorConfigArg\":\"\",\"leftBrace\":\"" + left + "\",\"rightBrace\":\""
				+ right + "\",\"logic\":\"" + logic + "\",\"row\":\"-1\",\"col\":\"-1\"}";
	}

	@Before
	public void setUp() {
		// The app path is set before data sources are registered; the file tests follow the same
		// order before switching to a temporary root.
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		DataManagerUtils.registerDataSources();
	}

	/**
	 * Parameters come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
	 * A new, uninitialised servlet is made per call.
	 */
	private MockHttpServletResponse post(String action, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/raqCommonQuery");
		req.addParameter("action", action);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new CommonQueryServlet().doPost(req, resp);
		return resp;
	}

	private static String b64(String s) {
		return Base64Util.Base64Encode(s);
	}

	@Test
	public void action0PoolsPanelConditionsAndRedirects() throws Exception {
		// reportParams here is plain text, not Base64, unlike action 5's reportParams below.
		MockHttpServletResponse resp = post("0", "config", b64(PANEL), "resultPage", "/show.jsp?raq=orders",
				"reportParams", "regionDENGHAOSHFENHAObeginDateDENGHAO2024-01-01FENHAO_ds_orders.m.tDENGHAO1=1");
		String url = resp.getRedirectedUrl();
		// resultPage already holds a query, so the id is appended with "&"; action 14 below shows
		// "?" when it has none.
		assertTrue(url, url.startsWith("/show.jsp?raq=orders&reportParamsId="));
		// 15 is the length of "reportParamsId=".
		Hashtable<String, String> pooled = ParamsPool.get(url.substring(url.indexOf("reportParamsId=") + 15));
		// Four keys: action 0 stores each non-parameter group's condition under "_ds_" plus the
		// group name, and each reportParams pair under its own name. The third reportParams entry
		// adds no key of its own.
		assertEquals(4, pooled.size());
		// Action 0 wraps each group's condition in an outer pair of parentheses on top of the
		// brace ones; compare action 14's value for the same group.
		assertEquals("((CUSTOMER = 'Acme' or AMOUNT >= 100 and AMOUNT <= 2000))", pooled.get("_ds_orders"));
		assertEquals("(REGION.PARENT_ID = 'HD' and REGION.REGION_NAME like '%a%' )",
				pooled.get("_ds_region_tree.cond.REGION"));
		assertEquals("SH", pooled.get("region"));
		assertEquals("2024-01-01", pooled.get("beginDate"));
		// no conditions, a parameter with an empty value
		url = post("0", "config", b64(HEAD + "]}"), "resultPage", "/show.jsp", "reportParams", "regionDENGHAO")
				.getRedirectedUrl();
		// An empty parameter value is still pooled, as an empty string.
		assertEquals("{region=}", ParamsPool.get(url.substring(url.indexOf("reportParamsId=") + 15)).toString());
	}

	@Test(expected = RuntimeException.class)
	public void action0FailsWhenAGroupsConditionsFail() throws Exception {
		// Only the region tree group's title ends in that text, so only that group moves to an
		// unknown data source. The whole action then throws instead of skipping the group.
		post("0", "config", b64(PANEL.replace("地区\",\"dataSource\":\"demo", "地区\",\"dataSource\":\"nosuch")),
				"resultPage", "/show.jsp");
	}

	@Test
	public void action5DropdownRowsFollowThePanelFilter() throws Exception {
		String panel = HEAD + "{\"name\":\"orders\",\"title\":\"订单\",\"dataSource\":\"demo\",\"filters\":["
				+ filter("REGION_ID", "1", "11", "1", "BJ", 0, 0, 0) + "]}]}";
		// jsonStr is passed raw while the other values are Base64. filterCol pairs a panel filter
		// name with the column it restricts, and reportParams uses name:value pairs joined by ";".
		MockHttpServletResponse resp = post("5", "dataSourceName", b64("demo"), "dataset", b64("orders"),
				"dispCol", b64("CUSTOMER"), "valueCol", b64("ORDER_ID"), "jsonStr", panel,
				"filterCol", b64("REGION_ID,t.REGION_ID"), "reportParams", b64("region:%;beginDate:2024-02-01"));
		// Rows are answered as XML with a UTF-8 text/xml content type.
		assertEquals("text/xml;charset=UTF-8", resp.getContentType());
		assertTrue(resp.getContentAsString(), resp.getContentAsString().contains("<dataset><row disp=\"Delta\" value=\"4\"/>"
				+ "<row disp=\"Acme\" value=\"5\"/><row disp=\"Cedar\" value=\"9\"/></dataset>"));
		// A target column holding " or " is refused with a RuntimeException rather than answered.
		assertThrows(RuntimeException.class, () -> post("5", "dataSourceName", b64("demo"), "dataset", b64("orders"),
				"dispCol", b64("CUSTOMER"), "valueCol", b64("ORDER_ID"), "jsonStr", panel, "filterCol", b64("REGION_ID,t.REGION_ID or t.REGION_ID")));
		// a target starting with @ sets the dataset parameter instead
		resp = post("5", "dataSourceName", b64("demo"), "dataset", b64("orders"), "dispCol", b64("CUSTOMER"),
				"valueCol", b64("ORDER_ID"), "jsonStr", panel.replace("BJ", "NJ"), "filterCol", b64("REGION_ID,@region"));
		assertTrue(resp.getContentAsString(), resp.getContentAsString().contains("<dataset><row disp=\"Cedar\" value=\"3\"/>"
				+ "<row disp=\"Evergreen\" value=\"6\"/><row disp=\"Delta\" value=\"10\"/></dataset>"));
		// the filter goes before an ORDER BY written in mixed case or after a line break
		for (String orderBy : new String[] { " Order By", "\nORDER BY" }) {
			// xmlInfo supplies the dataset definition as Base64 XML instead of naming a stored
			// dataset. The expected rows equal those of the named orders dataset above.
			resp = post("5", "dataSourceName", b64("demo"), "dataset", b64("o"), "dispCol", b64("CUSTOMER"),
					"valueCol", b64("ORDER_ID"), "jsonStr", panel, "filterCol", b64("REGION_ID,t.REGION_ID"), "xmlInfo",
					b64("<dataset name=\"o\" datasource=\"demo\" type=\"sql\"><sql>SELECT t.ORDER_ID, t.CUSTOMER FROM ORDERS t"
							+ " WHERE t.AMOUNT > 0" + orderBy + " t.ORDER_ID</sql></dataset>"));
			assertTrue(resp.getContentAsString(), resp.getContentAsString().contains("<dataset><row disp=\"Delta\" value=\"4\"/>"
					+ "<row disp=\"Acme\" value=\"5\"/><row disp=\"Cedar\" value=\"9\"/></dataset>"));
		}
		// a complex SQL's macro takes the filter on its column, whose lower-case name holds "or"
		resp = post("5", "dataSourceName", b64("demo"), "dataset", b64("o"), "dispCol", b64("CUSTOMER"), "valueCol",
				b64("ORDER_ID"), "jsonStr", panel.replace("REGION_ID", "ORDER_ID").replace("BJ", "4"), "filterCol",
				b64("ORDER_ID,t.order_id"), "xmlInfo", b64("<dataset name=\"o\" datasource=\"demo\" type=\"complex_sql\"><macros>"
						+ "<macro macroType=\"0\" defaultValue=\"t.order_id &gt; 0\">m</macro></macros>"
						+ "<sql>SELECT t.ORDER_ID, t.CUSTOMER FROM ORDERS t WHERE ${m}</sql></dataset>"));
		// Only order 4 returns, so the panel filter reached the query through the macro. The
		// lower-case target "t.order_id" was not refused the way the " or " target above was.
		assertTrue(resp.getContentAsString(), resp.getContentAsString().contains("<dataset><row disp=\"Delta\" value=\"4\"/></dataset>"));
	}

	@Test
	public void action6TreeOfADatasetByLevels() throws Exception {
		// The first level lists distinct PARENT_ID values. In the second level's filter, '$1'
		// takes the value of the parent node, and NJ is excluded.
		String tree = "{\"rootTitle\":\"全部\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":["
				+ "{\"dataset\":\"region_tree\",\"disp\":\"PARENT_ID\",\"value\":\"PARENT_ID\",\"filter\":\"\",\"dataSource\":\"demo\"},"
				+ "{\"dataset\":\"region_tree\",\"disp\":\"REGION_NAME\",\"value\":\"REGION_ID\","
				+ "\"filter\":\"PARENT_ID=='$1' AND REGION_ID!='NJ'\",\"dataSource\":\"demo\"}]}";
		String xml = post("6", "dataSourceName", b64("demo"), "tree", b64(tree)).getContentAsString().trim();
		// The root node carries rootTitle as both disp and value and has no state attribute. In
		// the expected XML, HD holds only Shanghai because NJ is filtered out.
		assertEquals("<dataset leafOnly=\"0\" multi=\"1\"><node disp=\"全部\" value=\"全部\">"
				+ "<node state=\"unchecked\" disp=\"CN\" value=\"CN\"><node state=\"unchecked\" disp=\"East\" value=\"HD\"></node>"
				+ "<node state=\"unchecked\" disp=\"North\" value=\"HB\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"HB\" value=\"HB\"><node state=\"unchecked\" disp=\"Beijing\" value=\"BJ\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"HD\" value=\"HD\"><node state=\"unchecked\" disp=\"Shanghai\" value=\"SH\"></node></node>"
				+ "</node></dataset>", xml);
		// The SQL text is XML-escaped, so the query returns R&D "x" and a<b as plain values.
		String ds = "<dataset name=\"amp\" datasource=\"demo\" type=\"sql\"><sql>SELECT 'R&amp;D \"x\"' AS N, 'a&lt;b' AS V"
				+ " FROM REGION WHERE REGION_ID = 'CN'</sql></dataset>";
		tree = "{\"rootTitle\":\"全部\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":[{\"dataset\":\"amp\",\"disp\":\"N\","
				+ "\"value\":\"V\",\"filter\":\"\",\"dataSource\":\"demo\",\"xmlInfo\":\"" + b64(ds) + "\"}]}";
		xml = post("6", "dataSourceName", b64("demo"), "tree", b64(tree)).getContentAsString();
		// The servlet escapes the values again when writing the tree: & becomes &amp;, " becomes
		// &quot; and < becomes &lt;.
		assertTrue(xml, xml.contains("<node state=\"unchecked\" disp=\"R&amp;D &quot;x&quot;\" value=\"a&lt;b\"></node>"));
	}

	@Test
	public void action6TreeOfDatasetXmlWithOtherNameOrExpressionMacroWithoutValue() throws Exception {
		// macroType 1 with defaultValue "cond"; the expected rows are the two regions with
		// PARENT_ID 'HD'.
		String xml = "<dataset name=\"region_tree\" datasource=\"demo\" type=\"complex_sql\"><macros><macro macroType=\"1\" "
				+ "defaultValue=\"cond\">cond</macro></macros><sql>SELECT REGION_ID, REGION_NAME FROM REGION WHERE ${cond} AND "
				+ "PARENT_ID='HD'</sql></dataset>";
		String tree = "{\"rootTitle\":\"R\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":[{\"dataset\":\"region_tree\","
				+ "\"disp\":\"REGION_NAME\",\"value\":\"REGION_ID\",\"filter\":\"\",\"dataSource\":\"demo\",\"xmlInfo\":\"";
		assertEquals("<dataset leafOnly=\"0\" multi=\"1\"><node disp=\"R\" value=\"R\"><node state=\"unchecked\" disp=\"Nanjing\" "
				+ "value=\"NJ\"></node><node state=\"unchecked\" disp=\"Shanghai\" value=\"SH\"></node></node></dataset>",
				post("6", "dataSourceName", b64("demo"), "tree", b64(tree + b64(xml) + "\"}]}")).getContentAsString().trim());
		// When the XML names a dataset other than the node's dataset, the root comes back with no
		// children and no error.
		assertEquals("<dataset leafOnly=\"0\" multi=\"1\"><node disp=\"R\" value=\"R\"></node></dataset>", post("6",
				"dataSourceName", b64("demo"), "tree", b64(tree + b64(xml.replace("\"region_tree\"", "\"other\"")) + "\"}]}"))
				.getContentAsString().trim());
	}

	@Test
	public void action10PanelJsonOfASqlDataset() throws Exception {
		// errorTip is empty on success, and the width matches the 800 used by HEAD.
		JSONObject panel = new JSONObject(post("10", "dataSourceName", b64("demo"), "datasetName", b64("orders"))
				.getContentAsString());
		assertEquals("", panel.getString("errorTip"));
		assertEquals("800", panel.getString("width"));
		JSONArray groups = panel.getJSONArray("groups");
		JSONObject params = groups.getJSONObject(0);
		assertEquals("参数", params.getString("name"));
		// The parameter group's second filter describes the beginDate dataset parameter, with its
		// title, type "8" and default value.
		JSONObject beginDate = params.getJSONArray("filters").getJSONObject(1);
		assertEquals("beginDate", beginDate.getString("name"));
		assertEquals("起始日期", beginDate.getString("title"));
		assertEquals("8", beginDate.getString("dataType"));
		assertEquals("2024-01-01", beginDate.getString("editorArg"));
		JSONObject orders = groups.getJSONObject(1);
		assertEquals("订单", orders.getString("title"));
		// The orders group gets seven filters; the fifth has dataType "7".
		assertEquals(7, orders.getJSONArray("filters").length());
		assertEquals("7", orders.getJSONArray("filters").getJSONObject(4).getString("dataType"));
	}

	@Test
	public void action12PanelJsonOfAComplexSqlDatasetByFullName() throws Exception {
		// Action 12 takes a single "dataSource.dataset" name instead of the separate
		// dataSourceName of action 10.
		JSONObject panel = new JSONObject(post("12", "datasetName", b64("demo.region_tree")).getContentAsString());
		JSONArray groups = panel.getJSONArray("groups");
		assertEquals(1, groups.length());
		JSONObject group = groups.getJSONObject(0);
		assertEquals("region_tree.cond.REGION", group.getString("name"));
		// The group name joins dataset, macro and table. The title uses the dataset and macro
		// titles but keeps the table name, while each filter title uses the column's title.
		assertEquals("地区树.条件.REGION", group.getString("title"));
		JSONArray filters = group.getJSONArray("filters");
		assertEquals(3, filters.length());
		assertEquals("REGION.REGION_ID", filters.getJSONObject(0).getString("name"));
		assertEquals("REGION.地区编码", filters.getJSONObject(0).getString("title"));
		assertEquals("com.ixrotor.commonquery.show.DropDownDatasetShow", filters.getJSONObject(0).getString("editor"));
	}

	@Test
	public void action13ListsCommonQueryResourcesOfAType() throws Exception {
		// resType is passed without Base64.
		JSONArray res = new JSONArray(post("13", "resType", "18").getContentAsString());
		assertEquals(1, res.length());
		assertEquals("1001", res.getJSONObject(0).getString("id"));
		assertEquals("/reportFiles/freedom/orders.raq", res.getJSONObject(0).getString("path"));
		// A type with no resources answers an empty JSON array.
		assertEquals("[]", post("13", "resType", "12").getContentAsString());
	}

	@Test
	public void action14PoolsConditionsPerGroupAndAnswersTheUrl() throws Exception {
		String raq = b64("orders.raq");
		// The answer is JSON whose result holds the URL; unlike action 0, there is no redirect.
		String url = new JSONObject(post("14", "jsonStr", b64(PANEL), "resultPage", "/show.jsp", "raq", raq)
				.getContentAsString()).getString("result");
		// The raq value is appended still Base64-encoded.
		assertTrue(url, url.startsWith("/show.jsp?reportParamsId=") && url.endsWith("&raq=" + raq));
		// 25 is the length of "/show.jsp?reportParamsId=".
		Hashtable<String, String> pooled = ParamsPool.get(url.substring(25, url.indexOf("&raq=")));
		// Three groups, each keyed by its plain group name. Unlike action 0, the parameter group
		// is included and no "_ds_" prefix or outer parentheses are added.
		assertEquals(3, pooled.size());
		assertEquals("region = 'SH'", pooled.get("参数"));
		assertEquals("(CUSTOMER = 'Acme' or AMOUNT >= 100 and AMOUNT <= 2000)", pooled.get("orders"));
	}
}
