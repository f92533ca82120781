/*
 * Calls GetOtherDatasets actions against the sample dataset files under src/main/webapp and checks
 * the Base64-wrapped JSON they answer. The actions cover the permission dataset list, the column
 * and filter info of a registered SQL or complex-SQL dataset, and the columns of a dataset whose
 * XML is posted. setUp points PathUtils at the webapp and registers data sources before each test.
 * post encodes every parameter except action and decodes the answer. names flattens filters to
 * name:dataType so a single assert covers them.
 */
package com.ixrotor.commonquery.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class GetOtherDatasetsTest {

	/**
	 * A path relative to the JVM working directory, so the tests must run from the project root.
	 */
	private static final String WEBAPP = new File("src/main/webapp").getAbsolutePath();

	/**
	 * Runs before each test rather than once per class, so the path and data sources are set again
	 * every time.
	 */
	@Before
	public void setUp() {
		PathUtils.setAppPhyPath(WEBAPP);
		DataManagerUtils.registerDataSources();
	}

	/** Runs an action; the servlet answers the whole JSON in Base64. */
	private JSONObject post(String action, String... b64Params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/getOtherDatasets");
		req.addParameter("action", action);
		for (int i = 0; i < b64Params.length; i += 2) {
			// Every value except action is sent Base64-encoded; the arguments must come as name,
			// value pairs.
			req.addParameter(b64Params[i], Base64Util.Base64Encode(b64Params[i + 1]));
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new GetOtherDatasets().doPost(req, resp);
		// new JSONObject throws JSONException if the decoded body is not a JSON object.
		return new JSONObject(Base64Util.Base64Decode(resp.getContentAsString()));
	}

	private static String datasetXml(String name) throws Exception {
		// Reads WEB-INF/dataset/demo.<name>.xml as UTF-8, so the private-dataset tests post the
		// very XML of the registered datasets.
		return new String(Files.readAllBytes(new File(WEBAPP, "WEB-INF/dataset/demo." + name + ".xml").toPath()),
				StandardCharsets.UTF_8);
	}

	private static String names(JSONArray filters) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filters.length(); i++) {
			JSONObject f = filters.getJSONObject(i);
			// Two filters A of type 11 and B of type 7 give "A:11,B:7"; getString throws if a
			// filter lacks name or dataType.
			sb.append(i == 0 ? "" : ",").append(f.getString("name")).append(":").append(f.getString("dataType"));
		}
		return sb.toString();
	}

	@Test
	public void permissionDatasetsListEachDatasetWithItsAlias() throws Exception {
		JSONArray sets = post("getPermissionDatasets").getJSONArray("datasets");
		// Exactly two datasets are expected from the sample files.
		assertEquals(2, sets.length());
		assertEquals("orders", sets.getJSONObject(0).getString("name"));
		assertEquals("订单", sets.getJSONObject(0).getString("title"));
		assertEquals("demo", sets.getJSONObject(0).getString("dataSource"));
		assertEquals("地区树", sets.getJSONObject(1).getString("title"));
	}

	@Test
	public void colInfoOfSqlDatasetHasFieldsAndParams() throws Exception {
		JSONObject rlt = post("getColInfoAndFilterInfo", "datasourceName", "demo", "datasetName", "orders");
		assertEquals("订单", rlt.getString("title"));
		assertEquals("0", rlt.getString("dbType"));
		// The SQL dataset's parameters, comma-joined.
		assertEquals("region,beginDate", rlt.getString("params"));
		JSONArray filters = rlt.getJSONArray("filters");
		// One filter per result column, each with its numeric type code as a string.
		assertEquals("ORDER_ID:1,REGION_ID:11,CUSTOMER:11,PRODUCT:11,AMOUNT:7,ORDER_DATE:8,STATUS:11", names(filters));
		JSONObject region = filters.getJSONObject(1);
		assertEquals("地区", region.getString("title"));
		assertEquals("REGION_ID", region.getString("fieldName"));
		assertEquals("com.ixrotor.commonquery.show.DropDownDatasetShow", region.getString("editor"));
		// editorConfigArg is itself a JSON string, parsed again to reach the dataset the editor
		// draws from.
		assertEquals("region_tree", new JSONObject(region.getString("editorConfigArg")).getString("dataset"));
	}

	@Test
	public void colInfoOfComplexSqlDatasetFoundWithoutDataSourceName() throws Exception {
		// An empty datasourceName still finds region_tree, and the answer names its data source
		// demo.
		JSONObject rlt = post("getColInfoAndFilterInfo", "datasourceName", "", "datasetName", "region_tree");
		assertEquals("complex_sql", rlt.getString("type"));
		assertEquals("demo", rlt.getString("dataSource"));
		JSONArray filters = rlt.getJSONArray("filters");
		// macro fields first (named by the macro alias), then the plain result columns
		assertEquals("条件.REGION.REGION_ID:11,条件.REGION.REGION_NAME:11,条件.REGION.PARENT_ID:11,"
				+ "REGION_ID:11,REGION_NAME:11,PARENT_ID:11", names(filters));
		assertEquals("条件.REGION.地区名称", filters.getJSONObject(1).getString("title"));
		// csqlColumn is "true" on the macro fields only; plain result columns carry no such key.
		assertEquals("true", filters.getJSONObject(1).getString("csqlColumn"));
		assertFalse(filters.getJSONObject(3).has("csqlColumn"));
	}

	@Test
	public void privateDatasetColumnsTakeTheMacroJsonOfTheRequest() throws Exception {
		// One macro cond with an empty macroAlias and a single lowercase field. The field name is
		// built from the macro name, the table and the upper-cased column, giving
		// cond.REGION.REGION_NAME. The title begins with "." where the empty alias would stand,
		// followed by the table alias 区 and the column title.
		String macros = "{\"macros\":[{\"macro\":\"cond\",\"macroAlias\":\"\",\"tables\":[{\"source\":\"demo\","
				+ "\"schema\":\"全部\",\"tableAlias\":\"区\",\"table\":\"REGION\",\"fields\":\"region_name\"}]}]}";
		JSONObject rlt = post("getPrivateDataSetColumn", "xmlInfo", datasetXml("region_tree"), "complexSQL", macros);
		JSONArray filters = rlt.getJSONArray("filters");
		assertEquals("cond.REGION.REGION_NAME:11,REGION_ID:11,REGION_NAME:11,PARENT_ID:11", names(filters));
		assertEquals(".区.地区名称", filters.getJSONObject(0).getString("title"));

		// Without complexSQL, the SQL dataset orders gives its params and all seven column
		// filters.
		JSONObject sql = post("getPrivateDataSetColumn", "xmlInfo", datasetXml("orders"));
		assertEquals("region,beginDate", sql.getString("params"));
		assertEquals(7, sql.getJSONArray("filters").length());
	}

	@Test
	public void privateComplexSqlWithoutMacrosGivesItsResultColumns() throws Exception {
		// After renaming, the answer takes its name from the posted XML, not from a registered
		// dataset.
		String xml = datasetXml("region_tree").replace("name=\"region_tree\"", "name=\"private_tree\"");
		JSONObject rlt = post("getPrivateDataSetColumn", "xmlInfo", xml);
		assertEquals("private_tree", rlt.getString("name"));
		assertEquals("complex_sql", rlt.getString("type"));
		assertEquals("REGION_ID:11,REGION_NAME:11,PARENT_ID:11", names(rlt.getJSONArray("filters")));
	}
}
