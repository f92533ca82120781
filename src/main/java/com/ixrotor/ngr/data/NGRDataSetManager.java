package com.ixrotor.ngr.data;

import java.util.List;

public class NGRDataSetManager {

	public NGRDataSetManager() {
	}

	public List<String> getSubjectDataSet(String a0) {
		return null;
	}
}
