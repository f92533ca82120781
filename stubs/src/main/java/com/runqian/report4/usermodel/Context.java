package com.runqian.report4.usermodel;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.semantics.SemanticsManager;
import java.util.Map;

public class Context {

	public Context() {
	}

	public String getDefDataSourceName() {
		return null;
	}

	public static Context getInitCtx() {
		return null;
	}

	public Map<String,String> getMacroMap(boolean a0) {
		return null;
	}

	public static String getMainDir() {
		return null;
	}

	public Map getParamMap(boolean a0) {
		return null;
	}

	public Object getParamValue(String a0) {
		return null;
	}

	public SemanticsManager getSemanticsManager() {
		return null;
	}

	public void setConnectionFactory(String a0, DataSource a1) {
	}

	public void setDataSet(String a0, DataSet a1) {
	}

	public void setDefDataSourceName(String a0) {
	}

	public void setMacroValue(String a0, String a1) {
	}

	public void setParamValue(String a0, Object a1) {
	}
}
