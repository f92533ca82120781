/*
 * Calls CommonQueryAsyncTree through TreeViewServlet with tree configs built as JSON strings. Each
 * config node names a dataset, display and value columns, a filter and the parent column. The test
 * checks each level's nodes in the form id:text:hasChildren. Class setup points the application
 * path at src/main/webapp and registers the data sources once for all tests. A level is requested
 * with a root of "<level>_<value>" and an optional Base64 rootValue; "source" fetches the title
 * and "2_0" expands it.
 */
package com.ixrotor.commonquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.treeview.TreeViewServlet;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.runqian.report4.util.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * CommonQueryAsyncTree through TreeViewServlet on the sample data (REGION: CN > HD(SH, NJ), HB(BJ)).
 */
public class CommonQueryAsyncTreeTest {

	/**
	 * The top data node: rows of region_tree whose PARENT_ID is null, with no parent column.
	 */
	private static final String ROOT_NODE = node("PARENT_ID==null", "");

	@BeforeClass
	public static void setUp() {
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		DataManagerUtils.registerDataSources();
	}

	private static String node(String filter, String fatherNode) {
		return node("region_tree", "REGION_NAME", "REGION_ID", filter, fatherNode);
	}

	/**
	 * The key is spelled fahterNode in every config built here; keep that spelling when adding
	 * node fields.
	 */
	private static String node(String dataset, String disp, String value, String filter, String fatherNode) {
		return "{\"dataset\":\"" + dataset + "\",\"disp\":\"" + disp + "\",\"value\":\"" + value + "\",\"filter\":\""
				+ filter + "\",\"fahterNode\":\"" + fatherNode + "\"}";
	}

	/**
	 * The tree config goes Base64-encoded into configs, with rootTitle 全部, multi on and endCycle
	 * 0; the text fields are Base64 too. Only reportType 10008 gets dataSourceName demo. The
	 * freedom and param tests name a report instead, through raqName or beanName.
	 */
	private static JSONObject params(String reportType, String... nodes) throws Exception {
		String tree = "{\"rootTitle\":\"全部\",\"leafOnly\":\"0\",\"multi\":\"1\",\"endCycle\":0,\"nodes\":["
				+ String.join(",", nodes) + "]}";
		JSONObject p = new JSONObject();
		p.put("currentParamStr", Base64Util.Base64Encode(""));
		p.put("reportType", reportType);
		p.put("configs", Base64Util.Base64Encode(tree));
		p.put("realValue", Base64Util.Base64Encode(""));
		p.put("srcId", Base64Util.Base64Encode("regionTree"));
		if ("10008".equals(reportType)) {
			p.put("dataSourceName", "demo");
		}
		return p;
	}

	/**
	 * rootValue is added only when given. The first two levels are requested without it.
	 */
	private static MockHttpServletRequest request(JSONObject customParams, String root, String rootValue) {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/treeView");
		req.addParameter("treeClass", CommonQueryAsyncTree.class.getName());
		req.addParameter("customParams", customParams.toString());
		req.addParameter("root", root);
		if (rootValue != null) {
			req.addParameter("rootValue", Base64Util.Base64Encode(rootValue));
		}
		return req;
	}

	private static JSONArray send(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new TreeViewServlet().service(req, resp);
		return new JSONArray(resp.getContentAsString());
	}

