package com.ixrotor.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class Base64UtilTest {

	@Test
	public void chineseRoundTrip() {
		String text = "{\"title\":\"订单金额\",\"editorArg\":\"上海-_-南京\"}";
		String encoded = Base64Util.Base64Encode(text);
		assertEquals("5Lit5paH", Base64Util.Base64Encode("中文"));
		assertEquals(text, Base64Util.Base64Decode(encoded));
	}

	@Test
	public void requestParameter() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("savePath", Base64Util.Base64Encode("/reportFiles/报表/"));
		assertEquals("/reportFiles/报表/", Base64Util.Base64Decode("savePath", req));
		assertEquals("", Base64Util.Base64Decode("missing", req));
	}
}
