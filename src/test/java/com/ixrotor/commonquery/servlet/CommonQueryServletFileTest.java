/*
 * Runs CommonQueryServlet actions that read or write application files, all inside a temporary
 * copy of the app root. setUp registers data sources from the shipped webapp and then points the
 * app path at the temporary root, so the files each test writes or copies are the only ones the
 * servlet sees. The servlet is initialised once per test with a context on that root and reused by
 * every post. Further tests cover refusing paths that leave an action's folder, the exact file
 * each save produces, and query history kept through PreferenceImplement.
 */
package com.ixrotor.commonquery.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fendavik.userpreference.PreferenceImplement;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.runqian.report4.usermodel.Context;

/**
 * CommonQueryServlet actions that read and write files of the application, on a temporary copy of the app root.
 */
public class CommonQueryServletFileTest {

	/**
	 * Source of the files copied into the temporary root; the path is relative to the working
	 * directory the tests run in.
	 */
	private static final File WEBAPP = new File("src/main/webapp");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private MockServletContext ctx;
	private CommonQueryServlet servlet;

	@Before
	public void setUp() throws Exception {
		// The TemporaryFolder rule gives each test a fresh, empty root and deletes it afterwards.
		root = tmp.getRoot();
		// Only these two files are copied up front; each test writes or copies anything else it
		// needs.
		copy("/WEB-INF/GlobalServer.xml");
		copy("/WEB-INF/commonQuery/config/customControls.xml");
		// Data sources are registered while the app path still points at the shipped webapp, and
		// only then is the path moved to the temporary root.
		PathUtils.setAppPhyPath(WEBAPP.getAbsolutePath());
		DataManagerUtils.registerDataSources();
		PathUtils.setAppPhyPath(root.getAbsolutePath());
		// The context's resource base is the temporary root, so context-relative lookups resolve
		// there too.
		ctx = new MockServletContext("file:" + root.getAbsolutePath());
		MockServletConfig config = new MockServletConfig(ctx);
		// Names the custom control file that action 9 reads.
		config.addInitParameter("customSwfConfigFile", "customControls.xml");
		servlet = new CommonQueryServlet();
		servlet.init(config);
	}

	/**
	 * Mirrors a webapp-relative path into the root, creating parent folders. Files.copy throws if
	 * the target already exists, so each path may be copied once per test.
	 */
	private void copy(String path) throws IOException {
		File to = new File(root, path);
		to.getParentFile().mkdirs();
		Files.copy(new File(WEBAPP, path).toPath(), to.toPath());
	}

	/**
	 * Creates or overwrites the file under root, encoded as UTF-8.
	 */
	private void write(String path, String text) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	private static String b64(String s) {
		return Base64Util.Base64Encode(s);
	}

	/**
	 * Requests use the same context the servlet was initialised with. Parameters come as name,
	 * value pairs.
	 */
	private MockHttpServletRequest request(String action, String... params) {
		MockHttpServletRequest req = new MockHttpServletRequest(ctx, "POST", "/mis2/raqCommonQuery");
		req.addParameter("action", action);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return req;
	}

	private String post(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.doPost(req, resp);
		return resp.getContentAsString();
	}

	private String post(String action, String... params) throws Exception {
		return post(request(action, params));
	}

	@Test
	public void action1ReadsStandaloneReportJsonWithBackslashPath() throws Exception {
		write("/reportFiles/alone/r1.json", "{\"groups\":[]}");
		// A backslash-separated raqPath is accepted, and the file content is answered verbatim.
		assertEquals("{\"groups\":[]}", post("1", "raqName", b64("r1"), "raqPath", b64("\\reportFiles\\alone")));
	}

