/*
 * Pairs a registered resource's numeric type with its server path. ResourceCacheOperator builds it
 * from the type and path attributes.
 */
package com.ixrotor.mis2.resourcetree;

/**
 * 资源：类型(18复杂报表 13单元格报表 12快速报表 14软件包报表)、服务器上的路径
 */
public class ResourceInfo {

	private int resType;
	private String resServerPath;

	public ResourceInfo(int resType, String resServerPath) {
		this.resType = resType;
		this.resServerPath = resServerPath;
	}

	public String getResServerPath() {
		return resServerPath;
	}

	public int getResType() {
		return resType;
	}
}
