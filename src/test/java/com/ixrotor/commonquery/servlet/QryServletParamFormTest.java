/*
 * Exercises QryServlet's editStyle 3 path, which answers a JSON item list, and its editStyle 8
 * path, which answers tree XML. Both read a report and its Context from the HTTP session under the
 * names given in beanName and contextName. setUpSession loads orders.raq into a fresh
 * MockHttpSession before each test, so a test that replaces cqReport does not affect the others.
 * box and tree prepend their fixed parameters to the test's extra pairs and reuse post and items
 * from QryServletTest. One test runs a second, sessionless request in the middle of this one to
 * check that the session report is still used.
 */
package com.ixrotor.commonquery.servlet;

import static com.ixrotor.commonquery.servlet.QryServletTest.b64;
import static com.ixrotor.commonquery.servlet.QryServletTest.items;
import static com.ixrotor.commonquery.servlet.QryServletTest.post;
import static org.junit.Assert.assertEquals;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.util.ReportUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * QryServlet editStyle 3 and 8: the report and its Context in the session, as /reportSession.jsp puts them
 */
public class QryServletParamFormTest {

	/**
	 * Inserts before nodes a treeAdvance value that is JSON escaped inside JSON. Its
	 * nodesAdditionalProp has one entry per tree level, two here, each naming data source demo.
	 */
	static final String PAID_TREE_CONFIG = QryServletTest.REGION_CUSTOMER_TREE.replace("\"nodes\"",
			"\"treeAdvance\":\"{\\\"nodesAdditionalProp\\\":[{\\\"dataSource\\\":\\\"demo\\\"},{\\\"dataSource\\\":\\\"demo\\\"}]}\",\"nodes\"");

	/**
	 * Replaced before each test.
	 */
	private MockHttpSession session;

	@BeforeClass
	public static void setUpData() {
		// Static setup done once for the class; the relative path needs the project root as
		// working directory.
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		DataManagerUtils.registerDataSources();
	}

	@Before
	public void setUpSession() throws Exception {
		session = new MockHttpSession();
		// The stream is closed in finally even when ReportUtils.read throws.
		InputStream is = new FileInputStream(PathUtils.getAppPhyPath() + Context.getMainDir() + "/orders.raq");
		try {
			session.setAttribute("cqReport", ReportUtils.read(is));
		} finally {
			is.close();
		}
		// cqReport and cqContext are the names box and tree pass as beanName and contextName.
		session.setAttribute("cqContext", new Context());
	}

	private String box(String dataSourceName, String dataSetName, String filterExp, String... params) throws Exception {
		// 16 slots hold the eight fixed name/value pairs; the test's params follow from index 16
		// and must also come in pairs.
		String[] all = new String[params.length + 16];
		System.arraycopy(new String[] { "editStyle", "3", "beanName", "cqReport", "contextName", "cqContext",
				"dataSourceName", dataSourceName, "dataSetName", dataSetName, "codeColName", "REGION_ID",
				"dispColName", "REGION_NAME", "filterExp", filterExp }, 0, all, 0, 16);
		System.arraycopy(params, 0, all, 16, params.length);
		// items renders the answer as "disp=value;...".
		return items(new JSONArray(post(session, all)));
	}

	private String tree(String configs, String... params) throws Exception {
		// 8 slots hold four fixed pairs; configs is Base64-encoded, and the tree answer is
		// returned as-is.
		String[] all = new String[params.length + 8];
		System.arraycopy(new String[] { "editStyle", "8", "beanName", "cqReport", "contextName", "cqContext",
				"configs", b64(configs) }, 0, all, 0, 8);
		System.arraycopy(params, 0, all, 8, params.length);
		return post(session, all);
	}

	@Test
	public void datasetBoxOfReportDataSet() throws Exception {
		// With dataSourceName empty, regions comes from the session report; the filter leaves the
		// two regions whose parent is HD.
		assertEquals("Nanjing=NJ;Shanghai=SH", box("", "regions", "PARENT_ID=='HD'"));
	}

	@Test
	public void datasetBoxDefaultValues() throws Exception {
		// realvalue SH,BJ keeps only those codes, listed in dataset order (BJ before SH). Combined
		// with the HD filter, only SH is left. O'Brien matches no row without breaking the query.
		// Leaving out dataSourceName and filterExp acts like sending them empty.
		assertEquals("Beijing=BJ;Shanghai=SH", box("", "regions", "", "realvalue", "SH,BJ"));
		assertEquals("Shanghai=SH", box("", "regions", "PARENT_ID=='HD'", "realvalue", "SH,BJ"));
		assertEquals("Shanghai=SH", box("", "regions", "", "realvalue", "SH,O'Brien"));
		assertEquals("Beijing=BJ;Shanghai=SH", items(new JSONArray(post(session, "editStyle", "3", "beanName", "cqReport",
				"contextName", "cqContext", "dataSetName", "regions", "codeColName", "REGION_ID", "dispColName", "REGION_NAME",
				"realvalue", "SH,BJ"))));
	}

	@Test
	public void datasetBoxRowLimitThenSort() throws Exception {
		// the first 3 regions by id (BJ, CN, HB), sorted by name descending
		assertEquals("North=HB;China=CN;Beijing=BJ",
				box("", "regions", "", "maxRowCount", "3", "sortInfo", b64("REGION_NAME,true")));
		// complex SQL dataset of the data manager: the same limit
		assertEquals("Beijing=BJ;China=CN", box("demo", "region_tree", "", "maxRowCount", "2"));
	}

