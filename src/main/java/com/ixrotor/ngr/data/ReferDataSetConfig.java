package com.ixrotor.ngr.data;

import com.runqian.report4.usermodel.DataSetConfig;

public class ReferDataSetConfig extends DataSetConfig {

	public DataSetConfig getRealDataset() {
		return null;
	}
}
