package com.runqian.report4.cache;

public class ReportCache {

	public void getReport(boolean a0) {
	}
}
