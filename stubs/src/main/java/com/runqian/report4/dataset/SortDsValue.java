package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.Context;
import java.util.List;

public class SortDsValue {

	public static void sort(List a0, List a1, List a2, Context a3, DataSet a4, boolean a5) {
	}
}
