/*
 * Loads the sample report from src/main/webapp and drives CommonQueryTools' static calls with
 * hand-built panel JSON. It checks the exact SQL, macro and parameter text they produce and, in
 * some cases, the rows the demo data source returns. Before each test the application path is set
 * to the webapp and the data sources are registered. One test moves the path to a temporary
 * folder, so tearDown restores it.
 */
package com.ixrotor.commonquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.util.ReportUtils;
import com.runqian.report4.view.ParamsPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The public static calls of CommonQueryTools on the sample data (report orders.raq, datasets demo.orders and
 * demo.region_tree, H2 data source demo), then the condition rules they rest on.
 */
public class CommonQueryToolsPublicTest {

	static final File WEBAPP = new File("src/main/webapp");

	/** The sample report's own panel with the two filters filled in: customer contains "Ac", status PAID. */
	public static String filledPanel() throws Exception {
		// The panel is the report's custom property commonQuery. Filter 0 is the customer filter
		// and filter 1 the status filter, which is why these values are put here.
		JSONObject panel = new JSONObject((String) sampleReport().getCustomProperties().get("commonQuery"));
		JSONArray filters = panel.getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
		filters.getJSONObject(0).put("editorArg", "Ac");
		filters.getJSONObject(1).put("editorArg", "PAID");
		return panel.toString();
	}

	/** A panel of one group (queryMode 0) holding the given filters. */
	public static String panel(String groupName, String title, String... filters) {
		// dataSource is fixed to demo and queryMode to 0. The filters are joined exactly as given.
		return "{\"width\":\"800\",\"height\":\"500\",\"unitWidth\":\"10\",\"unitHeight\":\"10\",\"fieldnameWidth\":\"4\","
				+ "\"fieldfontSize\":\"12\",\"queryMode\":0,\"groups\":[{\"name\":\"" + groupName + "\",\"title\":\"" + title
				+ "\",\"dataSource\":\"demo\",\"filters\":[" + String.join(",", filters) + "]}]}";
	}

	public static String filter(String name, int compare, int dataType, String editorArg) {
		// condition is 1, so the filter counts as used. Double quotes in editorArg are escaped so
		// the built JSON stays valid.
		return "{\"fieldName\":\"\",\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"compare\":\"" + compare
				+ "\",\"dataType\":\"" + dataType + "\",\"condition\":\"1\",\"editor\":\"\",\"editorArg\":\""
				+ editorArg.replace("\"", "\\\"") + "\",\"editorConfig\":\"\",\"editorConfigArg\":\"\",\"similarFields\":\"\","
				+ "\"leftBrace\":\"0\",\"rightBrace\":\"0\",\"logic\":\"0\",\"row\":\"-1\",\"col\":\"-1\",\"quickQuery\":\"0\"}";
	}

	/** Compare code, field, data type, value and the condition text that commonQueryToJSON and QryUtil give. */
	public static final String[][] COMPARE_CASES = { { "1", "STATUS", "11", "PAID", "STATUS='PAID'" },
			{ "2", "STATUS", "11", "NEW", "STATUS<>'NEW'" }, { "3", "AMOUNT", "7", "1000", "AMOUNT>1000" },
			{ "4", "AMOUNT", "7", "1000", "AMOUNT>=1000" }, { "5", "AMOUNT", "7", "500", "AMOUNT<500" },
			{ "6", "AMOUNT", "7", "500", "AMOUNT<=500" }, { "9", "CUSTOMER", "11", "Ac", "CUSTOMER like '%Ac%'" },
			{ "10", "CUSTOMER", "11", "Ac", "CUSTOMER not like '%Ac%'" },
			{ "11", "ORDER_DATE", "8", "2024-01-01-_-2024-03-31", "ORDER_DATE>'2024-01-01' and ORDER_DATE<'2024-03-31'" },
			{ "12", "AMOUNT", "7", "100-_-1000", "AMOUNT>=100 and AMOUNT<=1000" },
			{ "13", "AMOUNT", "7", "100-_-1000", "(AMOUNT<100 or AMOUNT>1000)" },
			{ "14", "AMOUNT", "7", "100-_-1000", "(AMOUNT<=100 or AMOUNT>=1000)" },
			{ "15", "REGION_ID", "11", "SH,NJ", "REGION_ID in ('SH','NJ')" },
			{ "16", "REGION_ID", "11", "SH,NJ", "REGION_ID not in ('SH','NJ')" } };

