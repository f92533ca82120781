package com.ixrotor.ngr.data.managers;

import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class DataSetTools {

	public static DataSet calcDataSet(Context a0, DataSetConfig a1, SQLDataSetFactory a2, boolean a3) {
		return null;
	}

	public static Context getContext(org.jdom.Document a0, HttpServletRequest a1) {
		return null;
	}

	public static Context getContext(String a0, String a1, HttpServletRequest a2) {
		return null;
	}

	public static DataSet getDataSet(DataSetConfig a0, HttpServletRequest a1, boolean a2) {
		return null;
	}

	public static DataSet getDataSet(String a0, HttpServletRequest a1, boolean a2) {
		return null;
	}

	public static DataSet getDataSet(String a0, String a1, HttpServletRequest a2, boolean a3, String a4, String a5) {
		return null;
	}

	public static DataSetConfig getDataSetConfig(String a0, String a1) {
		return null;
	}

	public static String getDataSetConfigContent(String a0, String a1) {
		return null;
	}

	public static List getDataSetParams(String a0) {
		return null;
	}

	public static String getDataSetStructure(String a0) {
		return null;
	}

	public static String getDataSetStructure(String a0, String a1) {
		return null;
	}
}
