package com.ixrotor.mis2.resourcetree;

public class ResourceInfo {

	public String getResServerPath() {
		return null;
	}

	public int getResType() {
		return 0;
	}
}