	@Test
	public void savesAndReadsStayInTheirFolders() throws Exception {
		write("/mis2/custom/commonquery/compare.json", "{}");
		write("/reportFiles/panel/r1.json", "{}");
		new File(root, "/WEB-INF/dataset").mkdirs();
		// Each row is an action number followed by its parameters. Every row escapes its folder
		// through "..", except action 15, whose file lies at the root rather than under
		// /WEB-INF/commonQuery, where the later test places its files.
		String[][] refused = { { "1", "raqName", b64("compare"), "raqPath", b64("/reportFiles/../mis2/custom/commonquery") },
				{ "11", "jsonStr", b64("{}"), "raqName", b64("r2"), "raqPath", b64("/reportFiles/../mis2") },
				{ "3", "jsonStr", b64("{}"), "raqName", b64("r2"), "savePath", b64("/reportFiles/../mis2/") },
				{ "16", "jsonStr", b64("{}"), "dataSourceName", b64("../../mis2/x"), "datasetName", b64("r2") },
				{ "2", "raq", b64("../orders.raq") }, { "4", "raq", b64("../orders.raq"), "configName", b64("a") },
				{ "15", "filePath", new File(root, "/old.properties").getAbsolutePath() } };
		// Only IOException counts as a refusal; any other exception fails the test.
		for (String[] r : refused) {
			try {
				post(r[0], Arrays.copyOfRange(r, 1, r.length));
				fail("action " + r[0] + " must refuse a path outside its folder");
			} catch (IOException expected) {
			}
		}
		// None of the refused saves created anything under /mis2: it still holds only the custom
		// folder written above.
		assertEquals("[custom]", Arrays.toString(new File(root, "/mis2").list()));
		write("/WEB-INF/x.o.xml", "<dataset name=\"o\" datasource=\"demo\" type=\"sql\"><sql>SELECT AMOUNT FROM ORDERS</sql></dataset>");
		// A data source name that climbs out of the dataset folder reaches the x.o.xml written
		// just above, yet answers an empty string instead of throwing.
		assertEquals("", post("10", "dataSourceName", b64("../x"), "datasetName", b64("o")));
		// Action 18 with a climbing jsonFile returns normally but leaves the target untouched.
		post("18", "jsonStr", b64("{\"a\":1}"), "jsonFile", "/mis2/custom/../../reportFiles/panel/r1.json");
		assertEquals("{}", read("/reportFiles/panel/r1.json"));
		// a failed write (a folder in the file's place) is not answered as success
		new File(root, "/reportFiles/alone/r3.json").mkdirs();
		try {
			post("11", "jsonStr", b64("{}"), "raqName", b64("r3"), "raqPath", b64("/reportFiles/alone"));
			fail("a file that cannot be written must not answer success");
		} catch (IOException expected) {
		}
	}

	@Test
	public void action11SavesStandaloneReportJson() throws Exception {
		// Action 11 answers a JSON result and stores jsonStr, decoded, verbatim under raqPath as
		// raqName plus ".json".
		String out = post("11", "jsonStr", b64("{\"title\":\"订单\"}"), "raqName", b64("r1"), "raqPath",
				b64("/reportFiles/alone"));
		assertEquals("{\"result\":\"success\"}", out);
		assertEquals("{\"title\":\"订单\"}", read("/reportFiles/alone/r1.json"));
	}

	@Test
	public void action2ListsConfigNamesOfTheReport() throws Exception {
		write("/mis2/flexdesigner/designer/orders/a_config.xml", "<a/>");
		write("/mis2/flexdesigner/designer/orders/b_config.xml", "<b/>");
		write("/mis2/flexdesigner/designer/orders/c.xml", "<c/>");
		// Lists the files in designer/<report name without .raq> that end in "_config.xml", with
		// that suffix removed and the names joined by commas. c.xml is left out, and since no
		// order is given the names are sorted before comparing.
		String[] names = post("2", "raq", b64("orders.raq")).split(",");
		Arrays.sort(names);
		assertEquals("[a, b]", Arrays.toString(names));
		// a report without a config folder yet has no configs
		assertEquals("", post("2", "raq", b64("none.raq")));
	}

	@Test
	public void action4LoadsTheNamedConfigAndRefusesOtherFolders() throws Exception {
		write("/mis2/flexdesigner/designer/orders/a_config.xml", "<a>订单</a>");
		// configName "a" reads a_config.xml from the report's designer folder.
		assertEquals("<a>订单</a>", post("4", "raq", b64("orders.raq"), "configName", b64("a")));
		write("/mis2/flexdesigner/designer/x_config.xml", "<x/>");
		try {
			// "../x" would reach x_config.xml, which exists, but is refused anyway.
			post("4", "raq", b64("orders.raq"), "configName", b64("../x"));
			fail("a name outside the report's folder must be refused");
		} catch (IOException expected) {
		}
	}

