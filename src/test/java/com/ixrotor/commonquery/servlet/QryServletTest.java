/*
 * Posts to QryServlet for each reqType from 1 to 5 and checks the answers against the sample
 * orders and region data. Types 1 and 2 turn configs into URL-encoded name,value lists, and 3
 * answers a JSON dropdown. Type 4 answers tree XML, or Base64 default values when reportType is
 * setdfvalue. Type 5 answers a JSON array of [value, display] pairs. The helpers b64, post and
 * items and the constants ORDERS, STATUS_PAID, REGION_CUSTOMER_TREE and PAID_TREE are
 * package-visible and reused by QryServletParamFormTest. Data sources are registered once per
 * class.
 */
package com.ixrotor.commonquery.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * QryServlet reqType 1..5 on the sample data (demo.orders, demo.region_tree, /reportFiles/freedom/orders.raq)
 */
public class QryServletTest {

	/**
	 * Left unclosed: callers append extra keys and the closing brace, as in ORDERS + "}".
	 */
	static final String ORDERS = "{\"dataSource\":\"demo\",\"dataset\":\"orders\",\"dispCol\":\"CUSTOMER\","
			+ "\"valueCol\":\"ORDER_ID\",\"edit\":\"false\",\"multi\":\"true\"";
	/**
	 * A panel condition of STATUS, compare 1, with value PAID carried Base64-encoded in editorArg.
	 */
	static final String STATUS_PAID = "{\"name\":\"STATUS\",\"title\":\"状态\",\"compare\":\"1\",\"dataType\":\"11\","
			+ "\"editorArg\":\"" + b64("PAID") + "\"}";
	/**
	 * Two levels: the regions of PAID orders, then each region's orders shown by customer, with an
	 * empty filter on the second level.
	 */
	static final String REGION_CUSTOMER_TREE = "{\"rootTitle\":\"全部\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":["
			+ "{\"dataset\":\"orders\",\"disp\":\"REGION_ID\",\"value\":\"REGION_ID\",\"filter\":\"STATUS=='PAID'\",\"dataSource\":\"demo\"},"
			+ "{\"dataset\":\"orders\",\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\",\"filter\":\"\",\"dataSource\":\"demo\"}]}";
	/**
	 * The XML expected for REGION_CUSTOMER_TREE. The root takes rootTitle as both disp and value,
	 * and each region node holds its PAID orders.
	 */
	static final String PAID_TREE = "<dataset leafOnly=\"0\" multi=\"1\"><node disp=\"全部\" value=\"全部\">"
			+ "<node state=\"unchecked\" disp=\"BJ\" value=\"BJ\"><node state=\"unchecked\" disp=\"Delta\" value=\"4\"></node></node>"
			+ "<node state=\"unchecked\" disp=\"HD\" value=\"HD\"><node state=\"unchecked\" disp=\"Bluebird\" value=\"8\"></node></node>"
			+ "<node state=\"unchecked\" disp=\"NJ\" value=\"NJ\"><node state=\"unchecked\" disp=\"Evergreen\" value=\"6\"></node></node>"
			+ "<node state=\"unchecked\" disp=\"SH\" value=\"SH\"><node state=\"unchecked\" disp=\"Acme\" value=\"1\"></node>"
			+ "<node state=\"unchecked\" disp=\"Evergreen\" value=\"11\"></node></node></node></dataset>";

	@BeforeClass
	public static void setUpData() {
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		DataManagerUtils.registerDataSources();
	}

	static String b64(String s) {
		return Base64Util.Base64Encode(s);
	}

	/** POST of name/value pairs to the servlet; the body without its line end */
	static String post(MockHttpSession session, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/qryServlet");
		// A null session leaves the request without one, as the mobile request in
		// QryServletParamFormTest needs.
		if (session != null) {
			req.setSession(session);
		}
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		new QryServlet().doPost(req, res);
		// trim drops the trailing line end so that answers compare exactly.
		return res.getContentAsString().trim();
	}

	/** items of a dropdown answer as "disp=value;..." */
	static String items(JSONArray items) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			sb.append(i > 0 ? ";" : "").append(items.getJSONObject(i).getString("disp")).append("=")
					.append(items.getJSONObject(i).getString("value"));
		}
		return sb.toString();
	}

	private String dropDown(String configs, String... params) throws Exception {
		String[] all = new String[params.length + 6];
		// reqType 3 with jsonStr set to the Base64 of an empty string; tests add only their own
		// extras.
		System.arraycopy(new String[] { "reqType", "3", "configs", b64(configs), "jsonStr", b64("") }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		JSONObject rlt = new JSONObject(post(null, all));
		return items(rlt.getJSONArray("items"));
	}

	@Test
	public void dropDownListFromConfigs() throws Exception {
		String rlt = post(null, "reqType", "1", "configs",
				b64("{\"items\":[{\"disp\":\"启用\",\"value\":\"E\"},{\"disp\":\"停用\",\"value\":\"S\"}],\"selectIndex\":1}"));
		// Once decoded, the answer lists selectIndex first and then each item as disp,value,
		// joined by ";".
		assertEquals("selectIndex,1;启用,E;停用,S", URLDecoder.decode(rlt, "UTF-8"));
	}

	@Test
	public void checkBoxFromConfigs() throws Exception {
		String rlt = post(null, "reqType", "2", "configs",
				b64("{\"on\":\"启用\",\"off\":\"停用\",\"title\":\"状态\",\"align\":\"right\"}"));
		// The expected order on, off, align, title differs from the configs' on, off, title,
		// align, so the answer follows its own order.
		assertEquals("on,启用;off,停用;align,right;title,状态", URLDecoder.decode(rlt, "UTF-8"));
	}

	@Test
	public void datasetDropDownOneItemPerDisplayValue() throws Exception {
		JSONObject rlt = new JSONObject(post(null, "reqType", "3", "configs", b64(ORDERS + "}"), "jsonStr", ""));
		// Six items, one per customer name, each keeping the lowest order ID. Acme is 1, not its
		// other order 5, and Evergreen is 6, not 11.
		assertEquals("Acme=1;Bluebird=2;Cedar=3;Delta=4;Evergreen=6;Falcon=7", items(rlt.getJSONArray("items")));
		assertEquals(false, rlt.getBoolean("edit"));
		// dispType is absent from configs and comes back as 0.
		assertEquals(0, rlt.getInt("dispType"));
		assertEquals(true, rlt.getBoolean("multi"));
		// a missing value is an empty string
		assertEquals("", new JSONObject(post(null, "reqType", "3", "configs", b64(ORDERS.replace(",\"edit\":\"false\"", "") + "}"),
				"jsonStr", "")).getString("edit"));
	}

	@Test
	public void datasetDropDownRequestParameterRowLimitThenSort() throws Exception {
		// @region from the request; the first 2 rows of SH (orders 1, 2), then sorted by customer descending
		assertEquals("Bluebird=2;Acme=1", dropDown(ORDERS + "}", "region", "SH", "maxRowCount", "2",
				"sortInfo", b64("CUSTOMER,true")));
	}

	@Test
	public void datasetDropDownRealValue() throws Exception {
		// realValue, Base64-encoded, restricts the items to order IDs 1 and 4.
		assertEquals("Acme=1;Delta=4", dropDown(ORDERS + "}", "realValue", b64("1,4")));
	}

	@Test
	public void datasetDropDownJsonAndPlainFilterExp() throws Exception {
		// filterCol holds two column names joined by a comma. The Base64 filterExp is appended
		// inside the JSON string, and the closing quote and brace follow.
		String filtered = ORDERS + ",\"filterCol\":\"STATUS,STATUS\",\"filterExp\":\"";
		// JSON filterExp: the panel's condition (STATUS = PAID) applies, filterValue is not used
		String json = post(null, "reqType", "3", "configs", b64(filtered + b64("{\"m\":\"@STATUS\"}") + "\"}"),
				"jsonStr", b64(STATUS_PAID), "filterValue", b64("REGION_ID='SH'"));
		// The PAID orders are 1, 4, 6, 8 and 11. Evergreen is both 6 and 11, so one item per name
		// keeps 6.
		assertEquals("Acme=1;Delta=4;Evergreen=6;Bluebird=8", items(new JSONObject(json).getJSONArray("items")));
		// filterExp that is no JSON: filterValue is added to the condition
		String plain = post(null, "reqType", "3", "configs", b64(filtered + b64("REGION_ID") + "\"}"),
				"jsonStr", b64(STATUS_PAID), "filterValue", b64("REGION_ID='SH'"));
		// STATUS PAID together with REGION_ID='SH' leaves orders 1 and 11.
		assertEquals("Acme=1;Evergreen=11", items(new JSONObject(plain).getJSONArray("items")));
	}

	@Test
	public void datasetDropDownSeveralSelectedValues() throws Exception {
		// Compare 15 with editorArg BJ,HB selects orders in either region.
		String inList = "{\"name\":\"REGION_ID\",\"title\":\"地区\",\"compare\":\"15\",\"dataType\":\"11\","
				+ "\"editorArg\":\"" + b64("BJ,HB") + "\"}";
		JSONObject rlt = new JSONObject(post(null, "reqType", "3", "configs",
				b64(ORDERS + ",\"filterCol\":\"REGION_ID,REGION_ID\"}"), "jsonStr", b64(inList)));
		// Orders 4 and 5 are listed under BJ in QryServletParamFormTest and 12 under HB, with 9
		// also shown.
		assertEquals("Delta=4;Acme=5;Cedar=9;Falcon=12", items(rlt.getJSONArray("items")));
	}

	@Test
	public void treeDynamicFilterTakesTheUserValueOrThePanelCondition() throws Exception {
		// dynamicFilters, a JSON string inside JSON, ties this level to PRODUCT. The two requests
		// supply PRODUCT once through realValue's sql value and once through the panel condition
		// in jsonStr, and both give the same three orders.
		String tree = "{\"rootTitle\":\"全部\",\"leafOnly\":\"0\",\"multi\":\"0\",\"nodes\":[{\"dataset\":\"orders\","
				+ "\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\",\"filter\":\"\",\"dataSource\":\"demo\","
				+ "\"dynamicFilters\":\"[{\\\"filterSource\\\":\\\"PRODUCT\\\",\\\"filterExp\\\":\\\"==PRODUCT\\\"}]\"}]}";
		String monitors = "<dataset leafOnly=\"0\" multi=\"0\"><node disp=\"全部\" value=\"全部\">"
				+ "<node state=\"unchecked\" disp=\"Bluebird\" value=\"2\"></node><node state=\"unchecked\" disp=\"Evergreen\" value=\"6\">"
				+ "</node><node state=\"unchecked\" disp=\"Falcon\" value=\"12\"></node></node></dataset>";
		assertEquals(monitors, post(null, "reqType", "4", "reportType", "10008", "dataSourceName", "demo", "configs", b64(tree),
				"jsonStr", "", "realValue", b64("{\"sql\":[{\"value\":\"PRODUCT='Monitor' and STATUS='PAID'\"}]}")));
		String panel = "{\"name\":\"PRODUCT\",\"title\":\"产品\",\"compare\":\"1\",\"dataType\":\"11\","
				+ "\"editorArg\":\"" + b64("Monitor") + "\"}";
		assertEquals(monitors, post(null, "reqType", "4", "reportType", "10008", "dataSourceName", "demo", "configs", b64(tree),
				"jsonStr", b64(panel)));
	}

	@Test
	public void datasetDropDownQuotesValuesAndRaisesWhatItCannotApply() throws Exception {
		JSONObject rlt = new JSONObject(post(null, "reqType", "3", "jsonStr", "", "configs", b64(ORDERS + ",\"useLocalDataSet\":\"yes\","
				+ "\"datasetType\":\"sql\",\"sql\":\"select ORDER_ID, 'Say \\\"hi\\\"' CUSTOMER from ORDERS where ORDER_ID=1\"}")));
		assertEquals("Say \"hi\"=1", items(rlt.getJSONArray("items")));
		String filtered = ORDERS + ",\"filterCol\":\"STATUS,STATUS\",\"filterExp\":\"";
		// a value column that is no column name, a filterValue with an unpaired quote, a JSON filterExp without jsonStr
		assertThrows(RuntimeException.class, () -> dropDown(ORDERS.replace("\"ORDER_ID\"", "\"ORDER_ID or ORDER_ID\"") + "}",
				"realValue", b64("1")));
		assertThrows(RuntimeException.class, () -> dropDown(filtered + b64("CUSTOMER") + "\"}",
				"filterValue", b64("CUSTOMER='O'Brien'")));
		// Also a filterCol whose second name is an expression rather than a column.
		assertThrows(RuntimeException.class, () -> dropDown(ORDERS + ",\"filterCol\":\"STATUS,STATUS or STATUS\"}",
				"jsonStr", b64(STATUS_PAID)));
		// A JSON filterExp with no jsonStr at all: realValue and filterValue do not stand in for
		// it.
		assertThrows(RuntimeException.class, () -> post(null, "reqType", "3", "configs",
				b64(filtered + b64("{\"m\":\"@STATUS\"}") + "\"}"), "realValue", b64("1,4"), "filterValue", b64("REGION_ID='SH'")));
	}

	@Test
	public void treeWithoutReport() throws Exception {
		// With no report named, both levels are read from data source demo.
		assertEquals(PAID_TREE, post(null, "reqType", "4", "reportType", "10008", "dataSourceName", "demo",
				"configs", b64(REGION_CUSTOMER_TREE), "jsonStr", ""));
	}

	@Test
	public void treeDefaultValue() throws Exception {
		// setdfvalue answers Base64 code,display per level: SH at the region level, and order 1 as
		// Acme.
		String rlt = post(null, "reqType", "4", "reportType", "setdfvalue", "dataSourceName", "demo",
				"configs", b64(REGION_CUSTOMER_TREE), "jsonStr", "", "realValue", b64("SH,1"));
		assertEquals("SH,SH;1,Acme", Base64Util.Base64Decode(rlt));
	}

	@Test
	public void treeOneNodePerNameWithItsOwnCodeAndCyclingDefaultValueWithoutRows() throws Exception {
		String tree = "{\"rootTitle\":\"R\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":["
				+ "{\"dataset\":\"orders\",\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\",\"filter\":\"\",\"dataSource\":\"demo\"}]}";
		// Bluebird sits under order 2, not 8, because one node per name keeps the first ID.
		assertTrue(post(null, "reqType", "4", "reportType", "10008", "dataSourceName", "demo", "configs", b64(tree),
				"jsonStr", "").contains("<node state=\"unchecked\" disp=\"Bluebird\" value=\"2\"></node>"));
		// Order 5 shares the name Acme with 1 and is dropped from the defaults.
		assertEquals("1,Acme;2,Bluebird", Base64Util.Base64Decode(post(null, "reqType", "4", "reportType", "setdfvalue",
				"dataSourceName", "demo", "configs", b64(tree), "jsonStr", "", "realValue", b64("1,5,2"))));
		// endCycle 1 with a value that matches no row gives an empty string.
		assertEquals("", Base64Util.Base64Decode(post(null, "reqType", "4", "reportType", "setdfvalue", "dataSourceName",
				"demo", "configs", b64(tree.replace("\"nodes\"", "\"endCycle\":1,\"nodes\"")), "jsonStr", "",
				"realValue", b64("XX"))));
	}

	@Test
	public void datasetDropDownOfLocalSqlWithNamedParameter() throws Exception {
		// The ? in the local SQL is bound from the parameter region; currentParamStr sends
		// region:SH Base64-encoded. The SH orders 1, 2, 7 and 11 follow the query's ORDER BY.
		assertEquals("Acme=1;Bluebird=2;Falcon=7;Evergreen=11", dropDown("{\"dataSource\":\"demo\",\"dataset\":\"local\","
				+ "\"dispCol\":\"CUSTOMER\",\"valueCol\":\"ORDER_ID\",\"edit\":\"false\",\"multi\":\"true\",\"useLocalDataSet\":\"yes\",\"datasetType\":\"sql\","
				+ "\"sql\":\"SELECT ORDER_ID, CUSTOMER FROM ORDERS WHERE REGION_ID = ? ORDER BY ORDER_ID\","
				+ "\"parameters\":[{\"name\":\"region\",\"value\":\"SH\",\"type\":\"11\"}]}", "currentParamStr", b64("region:SH")));
	}

	@Test
	public void treeFromReport() throws Exception {
		// $1 stands for the parent node's value. The first level replaces '$1' with null to get
		// the roots (CN), the second gets CN's children HB and HD, and the third gets their
		// children.
		String level = "{\"dataset\":\"regions\",\"disp\":\"REGION_ID\",\"value\":\"REGION_ID\",\"filter\":\"PARENT_ID=='$1'\"}";
		String tree = "{\"rootTitle\":\"全部\",\"leafOnly\":\"1\",\"multi\":\"0\",\"nodes\":["
				+ level.replace("'$1'", "null") + "," + level + "," + level + "]}";
		assertEquals("<dataset leafOnly=\"1\" multi=\"0\"><node disp=\"全部\" value=\"全部\">"
				+ "<node state=\"unchecked\" disp=\"CN\" value=\"CN\">"
				+ "<node state=\"unchecked\" disp=\"HB\" value=\"HB\"><node state=\"unchecked\" disp=\"BJ\" value=\"BJ\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"HD\" value=\"HD\"><node state=\"unchecked\" disp=\"NJ\" value=\"NJ\"></node>"
				+ "<node state=\"unchecked\" disp=\"SH\" value=\"SH\"></node></node></node></node></dataset>",
				post(null, "reqType", "4", "raqName", "orders", "configs", b64(tree), "contextName", "noContext"));
		// a fourth level whose filter names the third ancestor: the country CN
		tree = tree.replace("]}", ",{\"dataset\":\"regions\",\"disp\":\"REGION_ID\",\"value\":\"REGION_ID\",\"filter\":\"REGION_ID=='$3'\"}]}");
		// CN appears under BJ: counting back from the fourth level, $1 is BJ, $2 is HB and $3 is
		// CN.
		String cn = "<node state=\"unchecked\" disp=\"CN\" value=\"CN\"></node>";
		assertTrue(post(null, "reqType", "4", "raqName", "orders", "configs", b64(tree), "contextName", "noContext")
				.contains("value=\"BJ\">" + cn + "</node>"));
		// a dataset the report does not hold gives no tree, not one of another dataset
		assertEquals("", post(null, "reqType", "4", "raqName", "orders", "configs",
				b64(tree.replace("\"regions\"", "\"region_tree\"")), "contextName", "noContext"));
	}

	@Test
	public void filteredDataSetList() throws Exception {
		// PAID orders as [ORDER_ID, CUSTOMER]; Evergreen appears twice because this answer keeps
		// every row.
		assertEquals("[[\"1\",\"Acme\"],[\"4\",\"Delta\"],[\"6\",\"Evergreen\"],[\"8\",\"Bluebird\"],[\"11\",\"Evergreen\"]]",
				post(null, "reqType", "5", "dataSet", b64("orders"), "dataSourceName", b64("demo"), "showCol", b64("CUSTOMER"),
						"valueCol", b64("ORDER_ID"), "filterExp", b64("STATUS='PAID'"), "reportName", b64("orders"),
						"argReport", "orders.raq"));
	}

	/**
	 * Non-PAID orders are 2, 3, 5, 7, 9, 10 and 12. ddreq "e" drops Falcon (7 and 12), the only
	 * name without an e.
	 */
	@Test
	public void filteredDataSetListKeepsComparisonOperators() throws Exception {
		// >= with sort (descending by default) and page size 3
		assertEquals("[[\"8\",\"Bluebird\"],[\"1\",\"Acme\"],[\"11\",\"Evergreen\"]]",
				post(null, "reqType", "5", "dataSet", b64("orders"), "dataSourceName", b64("demo"), "showCol", b64("CUSTOMER"),
						"valueCol", b64("ORDER_ID"), "filterExp", b64("AMOUNT>=1300"), "sortExp", b64("AMOUNT"), "ddlen", "3"));
		// != with a substring filter on the display value
		assertEquals("[[\"2\",\"Bluebird\"],[\"3\",\"Cedar\"],[\"5\",\"Acme\"],[\"9\",\"Cedar\"],[\"10\",\"Delta\"]]",
				post(null, "reqType", "5", "dataSet", b64("orders"), "dataSourceName", b64("demo"), "showCol", b64("CUSTOMER"),
						"valueCol", b64("ORDER_ID"), "filterExp", b64("STATUS!='PAID'"), "ddreq", b64("e")));
	}

	@Test
	public void filteredDataSetListByArgsAndMacros() throws Exception {
		// The JSON filterExp uses ^ in place of double quotes. Its args set region SH and
		// beginDate 2024-03-01, which leaves orders 11 and 7, sorted by ORDER_ID descending.
		assertEquals("[[\"11\",\"Evergreen\"],[\"7\",\"Falcon\"]]",
				post(null, "reqType", "5", "dataSet", b64("orders"), "dataSourceName", b64("demo"), "showCol", b64("CUSTOMER"),
						"valueCol", b64("ORDER_ID"), "sortExp", b64("ORDER_ID"),
						"filterExp", b64("{^args^:[{^region^:^SH^},{^beginDate^:^2024-03-01^}]}")));
		// A macros list instead fills region_tree's macro cond with PARENT_ID='HD', and sortDesc
		// false sorts ascending.
		assertEquals("[[\"NJ\",\"Nanjing\"],[\"SH\",\"Shanghai\"]]",
				post(null, "reqType", "5", "dataSet", b64("region_tree"), "dataSourceName", b64("demo"),
						"showCol", b64("REGION_NAME"), "valueCol", b64("REGION_ID"), "sortExp", b64("REGION_ID"),
						"sortDesc", b64("false"), "filterExp", b64("{\"macros\":[{\"cond\":\"PARENT_ID='HD'\"}]}")));
	}
}
