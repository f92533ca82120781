/*
 * Groups a parsed data set configuration with its parameter and macro lists.
 * DataSetFacotry.importXML builds it, and DataSetTools reads it when filling a Context.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.runqian.report4.usermodel.DataSetConfig;
import java.util.List;

/**
 * 数据管理中的数据集：数据集配置、参数、宏
 */
public class DataSetInfo {

	private DataSetConfig config;
	private List<Param> params;
	private List<Macro> macros;

	public DataSetInfo(DataSetConfig config, List<Param> params, List<Macro> macros) {
		this.config = config;
		this.params = params;
		this.macros = macros;
	}

	public DataSetConfig getConfig() {
		return config;
	}

	public List<Macro> getMacros() {
		return macros;
	}

	public List<Param> getParams() {
		return params;
	}
}
