package com.runqian.report4.view.html;

import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.Context;

public class HtmlReport {

	public static com.runqian.report4.dataset.Group view2Group(Context a0, View a1, String a2, String a3, String a4, String a5, String a6, Object a7, Object a8, boolean a9) {
		return null;
	}
}