	@Test
	public void action3SavesArgJsonWithBtnGroupsRule() throws Exception {
		// raqName "r1.raq" is stored as r1_arg.json, and the answer is plain "success".
		String json = "{\"btnGroups\":null,\"groups\":[]}";
		// new file: btnGroups null becomes an empty list; default folder when savePath is empty
		assertEquals("success", post("3", "jsonStr", b64(json), "raqName", b64("r1.raq"), "savePath", ""));
		assertEquals("{\"btnGroups\":[],\"groups\":[]}", read("/reportFiles/r1_arg.json"));
		// existing file: a btnGroups null is dropped
		post("3", "jsonStr", b64(json), "raqName", b64("r1.raq"), "savePath", b64("/reportFiles/"));
		// An empty savePath and "/reportFiles/" reach the same file, which is what makes this
		// second call an overwrite.
		assertEquals("{\"groups\":[]}", read("/reportFiles/r1_arg.json"));
	}

	@Test
	public void action7UploadsFirstFileIntoDesignerFolder() throws Exception {
		// The test creates the designer folder before uploading.
		new File(root, "/mis2/flexdesigner/designer").mkdirs();
		// A multipart body with boundary XB and CRLF line ends. The part's own filename up.xml is
		// not used; the file is stored under the fileName parameter.
		String body = "--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n<up>上传</up>\r\n--XB--\r\n";
		MockHttpServletRequest req = request("7", "fileName", b64("up_config.xml"));
		req.setContentType("multipart/form-data; boundary=XB");
		req.setContent(body.getBytes(StandardCharsets.UTF_8));
		post(req);
		assertEquals("<up>上传</up>", read("/mis2/flexdesigner/designer/up_config.xml"));
	}

	@Test
	public void action8ListsCustomControlsOfGlobalServer() throws Exception {
		// The list comes from the GlobalServer.xml copied in setUp.
		assertEquals("<root><nodes label=\"自定义控件列表\" ><node label=\"地区选择\" value=\"regionSelect.xml\"/>"
				+ "<node label=\"日期区间\" value=\"dateRange.xml\"/></nodes></root>", post("8"));
	}

	@Test
	public void action9LoadsCustomControlConfig() throws Exception {
		String out = post("9");
		// The control entry comes from customControls.xml, named by the init parameter.
		assertTrue(out, out.contains("<control name=\"regionSelect\" title=\"地区选择\" config=\"regionSelect.xml\" />"));
	}