	/**
	 * The report file is parsed anew on every call, so a test that changes its datasets or SQL
	 * does not affect another test.
	 */
	public static ReportDefine sampleReport() throws Exception {
		InputStream is = new FileInputStream(new File(WEBAPP, "reportFiles/freedom/orders.raq"));
		try {
			return (ReportDefine) ReportUtils.read(is);
		} finally {
			is.close();
		}
	}

	/** A report whose first dataset is complex SQL with the macro m_orders. */
	private static ReportDefine csqlReport() {
		// The SQL holds only ${m_orders}, so the rows depend solely on the macro value set in the
		// context.
		CSQLDataSetConfig csql = new CSQLDataSetConfig();
		csql.setName("orders");
		csql.setDataSourceName("demo");
		csql.setSQL("select ORDER_ID from ORDERS where ${m_orders} order by ORDER_ID");
		DataSetMetaData dsmd = new DataSetMetaData();
		dsmd.addDataSetConfig(csql);
		// Only dataset metadata is given; the other parts of the report are left null.
		return new ReportDefine(dsmd, null, null, null);
	}

	/**
	 * Runs the first dataset against the context's macros and params and lists ORDER_ID for each
	 * row, counting rows from 1 up to getRowCount.
	 */
	private static String orderIds(Context ctx, ReportDefine rd) {
		DataSet ds = new SQLDataSetFactory().createDataSet(ctx, rd.getDataSetMetaData().getDataSetConfig(0), false);
		StringBuilder ids = new StringBuilder();
		for (int row = 1; row <= ds.getRowCount(); row++) {
			ids.append(ids.length() == 0 ? "" : ",").append(ds.getData(row, ds.getColNo("ORDER_ID")));
		}
		return ids.toString();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The data sources are registered before every test because several tests run SQL on demo.
		PathUtils.setAppPhyPath(WEBAPP.getAbsolutePath());
		DataManagerUtils.registerDataSources();
	}

	@After
	public void tearDown() {
		// Restores the path that parseCompareZhnReadsCompareFile replaces with a temporary folder.
		PathUtils.setAppPhyPath(WEBAPP.getAbsolutePath());
	}

