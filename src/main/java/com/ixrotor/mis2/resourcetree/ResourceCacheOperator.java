package com.ixrotor.mis2.resourcetree;

public class ResourceCacheOperator {

	public ResourceCacheOperator() {
	}

	public ResourceInfo getResource(String a0) {
		return null;
	}
}
