package com.fendavik.resource.entity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DefaultEntityServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		PathUtils.setAppPhyPath(tmp.getRoot().getAbsolutePath());
	}

	@Test
	public void getListRemoveFilesWrittenByAdd() throws Exception {
		CommonQueryEntityService service = new CommonQueryEntityService();
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("jsonStr", Base64Util.Base64Encode("{\"title\":\"订单查询\"}"));
		req.addParameter("filePath", "/reportFiles/fast/");
		req.addParameter("fileName", "orders");
		assertEquals("success", service.add(req, new MockHttpServletResponse(), ""));

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("filePath", "/reportFiles/fast/");
		param.put("fileName", "orders");
		assertEquals("{\"title\":\"订单查询\"}", service.get(param));
		assertEquals("[\"orders\"]", service.list(param));

		MockHttpServletRequest removeReq = new MockHttpServletRequest();
		removeReq.addParameter("filePath", "/reportFiles/fast/");
		removeReq.addParameter("fileName", "orders");
		assertEquals("success", service.remove(removeReq, new MockHttpServletResponse(), ""));
		assertFalse(new File(tmp.getRoot(), "reportFiles/fast/orders.json").exists());
		assertEquals("[]", service.list(param));
	}
}
