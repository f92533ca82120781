/*
 * Holds settings shared by all nodes of one tree response, which SynTreeNode.toJSON copies into
 * each node.
 */
package com.ixrotor.common.treeview;

/**
 * 异步树：同一次请求返回的节点共用的属性
 */
public class SynTree {

	private boolean multiSelect = false;

	private String srcId = "";

	public SynTree() {
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	boolean isMultiSelect() {
		return multiSelect;
	}

	String getSrcId() {
		return srcId;
	}
}
