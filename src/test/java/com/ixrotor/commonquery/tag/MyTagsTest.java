/*
 * Exercises the commonQuery JSP tag end to end, using Spring's mock servlet, page and response
 * objects over a sample panel that is read once before any test. Each test builds a MyTags with
 * tag() and renders it with run(). It then checks the HTML as text, or pulls the embedded panel
 * JSON out with content() and looks up filters of the first group with filter(). The cases cover
 * the version "2" and "" builders, the demo and sample config processors, filling values from tag
 * params and from request parameters, two panels drawn at once on separate threads, and malformed
 * jsonContent. setUpApp must run before any test, because every test depends on the panel text it
 * loads.
 */
package com.ixrotor.commonquery.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.JSCommonQueryUtils;
import com.ixrotor.commonquery.utils.ReadFile;
import com.ixrotor.schedule.utils.PathUtils;

/**
 * The commonQuery tag over the sample panel /reportFiles/panel/orders.json.
 */
public class MyTagsTest {

	/**
	 * Raw text of orders.json, shared by all tests; a String cannot change, so tests that vary the
	 * panel parse it into a new JSONObject or build a new string with replace.
	 */
	private static String panel;

	@BeforeClass
	public static void setUpApp() {
		// Set first, because the panel path on the next line is built from getAppPhyPath().
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		panel = ReadFile.getFileContent(PathUtils.getAppPhyPath() + "/reportFiles/panel/orders.json");
	}

	/** Runs the tag and answers the page's HTML. */
	private static String run(MyTags tag, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// UTF-8 output, so that getContentAsString decodes the Chinese text the assertions compare
		// against.
		response.setCharacterEncoding("UTF-8");
		request.setContextPath("/cq");
		tag.setPageContext(new MockPageContext(new MockServletContext(), request, response));
		// Both return codes are asserted, so a tag that skips its body or aborts the page fails
		// here before any HTML is checked.
		assertEquals(MyTags.EVAL_BODY_INCLUDE, tag.doStartTag());
		assertEquals(MyTags.EVAL_PAGE, tag.doEndTag());
		return response.getContentAsString();
	}

	private static MyTags tag(String json, String processor, String params) {
		MyTags tag = new MyTags();
		tag.setJsObjectName("ordersPanel");
		tag.setJsonContent(json);
		tag.setConfigProcessor(processor);
		tag.setParams(params);
		return tag;
	}

	/** The panel JSON as the page carries it in its hidden div. */
	private static JSONObject content(String html) throws Exception {
		String start = "<div id='commonQueryContent' style='display:none;'>";
		// If the marker is missing, indexOf gives -1, the substring starts at the wrong place, and
		// the JSON parse throws, which fails the test.
		int i = html.indexOf(start) + start.length();
		// The JSON is taken up to the first "</div>" after the marker, so the embedded content
		// must not itself contain that text.
		return new JSONObject(html.substring(i, html.indexOf("</div>", i)));
	}

