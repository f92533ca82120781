/*
 * Data set config that stands for another data set. It keeps its own name and data source but
 * carries the target's config, which DataSetTools.calcDataSet swaps in before computing.
 */
package com.ixrotor.ngr.data;

import com.runqian.report4.usermodel.DataSetConfig;

/**
 * 引用数据集：以自己的名称引用同一数据源下的另一个数据集(type="refer"，属性refer为被引用的数据集名)
 */
public class ReferDataSetConfig extends DataSetConfig {

	private String name;
	private String dataSourceName;
	private DataSetConfig realDataset;

	public ReferDataSetConfig(String name, String dataSourceName, DataSetConfig realDataset) {
		this.name = name;
		this.dataSourceName = dataSourceName;
		// realDataset is null when the referenced data set file is missing or cannot be parsed.
		this.realDataset = realDataset;
	}

	public String getName() {
		return name;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public DataSetConfig getRealDataset() {
		return realDataset;
	}
}
