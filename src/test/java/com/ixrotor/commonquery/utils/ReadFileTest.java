package com.ixrotor.commonquery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;

/**
 * ReadFile.getJsonContent on an application root in a temporary folder.
 */
public class ReadFileTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@After
	public void restoreAppPath() {
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
	}

	private void write(String path, String text) throws Exception {
		File f = new File(root.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String resourceXml(String querys) {
		return "<report><querys>" + querys + "</querys><mainDatasetName>ORDERS</mainDatasetName><datasetType>0</datasetType>"
				+ "<mainDataSourceName>demo</mainDataSourceName><fieldTitleMap>"
				+ "<fieldTitleEntry title=\"客户\" field=\"CUSTOMER\" dataType=\"11\"/>"
				+ "<fieldTitleEntry title=\"金额\" field=\"AMOUNT\" dataType=\"7\"/></fieldTitleMap></report>";
	}

	@Test
	public void jsonFileIsReadAsText() throws Exception {
		PathUtils.setAppPhyPath(root.getRoot().getAbsolutePath());
		write("reportFiles/orders_arg.json", "{\"version\":\"2\",\n\"groups\":[]}\n");
		assertEquals("{\"version\":\"2\",\"groups\":[]}",
				ReadFile.getJsonContent(root.getRoot().getAbsolutePath() + "\\reportFiles//orders_arg.json"));
	}

	@Test
	public void raqGivesItsCommonQueryOrTheArgJson() throws Exception {
		PathUtils.setAppPhyPath(root.getRoot().getAbsolutePath());
		write("reportFiles/freedom/a.raq", "<report><property name=\"commonQuery\">{\"version\":\"1.0\"}</property></report>");
		write("reportFiles/freedom/a_arg.json", "{\"version\":\"arg\"}");
		write("reportFiles/freedom/b.raq", "<report><macro name=\"m\" value=\"1=1\"/></report>");
		write("reportFiles/freedom/b_arg.json", "{\"version\":\"arg\"}");
		assertEquals("{\"version\":\"1.0\"}", ReadFile.getJsonContent("/reportFiles/freedom/a.raq"));
		assertEquals("{\"version\":\"arg\"}", ReadFile.getJsonContent("/reportFiles/freedom/b.raq"));
	}

	@Test
	public void resourceXmlGivesItsQuerysOrADefaultPanel() throws Exception {
		PathUtils.setAppPhyPath(root.getRoot().getAbsolutePath());
		String used = "{\"groups\":[{\"name\":\"ORDERS\",\"filters\":[{\"name\":\"AMOUNT\",\"compare\":3}]}]}";
		String unused = "{\"groups\":[{\"name\":\"ORDERS\",\"filters\":[{\"name\":\"AMOUNT\",\"compare\":0}]}]}";
		write("reportFiles/fast/used.xml", resourceXml(Base64Util.Base64Encode(used)));
		write("reportFiles/fast/unused.xml", resourceXml(Base64Util.Base64Encode(unused)));
		write("reportFiles/fast/empty.xml", resourceXml(""));

		assertFalse(new JSONObject(ReadFile.getJsonContent("/reportFiles/fast/used.xml")).has("createType"));
		// no condition compares anything: the panel is marked as generated
		assertEquals("1", new JSONObject(ReadFile.getJsonContent("/reportFiles/fast/unused.xml")).getString("createType"));
		// empty <querys>: one filter per field title
		JSONObject created = new JSONObject(ReadFile.getJsonContent("/reportFiles/fast/empty.xml"));
		assertEquals("1", created.getString("createType"));
		JSONObject group = created.getJSONArray("groups").getJSONObject(0);
		assertEquals("demo", group.getString("dataSource"));
		JSONArray filters = group.getJSONArray("filters");
		assertEquals(2, filters.length());
		assertEquals("客户", filters.getJSONObject(0).getString("title"));
		assertEquals("AMOUNT", filters.getJSONObject(1).getString("name"));
		assertEquals("7", filters.getJSONObject(1).getString("dataType"));
	}
}
