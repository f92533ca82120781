package com.runqian.report4.usermodel;

import com.runqian.report4.model.ReportDefine;

public class Engine {

	public Engine(ReportDefine a0, Context a1) {
	}

	public IReport calc() {
		return null;
	}
}
