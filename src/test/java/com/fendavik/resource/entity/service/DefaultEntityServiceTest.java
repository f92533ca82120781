/*
 * Drives EntityServiceServlet with mock POST requests against a temporary application root. It
 * checks both the text each method answers and the files left on disk under reportFiles/fast.
 */
package com.fendavik.resource.entity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * CommonQueryEntityService through EntityServiceServlet (serviceClass as in web.xml): add/update are its own,
 * get/list/remove the base's, on the same files.
 */
public class DefaultEntityServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EntityServiceServlet servlet;

	@Before
	public void setUp() throws Exception {
		// Pointing the application path at a fresh temporary folder gives every test an empty
		// root. So list starts empty, and a removed file can be checked directly on disk.
		PathUtils.setAppPhyPath(tmp.getRoot().getAbsolutePath());
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter(EntityServiceServlet.PARAM_SERVICE_CLASS, CommonQueryEntityService.class.getName());
		servlet = new EntityServiceServlet();
		servlet.init(config);
	}

	/**
	 * Builds one request the way the front end sends it: filePath is fixed, implType is empty, and
	 * jsonStr is Base64-encoded and added only when a body is given. Returns the raw response
	 * text.
	 */
	private String call(String method, String fileName, String json) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/mis2/entityService");
		req.addParameter("method", method);
		req.addParameter("implType", "");
		req.addParameter("filePath", "/reportFiles/fast/");
		req.addParameter("fileName", fileName);
		if (json != null) {
			req.addParameter("jsonStr", Base64Util.Base64Encode(json));
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(req, resp);
		return resp.getContentAsString();
	}

	@Test
	public void addUpdateGetListRemove() throws Exception {
		assertEquals("success", call("add", "orders", "{\"title\":\"订单查询\"}"));
		assertEquals("success", call("update", "orders", "{\"title\":\"订单\"}"));
		// get answers the stored JSON text itself, so it must equal the body of the last update
		// exactly.
		assertEquals("{\"title\":\"订单\"}", call("get", "orders", null));
		// list answers a JSON array of entity names without the .json extension that the file on
		// disk carries.
		assertEquals("[\"orders\"]", call("list", "", null));

		assertEquals("success", call("remove", "orders", null));
		assertFalse(new File(tmp.getRoot(), "reportFiles/fast/orders.json").exists());
		assertEquals("[]", call("list", "", null));
	}

	@Test
	public void addThatCannotWriteIsNoSuccess() throws Exception {
		// A directory standing at the target file's path makes the write fail. The answer is then
		// a JSON object with success false, not the plain text success.
		assertTrue(new File(tmp.getRoot(), "reportFiles/fast/orders.json").mkdirs());
		assertFalse(new JSONObject(call("add", "orders", "{}")).getBoolean("success"));
	}

	@Test
	public void missingEntityAndParentSegments() throws Exception {
		JSONObject error = new JSONObject(call("get", "orders", null));
		assertFalse(error.getBoolean("success"));
		// The error message ends with the path, relative to the application root, that the servlet
		// looked for.
		assertTrue(error.getString("message").endsWith("/reportFiles/fast/orders.json"));
		try {
			// A parent segment given as fileName must raise IllegalArgumentException before
			// anything is written, which leaves the temporary root empty.
			call("add", "..", "{}");
		} catch (IllegalArgumentException e) {
			assertEquals(0, tmp.getRoot().list().length);
			return;
		}
		throw new AssertionError("\"..\" was accepted");
	}
}
