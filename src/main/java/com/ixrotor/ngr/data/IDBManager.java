package com.ixrotor.ngr.data;

import com.runqian.report4.ide.base.DataSource;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public interface IDBManager {

	DataSource getDataSource(String a0);

	List<String> getDataSources(HttpServletRequest a0);

	String getTableColumnEditStyle(String a0, String a1, String a2, String a3);

	void release();
}
