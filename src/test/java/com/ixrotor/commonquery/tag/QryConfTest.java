/*
 * Renders the qryConf tag for orders.raq with mock servlet objects, after the app path is set and
 * the data sources are registered once. A single doStartTag call writes the page, and a getJson()
 * function on that page returns the generated panel. The test cuts that JSON out and checks the
 * groups and filters built from the report's datasets. It then checks the query URL, the Flash
 * movie parameter and the query button in the same HTML.
 */
package com.ixrotor.commonquery.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;

/**
 * The qryConf tag on the sample report orders.raq (report folder /reportFiles/freedom).
 */
public class QryConfTest {

	@BeforeClass
	public static void setUpApp() {
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		// Registered before any test runs, because the filters are built from the SQL the report's
		// datasets execute.
		DataManagerUtils.registerDataSources();
	}

	@Test
	public void panelFromTheReportsDataSets() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/cq");
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		QryConf tag = new QryConf();
		tag.setRaq("orders.raq");
		tag.setResultPage("result.jsp");
		tag.setPageContext(new MockPageContext(new MockServletContext(), request, response));
		// Only doStartTag runs; the whole page has already been written by the time it returns.
		assertEquals(QryConf.EVAL_BODY_INCLUDE, tag.doStartTag());
		String html = response.getContentAsString();

		String start = "function getJson(){return '";
		// The panel is embedded as a single-quoted JS string, so it ends at the first "';}" after
		// the marker.
		int i = html.indexOf(start) + start.length();
		JSONArray groups = new JSONObject(html.substring(i, html.indexOf("';}", i))).getJSONArray("groups");
		assertEquals(2, groups.length());
		// the macro that a dataset's SQL uses names its group
		JSONObject orders = groups.getJSONObject(0);
		assertEquals("demo.m_orders.orders", orders.getString("name"));
		assertEquals("demo", orders.getString("dataSource"));
		JSONArray filters = orders.getJSONArray("filters");
		// every column of the executed SQL, typed and titled from the dataset's aliases
		assertEquals(7, filters.length());
		// Filters follow the column order of the SQL, so the positions 0, 2, 4, 5 and 6 checked
		// here are fixed by that order.
		assertEquals("ORDER_ID", filters.getJSONObject(0).getString("name"));
		assertEquals(1, filters.getJSONObject(0).getInt("dataType"));
		assertEquals("客户", filters.getJSONObject(2).getString("title"));
		assertEquals(7, filters.getJSONObject(4).getInt("dataType"));
		assertEquals(8, filters.getJSONObject(5).getInt("dataType"));
		assertEquals(0, filters.getJSONObject(6).getInt("condition"));
		JSONObject regions = groups.getJSONObject(1);
		assertEquals("$DEFAULT_MACRO", regions.getString("name"));
		// In this group the title of the third filter is just its column name.
		assertEquals("PARENT_ID", regions.getJSONArray("filters").getJSONObject(2).getString("title"));

		assertTrue(html.contains("var url = \"/cq/mis2/raqCommonQuery?action=14\";"));
		// The resultPage gets the context path in front of it, and the report name travels
		// Base64-encoded.
		assertTrue(html.contains("&resultPage=/cq/result.jsp&raq=" + Base64Util.Base64Encode("orders.raq") + "\""));
		assertTrue(html.contains("<param name=\"movie\" value=\"/cq/mis2/commonQuery/CommonQuery4TagShell.swf\" />"));
		assertTrue(html.contains("<button onclick='queryRaq()'>查询</button>"));
	}
}
