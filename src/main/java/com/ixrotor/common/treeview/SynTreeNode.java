/*
 * Node of an asynchronously loaded tree, filled through setters and turned into a JSON object by
 * toJSON. TreeViewServlet collects these objects into its response array. The optional SynTree
 * adds the shared multiSelect and srcId fields to every node that references it.
 */
package com.ixrotor.common.treeview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步树节点，由TreeViewServlet按toJSON()输出
 */
public class SynTreeNode {

	private SynTree tree;
	private String id;
	private String text;
	private String dispHtml;
	private boolean hasChildren;
	private String type;
	private int nodeLevel;
	private boolean checked;
	private boolean editStyle;
	private boolean autoSelectChildren;
	private String parentsNodeIndex;
	private String maxRow;

	public SynTreeNode(SynTree tree) {
		this.tree = tree;
	}

	public void setAutoSelectChildren(boolean autoSelectChildren) {
		this.autoSelectChildren = autoSelectChildren;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setDispHtml(String dispHtml) {
		this.dispHtml = dispHtml;
	}

	public void setEditStyle(boolean editStyle) {
		this.editStyle = editStyle;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMaxRow(String maxRow) {
		this.maxRow = maxRow;
	}

	public void setNodeLevel(int nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	public void setParentsNodeIndex(String parentsNodeIndex) {
		this.parentsNodeIndex = parentsNodeIndex;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 节点的JSON形式；未设置的字符串属性不输出
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// With org.json, putting a null value removes the key, so unset string fields are left out
		// while the booleans and nodeLevel are always written.
		json.put("id", id);
		json.put("text", text);
		json.put("dispHtml", dispHtml);
		json.put("hasChildren", hasChildren);
		json.put("type", type);
		json.put("nodeLevel", nodeLevel);
		json.put("checked", checked);
		json.put("editStyle", editStyle);
		json.put("autoSelectChildren", autoSelectChildren);
		json.put("parentsNodeIndex", parentsNodeIndex);
		json.put("maxRow", maxRow);
		// A node built with a null tree has no multiSelect or srcId entry at all.
		if (tree != null) {
			json.put("multiSelect", tree.isMultiSelect());
			json.put("srcId", tree.getSrcId());
		}
		return json;
	}
}
