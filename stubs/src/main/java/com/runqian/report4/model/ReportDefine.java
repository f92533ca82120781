// Stand-in for a class of the outside report engine (small working replacement).
package com.runqian.report4.model;

import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import java.util.Map;

/**
 * 报表定义：数据集、参数、宏和自定义属性；没有的部分为null
 */
public class ReportDefine implements IReport {

	private DataSetMetaData dataSetMetaData;
	private ParamMetaData paramMetaData;
	private MacroMetaData macroMetaData;
	private Map<String, String> customProperties;

	public ReportDefine(DataSetMetaData dataSetMetaData, ParamMetaData paramMetaData, MacroMetaData macroMetaData,
			Map<String, String> customProperties) {
		this.dataSetMetaData = dataSetMetaData;
		this.paramMetaData = paramMetaData;
		this.macroMetaData = macroMetaData;
		this.customProperties = customProperties;
	}

	public Map getCustomProperties() {
		return customProperties;
	}

	public DataSetMetaData getDataSetMetaData() {
		return dataSetMetaData;
	}

	public MacroMetaData getMacroMetaData() {
		return macroMetaData;
	}

	public ParamMetaData getParamMetaData() {
		return paramMetaData;
	}
}
