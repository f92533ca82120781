package com.runqian.base4.util;

import com.runqian.base4.util.upload.SmartUploadException;
import java.io.ByteArrayInputStream;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Upload {

	public Upload(ServletConfig a0, HttpServletRequest a1, HttpServletResponse a2) throws SmartUploadException {
	}

	public ByteArrayInputStream getByteArrayInputStream(int a0) {
		return null;
	}
}
