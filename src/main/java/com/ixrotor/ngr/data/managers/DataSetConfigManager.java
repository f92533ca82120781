package com.ixrotor.ngr.data.managers;

import com.runqian.report4.usermodel.DataSetConfig;

public class DataSetConfigManager {

	public static DataSetConfig getDataSetConfig(org.jdom.Document a0) {
		return null;
	}
}
