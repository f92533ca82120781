package com.ixrotor.ngr.data;

import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.runqian.report4.usermodel.DataSetConfig;
import java.util.List;

public class DataSetInfo {

	public DataSetConfig getConfig() {
		return null;
	}

	public List<Macro> getMacros() {
		return null;
	}

	public List<Param> getParams() {
		return null;
	}
}