	@Test
	public void putReqParamsToPoolCopiesFirstValues() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// region is given two values; only the first, SH, is kept.
		req.addParameter("region", "SH", "NJ");
		req.addParameter("demo.m_orders.orders", "STATUS='PAID'");
		req.addParameter("$DEFAULT_MACRO", "1=1");
		CommonQueryTools.putReqParamsToPool(req, "putReqParams");
		Hashtable<String, String> table = ParamsPool.get("putReqParams");
		// request text never becomes a macro of the report SQL
		assertEquals(1, table.size());
		assertEquals("SH", table.get("region"));
	}

	@Test
	public void filterResultLeavesNoCommaForAnElementAlreadyGiven() {
		DataSet ds = new DataSet("d");
		ds.addCol("V", java.sql.Types.VARCHAR);
		ds.addCol("S", java.sql.Types.VARCHAR);
		StringBuffer sb = new StringBuffer("[");
		java.util.List<Object> list = new java.util.ArrayList<Object>();
		// The same list and the returned count are passed into every call, and the count decides
		// whether a comma goes first. Row two's value list b,a repeats a from row one, so only b
		// is added, with no empty element or doubled comma.
		int num = CommonQueryTools.filterResult(sb, null, "S", "V", 0, list, ds.addRow(new Object[] { "a", "A" }));
		num = CommonQueryTools.filterResult(sb, null, "S", "V", num, list, ds.addRow(new Object[] { "b,a", "B,A" }));
		CommonQueryTools.filterResult(sb, null, "S", "V", num, list, ds.addRow(new Object[] { "c", "C" }));
		// The result has no closing bracket; the calls only append elements.
		assertEquals("[[\"a\",\"A\"],[\"b\",\"B\"],[\"c\",\"C\"]", sb.toString());
	}

	@Test
	public void calcReportTurnsThreePartKeysIntoMacros() throws Exception {
		// Keys with three dot-separated parts become macros, so demo.m_orders.orders sets
		// m_orders. Plain keys such as region become report params.
		Hashtable<String, String> table = ParamsPool.get("calcReport");
		table.put("demo.m_orders.orders", "STATUS='PAID'");
		table.put("region", "SH");
		ReportDefine report = (ReportDefine) CommonQueryTools.calcReport(sampleReport(), new Context(), "calcReport");
		MacroMetaData macros = report.getMacroMetaData();
		assertEquals("m_orders", macros.getMacro(0).getMacroName());
		assertEquals("STATUS='PAID'", macros.getMacro(0).getMacroValue());
		// A macro with no entry in the pool gets 1=1.
		assertEquals("1=1", macros.getMacro(1).getMacroValue());
		ParamMetaData params = report.getParamMetaData();
		// Only region becomes a parameter; the macro key does not.
		assertEquals(1, params.getParamCount());
		assertEquals("region", params.getParam(0).getParamName());
		assertEquals("SH", params.getParam(0).getValue());
	}

	@Test
	public void calcReportMergesDefaultMacroIntoWhere() throws Exception {
		// $DEFAULT_MACRO is not an ordinary macro. calcReport wraps the existing where clause in
		// parentheses and ANDs a macro of that name, whose value is the text from the pool.
		ParamsPool.get("defaultMacro").put("$DEFAULT_MACRO", "AMOUNT > 1000");
		ReportDefine rd = sampleReport();
		Context ctx = new Context();
		CommonQueryTools.calcReport(rd, ctx, "defaultMacro");
		assertEquals("select ORDER_ID, REGION_ID, CUSTOMER, PRODUCT, AMOUNT, ORDER_DATE, STATUS from ORDERS where"
				+ " (${m_orders}) and (${$DEFAULT_MACRO}) order by ORDER_ID",
				((SQLDataSetConfig) rd.getDataSetMetaData().getDataSetConfig(0)).getSQL());
		assertEquals("AMOUNT > 1000", ctx.getMacroMap(false).get("$DEFAULT_MACRO"));
	}

	@Test
	public void parseCompareZhnReadsCompareFile() throws Exception {
		// Writes a custom Compare_zh-cn.json under a temporary root and then moves the application
		// path there. The file's fieldWidth, panelWidth and panelHeight keys land in
		// fieldnameWidth, width and height.
		File custom = new File(tmp.getRoot(), "mis2/custom");
		custom.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(custom, "Compare_zh-cn.json"));
		out.write("{\"fieldfontSize\":\"14\",\"fieldWidth\":\"6\",\"panelWidth\":\"900\",\"panelHeight\":\"400\"}".getBytes("UTF-8"));
		out.close();
		PathUtils.setAppPhyPath(tmp.getRoot().getAbsolutePath());
		FilterDefine fd = CommonQueryTools.parseCompareZhn();
		assertEquals("14", fd.getFieldfontSize());
		assertEquals("6", fd.getFieldnameWidth());
		assertEquals("900", fd.getWidth());
		assertEquals("400", fd.getHeight());
	}

	@Test
	public void getQueryJsonObjectReadsSampleCompareJson() throws Exception {
		// Reads the compare settings of the sample webapp; btnGroups comes back as an empty array.
		JSONObject o = CommonQueryTools.getQueryJsonObject();
		assertEquals("800", o.getString("width"));
		assertEquals("500", o.getString("height"));
		assertEquals("12", o.getString("unitWidth"));
		assertEquals("12", o.getString("unitHeight"));
		assertEquals("4", o.getString("fieldnameWidth"));
		assertEquals("12", o.getString("fieldfontSize"));
		assertEquals("300", o.getString("conditionDefaultWidth"));
		assertEquals(0, o.getJSONArray("btnGroups").length());
	}

	@Test
	public void formatParamToLikeSplitsOnWholeWordsOnly() {
		// Only an = before a %-quoted value becomes like. and and or are matched as whole words
		// and padded with spaces, which produces the doubled spaces in the result.
		assertEquals("PRODUCT like '%Monitor%'  and  STATUS='PAID'  or  CUSTOMER like '%Ac%'",
				CommonQueryTools.formatParamToLike("PRODUCT='%Monitor%' and STATUS='PAID' or CUSTOMER='%Ac%'"));
	}

	@Test
	public void procConditionsAddsSqlGroupToWhereOfSampleReport() throws Exception {
		ReportDefine rd = sampleReport();
		Context ctx = new Context();
		// The group is named after the dataset, so its conditions are ANDed into the where clause
		// beside the report's own macro.
		CommonQueryTools.procConditions(rd, ctx, filledPanel());
		assertEquals("select ORDER_ID, REGION_ID, CUSTOMER, PRODUCT, AMOUNT, ORDER_DATE, STATUS from ORDERS where"
				+ " (${m_orders}) and (CUSTOMER like '%Ac%'  and STATUS = 'PAID') order by ORDER_ID",
				((SQLDataSetConfig) rd.getDataSetMetaData().getDataSetConfig(0)).getSQL());
		// The macro is set to 1=1 so that only the added group filters rows. Order 1 alone matches
		// customer Ac with status PAID.
		ctx.setMacroValue("m_orders", "1=1");
		assertEquals("1", orderIds(ctx, rd));
	}

	@Test
	public void procConditionsOnComplexSqlSetsParamsAndMacro() throws Exception {
		// Group 参数 gives report params: region is used, and beginDate has condition 0 and is
		// dropped. Group demo.m_orders.orders fills macro m_orders; its third filter lacks an
		// upper bound and is skipped, just as getCondition answers fail for it.
		String json = "{\"width\":\"800\",\"height\":\"500\",\"unitWidth\":\"10\",\"unitHeight\":\"10\",\"fieldnameWidth\":\"4\","
				+ "\"fieldfontSize\":\"12\",\"groups\":[{\"name\":\"参数\",\"title\":\"参数\",\"dataSource\":\"demo\",\"filters\":["
				+ filter("region", 1, 11, "SH") + "," + filter("beginDate", 1, 8, "2024-03-01").replace("\"condition\":\"1\"", "\"condition\":\"0\"")
				+ "]},{\"name\":\"demo.m_orders.orders\",\"title\":\"订单\",\"dataSource\":\"demo\",\"filters\":["
				+ filter("AMOUNT", 13, 7, "100-_-1000") + "," + filter("STATUS", 2, 11, "NEW") + ","
				+ filter("AMOUNT", 12, 7, "100-_-") + "]}]}";
		ReportDefine rd = csqlReport();
		Context ctx = new Context();
		CommonQueryTools.procConditions(rd, ctx, json);
		assertEquals(1, ctx.getParamMap(false).size());
		assertEquals("SH", ctx.getParamValue("region"));
		assertEquals(" (AMOUNT < 100 or AMOUNT > 1000) and STATUS <> 'NEW'", ctx.getMacroMap(false).get("m_orders"));
		// These are the orders outside 100..1000 whose status is not NEW.
		assertEquals("1,2,4,6,8,11,12", orderIds(ctx, rd));
	}

	@Test
	public void getCommonQueryJSONByResourceIDReadsReportProperty() throws Exception {
		// Resource id 1001 resolves to the sample report; an unknown id gives null.
		assertEquals(sampleReport().getCustomProperties().get("commonQuery"), CommonQueryTools.getCommonQueryJSONByResourceID("1001"));
		assertNull(CommonQueryTools.getCommonQueryJSONByResourceID("9999"));
	}

	@Test
	public void getJSONFromFilterValueCopiesEditorArgByName() throws Exception {
		String json = (String) sampleReport().getCustomProperties().get("commonQuery");
		// Only filters whose name appears in the value list get an editorArg; the other filter
		// stays empty.
		JSONObject o = new JSONObject(CommonQueryTools.getJSONFromFilterValue(json, "[{\"name\":\"STATUS\",\"editorArg\":\"NEW\"}]"));
		JSONArray filters = o.getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
		assertEquals("", filters.getJSONObject(0).getString("editorArg"));
		assertEquals("NEW", filters.getJSONObject(1).getString("editorArg"));
	}

	@Test
	public void commonQueryToJSONConditionPerCompareCode() throws Exception {
		for (String[] c : COMPARE_CASES) {
			// Each case runs in its own one-filter panel, and the macro key is the middle part of
			// the group name. These texts have no spaces around the operator, unlike getCondition.
			// Range codes split lower-_-upper, and codes 15 and 16 split a comma list.
			String json = panel("demo.m_orders.orders", "订单", filter(c[1], Integer.parseInt(c[0]), Integer.parseInt(c[2]), c[3]));
			JSONObject o = new JSONObject(CommonQueryTools.commonQueryToJSON(json));
			assertEquals("compare " + c[0], c[4], o.getJSONArray("macros").getJSONObject(0).getString("m_orders"));
		}
	}

	@Test
	public void commonQueryToJSONGroupTypesAndBraces() throws Exception {
		// In queryMode 1 the params group produces the args text, with its filters joined by ;.
		// The orders group goes into sql under its dsName.
		String args = "{\"name\":\"参数\",\"title\":\"参数\",\"dataSource\":\"demo\",\"filters\":[" + filter("region", 1, 11, "SH") + ","
				+ filter("minAmount", 4, 7, "100") + "]}";
		// leftBrace 1 on the first filter and rightBrace 1 on the second group them. logic on a
		// filter sets its join to the next filter: 1 gives or and 0 gives and. That yields (PAID
		// or NEW) and AMOUNT.
		String sql = "{\"name\":\"orders\",\"title\":\"订单\",\"dataSource\":\"demo\",\"filters\":["
				+ filter("STATUS", 1, 11, "PAID").replace("\"leftBrace\":\"0\"", "\"leftBrace\":\"1\"").replace("\"logic\":\"0\"", "\"logic\":\"1\"")
				+ "," + filter("STATUS", 1, 11, "NEW").replace("\"rightBrace\":\"0\"", "\"rightBrace\":\"1\"") + ","
				+ filter("AMOUNT", 3, 7, "1000").replace("\"logic\":\"0\"", "\"logic\":\"1\"") + "]}";
		String json = "{\"queryMode\":1,\"groups\":[" + args + "," + sql + "]}";
		JSONObject o = new JSONObject(CommonQueryTools.commonQueryToJSON(json));
		assertEquals("region=SH;minAmount>=100", o.getString("args"));
		JSONObject set = o.getJSONArray("sql").getJSONObject(0);
		assertEquals("orders", set.getString("dsName"));
		assertEquals("(STATUS='PAID' or STATUS='NEW') and AMOUNT>1000", set.getString("value"));
	}

	/** In a macro group whose title names the table alias, the table prefix of the field becomes that alias. */
	@Test
	public void commonQueryToJSONPutsMacroTableAliasBeforeField() throws Exception {
		// The third dot part of the title, t, replaces the ORDERS. prefix of each field. The
		// numeric value 1300.5 stays unquoted, and the two filters are joined with and.
		String json = panel("orders.m_orders.ORDERS", "订单.条件.t", filter("ORDERS.AMOUNT", 3, 7, "1300.5"),
				filter("ORDERS.AMOUNT", 12, 7, "100-_-1000"));
		JSONObject o = new JSONObject(CommonQueryTools.commonQueryToJSON(json));
		assertEquals("t.AMOUNT>1300.5 and t.AMOUNT>=100 and t.AMOUNT<=1000",
				o.getJSONArray("macros").getJSONObject(0).getString("m_orders"));
	}

	@Test
	public void commonQueryToParamMapOfSamplePanel() throws Exception {
		// Each used filter gives one entry mapping its name to its editorArg.
		Map<String, String> map = CommonQueryTools.commonQueryToParamMap(filledPanel());
		assertEquals(2, map.size());
		assertEquals("Ac", map.get("CUSTOMER"));
		assertEquals("PAID", map.get("STATUS"));
	}

	@Test
	public void commonQueryToParamStringOfSamplePanel() throws Exception {
		String s = CommonQueryTools.commonQueryToParamString(filledPanel());
		// The pairs come out in no fixed order, so either order is accepted.
		assertTrue(s, "CUSTOMER=Ac&STATUS=PAID".equals(s) || "STATUS=PAID&CUSTOMER=Ac".equals(s));
	}

	/**
	 * A one-level tree of the REGION_ID values of PAID orders.
	 */
	static final String REGION_TREE = "{\"rootTitle\":\"R\",\"leafOnly\":\"0\",\"multi\":\"1\",\"nodes\":[{\"dataset\":\"orders\","
			+ "\"disp\":\"REGION_ID\",\"value\":\"REGION_ID\",\"filter\":\"STATUS=='PAID'\",\"dataSource\":\"demo\"}]}";

	/**
	 * Appends a second level showing CUSTOMER with ORDER_ID values, on the given dataset and
	 * filter.
	 */
	private static String subLevel(String dataset, String filter) {
		return REGION_TREE.replace("}]}", "},{\"dataset\":\"" + dataset + "\",\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\","
				+ "\"filter\":\"" + filter + "\",\"dataSource\":\"demo\"}]}");
	}

	/**
	 * The default value comes back Base64-encoded. Decoded, it is value,text pairs separated by ;.
	 */
	private static String treeDefault(String tree, String realValue) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("realValue", Base64Util.Base64Encode(realValue));
		return Base64Util.Base64Decode(CommonQueryTools.getTreeDefaultValue(tree, "", "demo", req));
	}

	@Test
	public void treeSkipsADatasetTheSourceLacksAndKeepsNoNodesOfAFailedRequest() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// This is the one-level baseline. A second level on a dataset named nosuch must be
		// skipped, which gives the same tree.
		String regions = CommonQueryTools.genTreeWithOutRAQ(REGION_TREE, "", "demo", req, 100);
		assertEquals(regions, CommonQueryTools.genTreeWithOutRAQ(subLevel("nosuch", ""), "", "demo", req, 100));
		try {
			// The >> in the filter makes this call fail, and the exception is ignored. The next
			// call must still return only its own nodes.
			CommonQueryTools.genTreeWithOutRAQ(subLevel("orders", "AMOUNT>>1"), "", "demo", req, 100);
		} catch (Exception e) {
		}
		assertEquals("SH,SH;1,Acme", treeDefault(subLevel("orders", ""), "SH,1"));
	}

	@Test
	public void cyclingDefaultValueTakesEachValueOnce() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("contextName", "cqContext");
		// With endCycle 1 on the two-level tree, each selected value still appears once.
		assertEquals("SH,SH;1,Acme", treeDefault(subLevel("orders", "").replace("\"nodes\"", "\"endCycle\":1,\"nodes\""), "SH,1"));
		// A one-level config over the sample report, with its data source given inside
		// treeAdvance, and realValue 1,5,2.
		String config = "{\"rootTitle\":\"R\",\"leafOnly\":\"0\",\"multi\":\"1\",\"endCycle\":1,\"treeAdvance\":\"{\\\"nodesAdditionalProp\\\":"
				+ "[{\\\"dataSource\\\":\\\"demo\\\"}]}\",\"nodes\":[{\"dataset\":\"orders\",\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\",\"filter\":\"\"}]}";
		assertEquals("1,Acme;2,Bluebird", Base64Util.Base64Decode(CommonQueryTools.genParamTreeDefaultValue(
				sampleReport(), config, req, "1,5,2", 100)));
	}

	@Test
	public void selectionFiltersSqlEndingInAWordWithSelect() throws Exception {
		// The SQL ends in a column alias containing select. The STATUS filter must still apply,
		// which gives the four PAID orders in ORDER_ID order.
		String configs = "{\"useLocalDataSet\":\"yes\",\"datasetType\":\"sql\",\"sql\":"
				+ "\"select CUSTOMER, ORDER_ID, ORDER_ID PRESELECT from ORDERS order by PRESELECT\"}";
		// The XML declaration is stripped before comparing. Each row carries disp and value
		// attributes.
		assertEquals("<dataset><row disp=\"Acme\" value=\"1\"/><row disp=\"Delta\" value=\"4\"/><row disp=\"Evergreen\" value=\"6\"/>"
				+ "<row disp=\"Bluebird\" value=\"8\"/></dataset>", CommonQueryTools.genSelection("demo", "local", "CUSTOMER",
				"ORDER_ID", "", new MockHttpServletRequest(), "STATUS='PAID'", "", -1, "", configs).replaceFirst("<\\?xml.*?>\\s*", ""));
	}

	@Test
	public void conditionValuesKeepTheirQuote() throws Exception {
		// Code 9 on a value that contains a quote. Both the like form and the = form must double
		// the quote.
		String like = filter("CUSTOMER", 9, 11, "O'Brien");
		JSONObject o = new JSONObject(CommonQueryTools.commonQueryToJSON(panel("demo.m_orders.orders", "订单", like,
				filter("CUSTOMER", 1, 11, "O'Brien"))));
		assertEquals("CUSTOMER like '%O''Brien%' and CUSTOMER='O''Brien'", o.getJSONArray("macros").getJSONObject(0).getString("m_orders"));
		ReportDefine rd = sampleReport();
		// A group named orders adds the condition to the report's SQL, where the doubled quote
		// must survive as well.
		CommonQueryTools.procConditions(rd, new Context(), panel("orders", "订单", like));
		assertTrue(((SQLDataSetConfig) rd.getDataSetMetaData().getDataSetConfig(0)).getSQL().contains("(CUSTOMER like '%O''Brien%' )"));
	}
}
