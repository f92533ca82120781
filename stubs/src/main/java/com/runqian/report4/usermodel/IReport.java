// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.usermodel;

import java.util.Map;

public interface IReport {

	/**
	 * @return 自定义属性（如commonQuery、dataSetConfigJSON），没有时为null
	 */
	Map getCustomProperties();

	DataSetMetaData getDataSetMetaData();
}
