/*
 * Posts tree requests to TreeViewServlet for a tree class that receives the whole tree as Base64
 * JSON in every request. It checks which nodes each level answers and how they are marked. The
 * root parameter is "source" for the first level and "<level>_<id>" after that. parentsValue lists
 * the ancestor ids down to the node being expanded.
 */
package com.ixrotor.common.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TreeViewServletTest {

	/**
	 * Three levels: CN holds HD and HB, HD holds SH, and HB has an empty children array.
	 */
	private static final String TREE_DATA = "[{\"id\":\"CN\",\"text\":\"中国\",\"htmltext\":\"中国\",\"children\":["
			+ "{\"id\":\"HD\",\"text\":\"华东\",\"htmltext\":\"华东\",\"children\":["
			+ "{\"id\":\"SH\",\"text\":\"上海\",\"htmltext\":\"上海\",\"children\":[]}]},"
			+ "{\"id\":\"HB\",\"text\":\"华北\",\"htmltext\":\"华北\",\"children\":[]}]}]";

	private JSONArray request(String root, String parentsValue) throws Exception {
		return request(TREE_DATA, root, parentsValue);
	}

	/**
	 * customParams carries reportType, Base64 configs with multi set to 1, and a Base64 srcId.
	 * inputRealValue "HB" is the selected value, and it is what marks HB as checked in the
	 * answers.
	 */
	private JSONArray request(String treeData, String root, String parentsValue) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/treeView");
		req.addParameter("treeClass", "com.ixrotor.commonquery.OnceLoadAsyncTree");
		req.addParameter("root", root);
		JSONObject customParams = new JSONObject();
		customParams.put("currentParamStr", "");
		customParams.put("reportType", "10008");
		customParams.put("configs", Base64Util.Base64Encode("{\"multi\":1}"));
		customParams.put("realValue", "");
		customParams.put("srcId", Base64Util.Base64Encode("regionTree"));
		req.addParameter("customParams", customParams.toString());
		req.addParameter("treeData", Base64Util.Base64Encode(treeData));
		req.addParameter("inputRealValue", Base64Util.Base64Encode("HB"));
		req.addParameter("parentsNodeIndex", "0");
		if (parentsValue != null) {
			req.addParameter("parentsValue", Base64Util.Base64Encode(parentsValue));
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new TreeViewServlet().service(req, resp);
		return new JSONArray(resp.getContentAsString());
	}

	@Test
	public void firstLevelAndChildren() throws Exception {
		JSONArray first = request("source", null);
		assertEquals(1, first.length());
		JSONObject root = first.getJSONObject(0);
		assertEquals("CN", root.getString("id"));
		assertEquals("中国", root.getString("text"));
		assertTrue(root.getBoolean("hasChildren"));
		// The first level answered is numbered 2, and children of a level-n node come back at
		// level n+1; HB, a child of CN, shows 3.
		assertEquals(2, root.getInt("nodeLevel"));
		assertTrue(root.getBoolean("multiSelect"));
		assertEquals("regionTree", root.getString("srcId"));

		// Root "2_CN" names CN at level 2, and parentsValue "CN" is its path from the top.
		JSONArray children = request("2_CN", "CN");
		assertEquals(2, children.length());
		JSONObject hd = children.getJSONObject(0);
		JSONObject hb = children.getJSONObject(1);
		assertEquals("HD", hd.getString("id"));
		assertTrue(hd.getBoolean("hasChildren"));
		assertFalse(hd.getBoolean("checked"));
		assertEquals("HB", hb.getString("id"));
		// An empty children array counts as having no children.
		assertFalse(hb.getBoolean("hasChildren"));
		// Only HB is checked, because only its id equals inputRealValue.
		assertTrue(hb.getBoolean("checked"));
		assertEquals(3, hb.getInt("nodeLevel"));
		// parentsNodeIndex comes back as the string given in the request.
		assertEquals("0", hb.getString("parentsNodeIndex"));

		// Level three is reached with root "3_HD" and the path "CN,HD".
		assertEquals("SH", request("3_HD", "CN,HD").getJSONObject(0).getString("id"));
	}

	@Test
	public void childrenFoundBehindLeafWithoutChildrenKey() throws Exception {
		// Here HB has no children key at all and comes before HD. The lookup of HD therefore has
		// to step past a leaf that lacks the key.
		String treeData = "[{\"id\":\"CN\",\"text\":\"中国\",\"htmltext\":\"中国\",\"children\":["
				+ "{\"id\":\"HB\",\"text\":\"华北\",\"htmltext\":\"华北\"},"
				+ "{\"id\":\"HD\",\"text\":\"华东\",\"htmltext\":\"华东\",\"children\":["
				+ "{\"id\":\"SH\",\"text\":\"上海\",\"htmltext\":\"上海\"}]}]}]";
		JSONArray children = request(treeData, "3_HD", "CN,HD");
		assertEquals(1, children.length());
		assertEquals("SH", children.getJSONObject(0).getString("id"));
		assertFalse(children.getJSONObject(0).getBoolean("hasChildren"));
		// HB, the first child of CN, also reports no children when the key is absent.
		assertFalse(request(treeData, "2_CN", "CN").getJSONObject(0).getBoolean("hasChildren"));
	}
}
