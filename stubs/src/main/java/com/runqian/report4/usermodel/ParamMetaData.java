// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

public class ParamMetaData {

	private List<ParamItem> params = new ArrayList<ParamItem>();

	public void addParam(String name, String value) {
		params.add(new ParamItem(name, value));
	}

	public ParamItem getParam(int index) {
		return params.get(index);
	}

	public int getParamCount() {
		return params.size();
	}
}