	@Test
	public void notEqualFiltersKeepTheirOperator() throws Exception {
		// dselect on a complex SQL dataset: SQL null compares false, so CN (no parent) is not listed
		assertEquals("Beijing=BJ;North=HB;East=HD", box("demo", "region_tree", "PARENT_ID!='HD'"));
		// dselect on a built-in dataset of the report
		session.setAttribute("cqReport", ReportUtils.read(new ByteArrayInputStream(("<report><dataSet name=\"codes\" "
				+ "type=\"builtin\" cols=\"REGION_ID,REGION_NAME\"><row><value>BJ</value><value>Beijing</value></row>"
				+ "<row><value>SH</value><value>Shanghai</value></row></dataSet></report>").getBytes("UTF-8"))));
		// On the builtin dataset, the != filter drops BJ and leaves SH.
		assertEquals("Shanghai=SH", box("", "codes", "REGION_ID!='BJ'"));
		// Turning the first level's filter into != lists the regions of non-PAID orders with those
		// orders' customers.
		String tree = tree(PAID_TREE_CONFIG.replace("STATUS=='PAID'", "STATUS!='PAID'"));
		assertEquals("<dataset leafOnly=\"0\" multi=\"1\"><node disp=\"全部\" value=\"全部\">"
				+ "<node state=\"unchecked\" disp=\"BJ\" value=\"BJ\"><node state=\"unchecked\" disp=\"Acme\" value=\"5\"></node>"
				+ "<node state=\"unchecked\" disp=\"Cedar\" value=\"9\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"HB\" value=\"HB\"><node state=\"unchecked\" disp=\"Falcon\" value=\"12\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"NJ\" value=\"NJ\"><node state=\"unchecked\" disp=\"Cedar\" value=\"3\"></node>"
				+ "<node state=\"unchecked\" disp=\"Delta\" value=\"10\"></node></node>"
				+ "<node state=\"unchecked\" disp=\"SH\" value=\"SH\"><node state=\"unchecked\" disp=\"Bluebird\" value=\"2\"></node>"
				+ "<node state=\"unchecked\" disp=\"Falcon\" value=\"7\"></node></node></node></dataset>", tree);
	}

	@Test
	public void mobileRequestMeanwhileLeavesTheSessionReport() throws Exception {
		// a mobile request runs while this one reads beanName: this one still takes the report from its session
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/qryServlet") {
			@Override
			public String getParameter(String name) {
				// Blocks the read of beanName until a sessionless mobile request on another thread
				// has finished, so that request runs in the middle of this one's parameter
				// reading.
				if ("beanName".equals(name)) {
					Thread mobile = new Thread(() -> {
						try {
							post(null, "isMobile", "1");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					});
					mobile.start();
					try {
						// join fixes the interleaving: the mobile request completes before
						// beanName's value is returned.
						mobile.join();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return super.getParameter(name);
			}
		};
		// Only this request carries the session; the mobile one posts with none.
		req.setSession(session);
		String[] params = { "editStyle", "3", "beanName", "cqReport", "contextName", "cqContext", "dataSourceName", "",
				"dataSetName", "regions", "codeColName", "REGION_ID", "dispColName", "REGION_NAME", "filterExp", "PARENT_ID=='HD'" };
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		new QryServlet().doPost(req, res);
		// The same answer as datasetBoxOfReportDataSet, so the concurrent request left this one's
		// report in place.
		assertEquals("Nanjing=NJ;Shanghai=SH", items(new JSONArray(res.getContentAsString().trim())));
	}

	@Test
	public void datasetTree() throws Exception {
		// The session path yields the same XML as the reportless tree in QryServletTest.
		assertEquals(QryServletTest.PAID_TREE, tree(PAID_TREE_CONFIG));
	}

	@Test
	public void datasetTreeDefaultValues() throws Exception {
		// realvalue SH,1 comes back Base64-encoded as code,display per level: region SH shows SH,
		// and order 1 shows Acme.
		assertEquals("SH,SH;1,Acme", Base64Util.Base64Decode(tree(PAID_TREE_CONFIG, "realvalue", "SH,1")));
	}

	@Test
	public void datasetTreeDefaultValuesPairNamesWithTheirCodesAndEndOnCyclingLevelWithoutRows() throws Exception {
		// One level of orders showing CUSTOMER. Order 5 is also Acme, so with one node per name
		// only 1 keeps it, and 1,5,2 answers 1,Acme;2,Bluebird.
		String config = "{\"rootTitle\":\"R\",\"leafOnly\":\"0\",\"multi\":\"1\",\"treeAdvance\":\"{\\\"nodesAdditionalProp\\\":"
				+ "[{\\\"dataSource\\\":\\\"demo\\\"}]}\",\"nodes\":[{\"dataset\":\"orders\",\"disp\":\"CUSTOMER\",\"value\":\"ORDER_ID\",\"filter\":\"\"}]}";
		assertEquals("1,Acme;2,Bluebird", Base64Util.Base64Decode(tree(config, "realvalue", "1,5,2")));
		// With endCycle 1, XX matches no row and the answer decodes to an empty string.
		assertEquals("", Base64Util.Base64Decode(tree(config.replace("\"nodes\"", "\"endCycle\":1,\"nodes\""), "realvalue", "XX")));
	}

	@Test
	public void datasetTreeOfReportOnServerPath() throws Exception {
		// beanName names no session attribute. isUseServerPath true with a Base64 raqServerPath
		// loads the report from that path, and the tree still matches PAID_TREE.
		assertEquals(QryServletTest.PAID_TREE, post(session, "editStyle", "8", "beanName", "noReport",
				"contextName", "cqContext", "isUseServerPath", "true",
				"raqServerPath", b64(Context.getMainDir() + "/orders.raq"), "configs", b64(PAID_TREE_CONFIG)));
	}
}
