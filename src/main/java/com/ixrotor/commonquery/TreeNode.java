package com.ixrotor.commonquery;

public class TreeNode {

	public TreeNode() {
	}

	public String getName() {
		return null;
	}

	public int getNodeID() {
		return 0;
	}

	public TreeNode getParentNode() {
		return null;
	}

	public String getValue() {
		return null;
	}

	public boolean isLeaf() {
		return false;
	}

	public void setLeaf(boolean a0) {
	}

	public void setName(String a0) {
	}

	public void setNodeID(int a0) {
	}

	public void setParentNode(TreeNode a0) {
	}

	public void setValue(String a0) {
	}
}