	/** "id:text:hasChildren" of each node, comma separated */
	private static String nodes(JSONArray arr) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject n = arr.getJSONObject(i);
			sb.append(i > 0 ? "," : "").append(n.getString("id")).append(':').append(n.getString("text"))
					.append(':').append(n.getBoolean("hasChildren"));
		}
		return sb.toString();
	}

	@Test
	public void datasetTreeLevelByLevel() throws Exception {
		// A child level filters on PARENT_ID=='$1', where $1 takes the REGION_ID of the parent
		// node. The same node config serves both the third and the fourth level.
		String child = node("PARENT_ID=='$1'", "REGION_ID");
		JSONObject p = params("10008", ROOT_NODE, child, child);

		// The first answer is the root title, with id 0, at nodeLevel 2.
		JSONArray level1 = send(request(p, "source", null));
		assertEquals("0:全部:true", nodes(level1));
		assertEquals(2, level1.getJSONObject(0).getInt("nodeLevel"));

		// Root "2_0" expands the title into the ROOT_NODE rows. CN's text is its REGION_NAME.
		assertEquals("CN:China:true", nodes(send(request(p, "2_0", null))));

		MockHttpServletRequest req = request(p, "3_CN", "CN");
		req.addParameter("inputRealValue", Base64Util.Base64Encode("HB"));
		JSONArray level3 = send(req);
		// Both regions have children because a further level is configured and the cities fill it.
		assertEquals("HD:East:true,HB:North:true", nodes(level3));
		assertFalse(level3.getJSONObject(0).getBoolean("checked"));
		assertTrue(level3.getJSONObject(1).getBoolean("checked"));
		// The children of a level-3 node come back at nodeLevel 4.
		assertEquals(4, level3.getJSONObject(1).getInt("nodeLevel"));

		JSONArray level4 = send(request(p, "4_HD", "HD"));
		// The cities come from the last configured level, so neither has children.
		assertEquals("NJ:Nanjing:false,SH:Shanghai:false", nodes(level4));
		assertEquals("2", level4.getJSONObject(0).getString("type"));

		// a failed request's selection is not carried into the next one
		JSONObject bad = new JSONObject(p.toString());
		// Without currentParamStr this request fails and its answer is ignored. The next request
		// carries no inputRealValue, so HB must come back unchecked.
		bad.remove("currentParamStr");
		req = request(bad, "3_CN", "CN");
		req.addParameter("inputRealValue", Base64Util.Base64Encode("HB"));
		send(req);
		assertFalse(send(request(p, "3_CN", "CN")).getJSONObject(1).getBoolean("checked"));
	}

	@Test
	public void sharedNamesAndDynamicFilters() throws Exception {
		// Acme and Evergreen both bought a Laptop in SH
		JSONObject p = params("10008", node("orders", "PRODUCT", "CUSTOMER", "REGION_ID=='SH'", ""));
		// Display is PRODUCT and value is CUSTOMER, so two rows that share the text Laptop stay
		// two separate nodes, keyed by customer.
		assertEquals("Acme:Laptop:false,Evergreen:Laptop:false,Bluebird:Monitor:false,Falcon:Mouse:false",
				nodes(send(request(p, "2_0", null))));

		// Starts from a node with an empty filter and no parent. The replace inserts a
		// dynamicFilters list before the closing brace; each entry names a column and a ==column
		// expression.
		String dynamic = node("", "").replace("}", ",\"dynamicFilters\":[{\"filterSource\":\"PARENT_ID\",\"filterExp\":"
				+ "\"==PARENT_ID\"},{\"filterSource\":\"REGION_NAME\",\"filterExp\":\"==REGION_NAME\"}]}");
		p = params("10008", dynamic);
		// realValue carries SQL snippets. Each snippet whose column matches a dynamic filter
		// narrows the rows, here to PARENT_ID HD and the name Shanghai.
		p.put("realValue", Base64Util.Base64Encode(
				"{\"sql\":[{\"value\":\"PARENT_ID='HD'\"},{\"value\":\"REGION_NAME='Shanghai'\"}]}"));
		assertEquals("SH:Shanghai:false", nodes(send(request(p, "2_0", null))));
		// With only the REGION_NAME snippet given, the PARENT_ID filter adds no condition, and
		// North alone remains.
		p.put("realValue", Base64Util.Base64Encode("{\"sql\":[{\"value\":\"REGION_NAME='North'\"}]}"));
		assertEquals("HB:North:false", nodes(send(request(p, "2_0", null))));
	}

	@Test
	public void datasetXmlWithExpressionMacroWithoutValueAndParentCodeWithDollar() throws Exception {
		// Inline dataset XML, Base64-encoded into xmlInfo. It is a complex SQL whose macro cond
		// has only a defaultValue, and every row it returns has PARENT_ID 'US$'.
		String xml = Base64Util.Base64Encode("<dataset name=\"region_tree\" datasource=\"demo\" type=\"complex_sql\"><macros>"
				+ "<macro macroType=\"1\" defaultValue=\"cond\">cond</macro></macros><sql>SELECT REGION_ID, REGION_NAME, "
				+ "'US$' AS PARENT_ID FROM REGION WHERE ${cond} AND PARENT_ID='HD'</sql></dataset>");
		String root = node("", "").replace("}", ",\"xmlInfo\":\"" + xml + "\"}");
		// The query keeps the rows under HD, so the root level answers the two cities.
		assertEquals("NJ:Nanjing:false,SH:Shanghai:false", nodes(send(request(params("10008", root), "2_0", null))));
		JSONObject p = params("10008", root, node("PARENT_ID=='$1'", "REGION_ID").replace("}", ",\"xmlInfo\":\"" + xml + "\"}"));
		// The parent value US$ contains a dollar sign, which must pass through the '$1'
		// substitution literally. Every row carries that PARENT_ID, so the child level gives the
		// same cities.
		assertEquals("NJ:Nanjing:false,SH:Shanghai:false", nodes(send(request(p, "3_US$", "US$"))));
	}

	@Test
	public void ancestorConditionAndLeafLookAhead() throws Exception {
		// parentsValue SH,Acme: the products of Acme's orders in SH only (Acme's BJ order is a Printer)
		JSONObject orders = params("10008", node("PARENT_ID=='HD'", ""),
				node("orders", "CUSTOMER", "CUSTOMER", "REGION_ID=='$1'", "REGION_ID"),
				node("orders", "PRODUCT", "PRODUCT", "CUSTOMER=='$1'", "CUSTOMER"));
		// Root 4_Acme: Acme is a node under SH. Because parentsValue gives the whole path, the
		// product level is limited by REGION_ID as well as CUSTOMER.
		MockHttpServletRequest req = request(orders, "4_Acme", "Acme");
		req.addParameter("parentsValue", Base64Util.Base64Encode("SH,Acme"));
		assertEquals("Laptop:Laptop:false", nodes(send(req)));

		// a fourth configured level that no region fills: the cities are leaves by the look-ahead
		String child = node("PARENT_ID=='$1'", "REGION_ID");
		// ROOT_NODE is followed by three child nodes. HD's cities come from the third, and the
		// fourth finds no rows under them.
		JSONObject regions = params("10008", ROOT_NODE, child, child, child);
		assertEquals("NJ:Nanjing:false,SH:Shanghai:false", nodes(send(request(regions, "4_HD", "HD"))));
	}

	@Test
	public void reportTree() throws Exception {
		// Report trees read the dataset regions of the report named by raqName, using REGION_ID
		// for both display and value.
		String child = node("regions", "REGION_ID", "REGION_ID", "PARENT_ID=='$1'", "REGION_ID");
		JSONObject p = params("freedom", node("regions", "REGION_ID", "REGION_ID", "PARENT_ID==null", ""), child, child);
		p.put("raqName", "orders");
		assertEquals("CN:CN:true", nodes(send(request(p, "2_0", null))));
		assertEquals("HB:HB:true,HD:HD:true", nodes(send(request(p, "3_CN", "CN"))));

		// a deeper level whose filter has no == keeps its filter
		p = params("freedom", node("regions", "REGION_ID", "REGION_ID", "PARENT_ID==null", ""), child,
				node("regions", "REGION_ID", "REGION_ID", "PARENT_ID!=null", "REGION_ID"));
		p.put("raqName", "orders");
		// PARENT_ID!=null has no == to bind to the parent value, so it is applied as written.
		// Every region that has a parent comes back, including HB and HD themselves.
		assertEquals("BJ:BJ:false,HB:HB:false,HD:HD:false,NJ:NJ:false,SH:SH:false", nodes(send(request(p, "4_HD", "HD"))));
	}

	@Test
	public void paramTreeOnSessionReport() throws Exception {
		String child = node("regions", "REGION_NAME", "REGION_ID", "PARENT_ID=='$1'", "REGION_ID");
		// reportType param takes the report from the session attribute named by beanName, so each
		// request's session is given the parsed orders.raq.
		JSONObject p = params("param", node("regions", "REGION_NAME", "REGION_ID", "PARENT_ID==null", ""), child,
				child);
		p.put("beanName", "paramReport");
		Object report;
		try (InputStream is = new FileInputStream("src/main/webapp/reportFiles/freedom/orders.raq")) {
			report = ReportUtils.read(is);
		}
		MockHttpServletRequest level2 = request(p, "2_0", null);
		// Each MockHttpServletRequest creates its own session, so the attribute is set again on
		// the level-3 request.
		level2.getSession().setAttribute("paramReport", report);
		assertEquals("CN:China:true", nodes(send(level2)));
		MockHttpServletRequest level3 = request(p, "3_CN", "CN");
		level3.getSession().setAttribute("paramReport", report);
		assertEquals("HD:East:true,HB:North:true", nodes(send(level3)));
	}
}
