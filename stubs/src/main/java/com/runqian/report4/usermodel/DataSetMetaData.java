// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

public class DataSetMetaData {

	private List<DataSetConfig> configs = new ArrayList<DataSetConfig>();

	public void addDataSetConfig(DataSetConfig config) {
		configs.add(config);
	}

	public DataSetConfig getDataSetConfig(int index) {
		return configs.get(index);
	}

	public int getDataSetConfigCount() {
		return configs.size();
	}
}
