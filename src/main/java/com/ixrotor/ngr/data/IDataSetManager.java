package com.ixrotor.ngr.data;

import java.util.List;
import javax.servlet.http.HttpServletRequest;

public interface IDataSetManager {

	DataSetInfo getDataSet(String a0, String a1);

	List<String> getDataSets(HttpServletRequest a0, String a1);

	String getEditStyle(String a0, String a1, String a2);

	void release();
}
