package com.runqian.report4.util;

import com.runqian.report4.usermodel.IReport;
import java.io.InputStream;

public class ReportUtils {

	public static IReport read(InputStream a0) {
		return null;
	}
}
