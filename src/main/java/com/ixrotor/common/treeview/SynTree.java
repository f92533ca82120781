package com.ixrotor.common.treeview;

public class SynTree {

	public SynTree() {
	}

	public void setMultiSelect(boolean a0) {
	}

	public void setSrcId(String a0) {
	}
}