	@Test
	public void action15ConvertsOldQueryDefinitions() throws Exception {
		// the sample layout as shipped: the files of the report main dir and the views
		for (String name : new File(WEBAPP, Context.getMainDir()).list()) {
			// Context.getMainDir() is a webapp-relative folder, so copy() mirrors it into the
			// root.
			copy(Context.getMainDir() + "/" + name);
		}
		copy("/WEB-INF/views.xml");
		copy("/WEB-INF/commonQuery/oldQuery.properties");
		String props = new File(root, "/WEB-INF/commonQuery/oldQuery.properties").getAbsolutePath();
		// filePath is absolute. Each converted report is written to json/<report name>.json under
		// the main dir.
		assertEquals("success", post("15", "filePath", props));
		JSONArray groups = new JSONObject(read(Context.getMainDir() + "/json/orders.json")).getJSONArray("groups");
		JSONObject status = groups.getJSONObject(0).getJSONArray("filters").getJSONObject(0);
		// Several fields are joined into one string so a single assertion checks them all.
		assertEquals("STATUS 1 11 1 done 1 1", status.getString("name") + " " + status.getString("compare") + " "
				+ status.getString("dataType") + " " + status.getString("condition") + " "
				+ status.getString("editorArg") + " " + status.getString("leftBrace") + " " + status.getString("logic"));
		JSONObject amount = groups.getJSONObject(1).getJSONArray("filters").getJSONObject(0);
		assertEquals("AMOUNT 11 1 100-_-500 1 0", amount.getString("name") + " " + amount.getString("compare") + " "
				+ amount.getString("dataType") + " " + amount.getString("editorArg") + " "
				+ amount.getString("rightBrace") + " " + amount.getString("logic"));
		// a condition whose trailing fields (right brace, logic) are empty
		write("/WEB-INF/commonQuery/old.properties", "plain.raq=plain#no,ORDERS,,ORDERS.STATUS,s_1,done,,,");
		// The new properties file lies under /WEB-INF/commonQuery, where action 15 accepts it.
		post("15", "filePath", new File(root, "/WEB-INF/commonQuery/old.properties").getAbsolutePath());
		assertEquals("0", new JSONObject(read(Context.getMainDir() + "/json/plain.json")).getJSONArray("groups")
				.getJSONObject(0).getJSONArray("filters").getJSONObject(0).getString("logic"));
		// the view dataset of regions.raq is exported as a dataset XML
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dataset name=\"regionView\" datasource=\"demo\" "
				+ "type=\"sql\" version=\"1.0\"><table name=\"regionView\" macro=\"\">"
				+ "<select field=\"REGION_ID\" alias=\"地区编码\" width=\"99\" dataType=\"11\"/>"
				+ "<select field=\"REGION_NAME\" alias=\"地区名称\" width=\"99\" dataType=\"11\"/>"
				+ "<select field=\"PARENT_ID\" alias=\"上级地区\" width=\"99\" dataType=\"11\"/></table></dataset>",
				read("/WEB-INF/dataset/demo.regionView.xml"));
		// dropdown of the view with the same display and value column
		String rows = post("5", "dataSourceName", b64("demo"), "dataset", b64("regionView"), "dispCol", b64("REGION_ID"),
				"valueCol", b64("REGION_ID"), "jsonStr", "");
		// An empty jsonStr applies no panel filter; the same column serves as both disp and value.
		assertTrue(rows, rows.contains("<dataset><row disp=\"CN\" value=\"CN\"/><row disp=\"HD\" value=\"HD\"/>"));
	}

	@Test
	public void action16SavesDatasetAssociation() throws Exception {
		// Associations are stored as <dataSource>@<dataset>.json, beside the
		// <dataSource>.<dataset>.xml definitions used below.
		assertEquals("success", post("16", "jsonStr", b64("{\"groups\":[]}"), "dataSourceName", b64("demo"),
				"datasetName", b64("orders")));
		assertEquals("{\"groups\":[]}", read("/WEB-INF/dataset/demo@orders.json"));
	}

	@Test
	public void action10TakesRealColumnNameBeforeTheAlias() throws Exception {
		// The field "t.amount_base as AMOUNT" carries a table prefix and an alias.
		write("/WEB-INF/dataset/demo.o.xml", "<dataset name=\"o\" datasource=\"demo\" type=\"sql\"><table name=\"ORDERS\">"
				+ "<select field=\"t.amount_base as AMOUNT\"/></table><sql>SELECT AMOUNT FROM ORDERS</sql></dataset>");
		JSONObject panel = new JSONObject(post("10", "dataSourceName", b64("demo"), "datasetName", b64("o")));
		// Both the "t." prefix and the alias are dropped, leaving amount_base.
		assertEquals("amount_base", panel.getJSONArray("groups").getJSONObject(0).getJSONArray("filters").getJSONObject(0)
				.getString("fieldName"));
	}

	@Test
	public void action17ReadsAssociationAndFillsParameters() throws Exception {
		write("/WEB-INF/dataset/demo.orders.xml", "<dataset name=\"orders\" datasource=\"demo\" type=\"sql\">"
				+ "<parameters><parameter type=\"11\">@status</parameter></parameters></dataset>");
		write("/WEB-INF/dataset/demo@orders.json", "{\"groups\":[{\"name\":\"orders\",\"filters\":["
				+ "{\"name\":\"STATUS\",\"condition\":\"1\",\"editorArg\":\"\",\"editor\":\"\",\"editorConfigArg\":\"\"},"
				+ "{\"name\":\"AMOUNT\",\"condition\":\"0\",\"editorArg\":\"\",\"editor\":\"\",\"editorConfigArg\":\"\"}]}]}");
		// Action 17 answers the panel JSON as Base64, so it is decoded before parsing.
		JSONArray filters = new JSONObject(Base64Util.Base64Decode(post("17", "dataSourceName", b64("demo"),
				"datasetName", b64("orders"))))
				.getJSONArray("groups").getJSONObject(0).getJSONArray("filters");
		// The used STATUS filter gets the dataset parameter as its editorArg.
		assertEquals("@status", filters.getJSONObject(0).getString("editorArg"));
		assertEquals("", filters.getJSONObject(1).getString("editorArg"));
		// The unused AMOUNT filter keeps an empty editorArg but is given the FilterShow editor and
		// an empty JSON object as editorConfigArg.
		assertEquals("com.ixrotor.commonquery.show.FilterShow", filters.getJSONObject(1).getString("editor"));
		assertEquals("{}", filters.getJSONObject(1).getString("editorConfigArg"));
		// no association saved: Base64 of ""
		assertEquals("", post("17", "dataSourceName", b64("demo"), "datasetName", b64("none")));
	}

	@Test
	public void action18OverwritesOnlyAnExistingCompareFile() throws Exception {
		copy("/mis2/custom/Compare_zh-cn.json");
		// An existing compare file is replaced by the decoded jsonStr.
		post("18", "jsonStr", b64("{\"unitWidth\":\"10\"}"), "jsonFile", "/mis2/custom/Compare_zh-cn.json");
		assertEquals("{\"unitWidth\":\"10\"}", read("/mis2/custom/Compare_zh-cn.json").trim());
		post("18", "jsonStr", b64("{}"), "jsonFile", "/mis2/custom/Compare_en.json");
		// A compare file that does not exist yet is not created, and no exception is thrown.
		assertFalse(new File(root, "/mis2/custom/Compare_en.json").exists());
	}

	@Test
	public void action23SavesQueryHistoryForNewThenExistingPanel() throws Exception {
		// Empty panelID and queryHisPrefType mark a panel that has no history yet.
		String panel = "{\"queryHisPrefType\":\"\",\"panelID\":\"\",\"allowHistory\":true,\"groups\":[{\"name\":\"ORDERS\","
				+ "\"filters\":[{\"name\":\"STATUS\",\"editorConfig\":\"\",\"editorConfigArg\":\"{}\"},"
				+ "{\"name\":\"REGION_ID\",\"editorConfig\":\"DropDownTreeConfig\",\"editorConfigArg\":\"{}\"}]}]}";
		JSONObject saved = new JSONObject(post("23", "jsonStr", b64(panel)));
		String id = saved.getString("panelID");
		// The first save assigns a panelID starting with QHISPANEL and the type QHIS1, and answers
		// the panel with both filled in.
		assertTrue(id, id.startsWith("QHISPANEL"));
		assertEquals("QHIS1", saved.getString("queryHisPrefType"));
		PreferenceImplement pref = new PreferenceImplement();
		assertEquals(id, new JSONArray(pref.getPreference("ROOT", "QUERYHIS", "QUERYHIS[0].panels", true))
				.getJSONObject(0).getString("value"));
		// Inputs are recorded as "panelID,group,filter". Only STATUS is listed; the REGION_ID
		// filter with DropDownTreeConfig is not.
		assertEquals(id + ",ORDERS,STATUS", new JSONArray(pref.getPreference("ROOT", "QUERYHIS",
				"QUERYHIS[0].inputs", true)).getJSONObject(0).getString("value"));
		// the same panel again, with one more input: it is added to the panel's type
		saved.getJSONArray("groups").getJSONObject(0).getJSONArray("filters")
				.put(new JSONObject("{\"name\":\"CUSTOMER\",\"editorConfig\":\"\",\"editorConfigArg\":\"{}\"}"));
		// Saving the answered panel, which now carries its id, keeps that id.
		assertEquals(id, new JSONObject(post("23", "jsonStr", b64(saved.toString()))).getString("panelID"));
		// The new input is appended to the existing ones with ";", read here through a path that
		// selects the entry by its PrefType.
		assertEquals(id + ",ORDERS,STATUS;" + id + ",ORDERS,CUSTOMER", new JSONArray(pref.getPreference("ROOT",
				"QUERYHIS", "QUERYHIS[\"PrefType\"=\"QHIS1\"].inputs", true)).getJSONObject(0).getString("value"));
	}

	@Test(expected = RuntimeException.class)
	public void unknownActionIsRefused() throws Exception {
		// An action number the servlet does not handle throws a RuntimeException.
		post("99");
	}
}
