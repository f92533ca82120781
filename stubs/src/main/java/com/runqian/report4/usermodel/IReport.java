package com.runqian.report4.usermodel;

import java.util.Map;

public interface IReport {

	Map getCustomProperties();

	DataSetMetaData getDataSetMetaData();
}
