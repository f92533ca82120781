/*
 * Plain tree node record linked only upward through parentNode; children are not stored, so a walk
 * goes only from a node to its ancestors.
 */
package com.ixrotor.commonquery;

/**
 * 树的节点：编号、显示名、值、父节点、是否叶子
 */
public class TreeNode {

	private int nodeID;
	private String name;
	private String value;
	/**
	 * Stays null unless set, which is how a root node looks.
	 */
	private TreeNode parentNode;
	/**
	 * Defaults to false until setLeaf is called.
	 */
	private boolean leaf;

	public TreeNode() {
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public TreeNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeNode parentNode) {
		this.parentNode = parentNode;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
}