	private static JSONObject filter(JSONObject json, String name) throws Exception {
		// Only the first group is searched; when no filter has the name the method returns null,
		// and callers then fail with a NullPointerException.
		JSONArray filters = json.getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
		for (int i = 0; i < filters.length(); i++) {
			if (name.equals(filters.getJSONObject(i).getString("name"))) {
				return filters.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Fully qualified class name handed to the tag as its configProcessor.
	 */
	private static final String DEMO = "com.ixrotor.commonquery.abstracts.DemoCQConfigProcessor";

	@Test
	public void newVersionPanelWithDemoProcessor() throws Exception {
		// Null params and an empty request, so every value comes from the panel file alone.
		String html = run(tag(panel, DEMO, null), new MockHttpServletRequest());
		// version "2": the new builder
		assertTrue(html.contains("var symbolWidth =40;"));
		assertTrue(html.contains("ordersPanel = new QueryPanel('ordersPanel');"));
		assertTrue(html.contains("id='ordersPanel_AMOUNT_txt_0_2'"));
		assertTrue(html.contains("onVal='PAID'"));
		assertTrue(html.contains("id='ordersPanel_selectCondition'"));
		assertTrue(html.contains("<input type='button' id='historyQueryBtn' style='display:inline-block;'"));
		assertTrue(html.contains("var tldParams ='{\"COMMON_QUERY_BUTTON_USE_DEFAULT\":true}';"));
		JSONObject json = content(html);
		// the processor adds newValue to the tree editor only
		assertEquals("1", new JSONObject(filter(json, "REGION_ID").getString("editorConfigArg")).getString("newValue"));
		assertFalse(new JSONObject(filter(json, "CUSTOMER").getString("editorConfigArg")).has("newValue"));
		// limitValueRangeType BCT: the latest date is today
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, new JSONObject(filter(json, "ORDER_DATE").getString("editorConfigArg")).getString("maxDate"));
	}

	@Test
	public void oldVersionPanelWithSampleProcessor() throws Exception {
		// Blanking version selects the old builder, as the assertions below show.
		String old = new JSONObject(panel).put("version", "").toString();
		String html = run(tag(old, "com.ixrotor.commonquery.abstracts.SampleCQConfigProcessor", null),
				new MockHttpServletRequest());
		// version "": the old builder
		assertFalse(html.contains("var symbolWidth"));
		assertTrue(html.contains("var oneConditionWidth = 105;"));
		assertTrue(html.contains("id='ordersPanel_REGION_ID_txt_0'"));
		assertTrue(html.contains("<input type='button' id='queryBtn' style='display:inline-block;'"));
		JSONObject json = content(html);
		assertEquals("", json.getString("version"));
		// the sample processor leaves the config as it was
		assertFalse(new JSONObject(filter(json, "REGION_ID").getString("editorConfigArg")).has("newValue"));
	}

	/** A list box shown as radios, and a short Chinese title whose UTF-8 bytes pass twice the label width. */
	@Test
	public void listBoxAsRadiosAndShortChineseTitle() throws Exception {
		JSONObject json = new JSONObject(panel);
		// The title has three characters that take nine bytes in UTF-8, and dispType "2" renders
		// the items as radio inputs; items is itself JSON text nested inside the config string.
		filter(json, "CUSTOMER").put("editor", "com.ixrotor.commonquery.show.MyListBoxShow").put("title", "客户名")
				.put("editorConfigArg", "{\"dispType\":\"2\",\"items\":\"[{value:'A',disp:'甲',selected:'false'}]\"}");
		String html = run(tag(json.toString(), DEMO, null), new MockHttpServletRequest());
		assertTrue(html.contains("type='radio' name='CUSTOMER_radio' title='甲'"));
		assertTrue(html.contains(";'>客户名	</font>"));
	}

	/** Matrix mode of the old builder: the panel is as high with a custom filter as without. */
	@Test
	public void oldMatrixPanelHeightCountsPredefinedFilters() throws Exception {
		// queryMode 1 is the old builder's matrix mode named in the test doc.
		JSONObject json = new JSONObject(panel).put("version", "").put("queryMode", 1);
		// A null processor, so the panel is drawn without any config processor.
		String all = run(tag(json.toString(), null, null), new MockHttpServletRequest());
		// A status value of 2 turns STATUS into the custom filter; the rendered height must not
		// change because of it.
		filter(json, "STATUS").put("status", "{\"value\":2}");
		String custom = run(tag(json.toString(), null, null), new MockHttpServletRequest());
		// (?s) lets . span newlines; a full match is replaced by the captured pixel number alone,
		// leaving just the height to compare.
		String height = "(?s).*class='qryPanelDiv' style='[^']*height: (\\d+)px.*";
		assertEquals(all.replaceAll(height, "$1"), custom.replaceAll(height, "$1"));
	}

	/** Two old panels drawn at once keep each its own predefined count and selected-condition area. */
	@Test
	public void oldPanelsDrawnAtOnceKeepTheirLayout() throws Exception {
		final JSONObject json = new JSONObject(panel).put("version", "").put("queryMode", 1);
		filter(json, "STATUS").put("status", "{\"value\":2}");
		// Panel a has one filter with status 2 and shows the selected-condition area; its
		// reference HTML is drawn before any concurrency starts.
		final String a = json.toString(), ha = draw(a, true);
		filter(json, "AMOUNT").put("status", "{\"value\":2}");
		// Panel b adds a second filter with status 2 and hides the selected area, so a mix-up
		// between the two draws changes the output.
		final String b = json.toString(), hb = draw(b, false);
		// A one-element array, so the lambda can write to it; t.join() comes before the assert and
		// makes the thread's writes visible to the main thread.
		final boolean[] mixed = { false };
		// The worker redraws b 300 times while the main thread redraws a 300 times; any output
		// that differs from its reference sets the flag.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				mixed[0] |= !hb.equals(draw(b, false));
			}
		});
		t.start();
		for (int i = 0; i < 300; i++) {
			mixed[0] |= !ha.equals(draw(a, true));
		}
		t.join();
		assertFalse(mixed[0]);
	}

	private static String draw(String json, boolean showSelected) {
		// Calls JSCommonQueryUtils directly, without the tag, using object name "p" and context
		// path "/cq".
		return new JSCommonQueryUtils().getCommonQueryHTMLFromString("p", json, "", "", "/cq", new MockHttpServletRequest(),
				"", true, showSelected);
	}

	@Test
	public void paramsFillFiltersByLastNameSegment() throws Exception {
		// Renaming the filter to ORDERS.CUSTOMER means the params key CUSTOMER can only reach it
		// by the segment after the last dot.
		String json = panel.replace("\"name\":\"CUSTOMER\"", "\"name\":\"ORDERS.CUSTOMER\"");
		// "-_-" joins the two ends of a range; showSelectedFilters "no" and
		// COMMON_QUERY_BUTTON_USE_DEFAULT false remove the elements checked at the end.
		String params = "{\"CUSTOMER\":\"" + Base64Util.Base64Encode("张三") + "\",\"REGION_ID\":\"HB\","
				+ "\"AMOUNT\":\"100-_-5000\",\"resName\":\"订单\",\"showSelectedFilters\":\"no\","
				+ "\"COMMON_QUERY_BUTTON_USE_DEFAULT\":false}";
		String html = run(tag(json, DEMO, params), new MockHttpServletRequest());
		JSONObject content = content(html);
		// a Base64 value is decoded, a plain one kept
		assertEquals("张三", filter(content, "ORDERS.CUSTOMER").getString("editorArg"));
		assertEquals("HB", filter(content, "REGION_ID").getString("editorArg"));
		// a value other than the default clears the default's display text; the same value keeps it
		assertEquals("", filter(content, "REGION_ID").getString("editorArgDisp"));
		assertEquals("100-_-5000", filter(content, "AMOUNT").getString("editorArgDisp"));
		assertFalse(html.contains("id='ordersPanel_selectCondition'"));
		assertFalse(html.contains("id='queryBtn'"));
	}

	@Test
	public void requestParamsFillFilters() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A JSON array request value ends up in editorArg as its items joined with "-_-".
		request.addParameter("REGION_ID", "[\"HD\",\"HB\"]");
		request.addParameter("CUSTOMER", Base64Util.Base64Encode("张三"));
		request.addParameter("AMOUNT", "1-_-9");
		JSONObject content = content(run(tag(panel, DEMO, null), request));
		assertEquals("HD-_-HB", filter(content, "REGION_ID").getString("editorArg"));
		assertEquals("", filter(content, "REGION_ID").getString("editorArgDisp"));
		assertEquals("张三", filter(content, "CUSTOMER").getString("editorArg"));
		assertEquals("1-_-9", filter(content, "AMOUNT").getString("editorArg"));
	}

	@Test
	public void invalidJsonContentPrintsNotice() throws Exception {
		// Truncated JSON makes the tag write only the format notice, which is the whole response.
		String html = run(tag("{groups:", DEMO, null), new MockHttpServletRequest());
		assertEquals("jsonContent属性格式不正确，不是有效的JSON格式！", html);
	}
}
