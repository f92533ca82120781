package com.ixrotor.common.treeview;

public class SynTreeNode {

	public SynTreeNode(SynTree a0) {
	}

	public void setAutoSelectChildren(boolean a0) {
	}

	public void setChecked(boolean a0) {
	}

	public void setDispHtml(String a0) {
	}

	public void setEditStyle(boolean a0) {
	}

	public void setHasChildren(boolean a0) {
	}

	public void setId(String a0) {
	}

	public void setMaxRow(String a0) {
	}

	public void setNodeLevel(int a0) {
	}

	public void setParentsNodeIndex(String a0) {
	}

	public void setText(String a0) {
	}

	public void setType(String a0) {
	}
}
