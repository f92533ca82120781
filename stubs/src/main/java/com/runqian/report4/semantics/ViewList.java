// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.semantics;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewList {

	private Map<String, View> views = new LinkedHashMap<String, View>();

	public void addView(View view) {
		views.put(view.getViewName(), view);
	}

	/**
	 * @return 无此视图时为null
	 */
	public View getView(String name) {
		return views.get(name);
	}
}
