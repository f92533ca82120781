/*
 * Lists only the subject data sets of a data source, sorted by name, through
 * DataSetManagerImpl.listDataSets.
 */
package com.ixrotor.ngr.data;

import java.util.List;

public class NGRDataSetManager {

	public NGRDataSetManager() {
	}

	/**
	 * 数据源下的主题数据集(数据集XML根元素subject="true")
	 */
	public List<String> getSubjectDataSet(String dataSourceName) {
		return DataSetManagerImpl.listDataSets(dataSourceName, true);
	}
}
