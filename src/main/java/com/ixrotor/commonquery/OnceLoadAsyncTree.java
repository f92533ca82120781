/*
 * Builds the nodes for one level of a lazily expanded tree from a complete tree that the caller
 * sends as Base64-encoded JSON in treeData. getTreeNodes decodes the request and its customParams
 * object, and uses getCurrLevel to tell the first level from deeper ones. For deeper levels it
 * calls findCurrentNodeChildren to find the expanded node by id. Ids listed in inputRealValue are
 * marked checked, and the list is cut to a row cap before it is returned. MAX_ROW, isEditStyle,
 * autoSelectChildren, paramMap and parentsNodeIndex are instance state that each call rewrites.
 */
package com.ixrotor.commonquery;

import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.treeview.ITreeView;
import com.ixrotor.common.treeview.SynTree;
import com.ixrotor.common.treeview.SynTreeNode;
import com.ixrotor.common.util.Base64Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceLoadAsyncTree implements ITreeView {

	private Map paramMap;
	private int MAX_ROW = 500;
	private boolean isEditStyle = false;
	private boolean autoSelectChildren = false;

	private String parentsNodeIndex = "";

	private static List<String> selectedList = new ArrayList<String>();

	private static JSONArray treeJsonArray = null;

	/**
	 * Returns an empty list whenever anything throws, because the catch only logs and maxResult is
	 * still its initial empty list. This covers missing customParams keys, bad JSON and a root
	 * value without an underscore.
	 */
	public List<SynTreeNode> getTreeNodes(Map paramMap) {
		List<SynTreeNode> result = new ArrayList<SynTreeNode>();
		List<SynTreeNode> maxResult = new ArrayList<SynTreeNode>();
		this.paramMap = paramMap;
		String params = (String) paramMap.get("customParams");

		String parentsValue = (String) paramMap.get("parentsValue");
		// After decoding, parentsValue is a comma-separated path of ancestor ids, and only its
		// last id is used below.
		parentsValue = (parentsValue == null ? "" : Base64Util.Base64Decode(parentsValue));
		parentsNodeIndex = (String) (paramMap.get("parentsNodeIndex") == null ? "" : paramMap.get("parentsNodeIndex"));
		String inputRealValue = (String) (paramMap.get("inputRealValue") == null ? "" : paramMap.get("inputRealValue"));
		List<String> selectedList = new ArrayList<String>();
		JSONObject paramsJson = null;
		try {
			paramsJson = new JSONObject(params);
			int currLevel = getCurrLevel();
			String rootValue = "";
			String parentCondition = "";

			// After decoding, a value like "a,b" selects the ids a and b, and an empty value
			// selects nothing.
			inputRealValue = Base64Util.Base64Decode(inputRealValue);
			if (!"".equals(inputRealValue)) {
				String[] realValueArray = inputRealValue.split(",");
				for (String s : realValueArray) {
					selectedList.add(s);
				}
			}
			String jsonStr;
			// getString throws when a key is absent, so currentParamStr, reportType, configs,
			// realValue and srcId are all required.
			String currentParamStr = Base64Util.Base64Decode(paramsJson.getString("currentParamStr"));
			String reportType = paramsJson.getString("reportType");
			String tree = Base64Util.Base64Decode(paramsJson.getString("configs")).trim();
			String realValue = Base64Util.Base64Decode(paramsJson.getString("realValue"));
			String srcId = Base64Util.Base64Decode(paramsJson.getString("srcId"));

			jsonStr = paramsJson.has("jsonStr") ? (Base64Util.Base64Decode(paramsJson.getString("jsonStr"))) : "";
			// When topN is absent MAX_ROW keeps its current value, so a topN from an earlier call
			// on this instance stays in force.
			MAX_ROW = paramsJson.has("topN") ? (paramsJson.getInt("topN")) : MAX_ROW;
			isEditStyle = (paramsJson.has("editStyle") && !"".equals(paramsJson.getString("editStyle")));
			autoSelectChildren = (paramsJson.has("autoSelectChildren") && paramsJson.getBoolean("autoSelectChildren"));

			boolean matchTree = paramsJson.has("matchTree")  ? paramsJson.getBoolean("matchTree") : false;
			String matchValue = paramsJson.has("matchValue") ? Base64Util.Base64Decode(paramsJson.getString("matchValue")) : "";
			int maxRow = paramsJson.has("maxRow") ? paramsJson.getInt("maxRow") : 10;

			// With no treeData, or an empty one, result stays empty and an empty list is returned.
			if(paramMap.containsKey("treeData")){
				if(!"".equals(paramMap.get("treeData"))){
					String treeHtmlContent = (String)paramMap.get("treeData");
					treeHtmlContent = Base64Util.Base64Decode(treeHtmlContent);
					JSONArray treeJsonArray = new JSONArray(treeHtmlContent);
					JSONObject jsonobj = new JSONObject(tree);
					// configs must hold an integer multi, and 1 turns on multi-select for every
					// node built below.
					boolean isMulti = jsonobj.getInt("multi") == 1;
					// 取第一级
					JSONObject rootObj = treeJsonArray.getJSONObject(0);
					// Level 1 yields only the first element of the tree array, always flagged as
					// having children and given node level 2.
					if (currLevel == 1) {
						//进行第一级树的渲染，只有一个节点
						SynTree st = new SynTree();
						st.setMultiSelect(isMulti);
						st.setSrcId(srcId);
						SynTreeNode stn = new SynTreeNode(st);
						stn.setId(rootObj.getString("id"));
						stn.setText(rootObj.getString("text"));
						stn.setDispHtml(rootObj.getString("htmltext"));
						stn.setHasChildren(true);
						stn.setType("1");
						stn.setNodeLevel(currLevel + 1);
						stn.setChecked(selectedList.contains(rootObj.getString("id")));
						stn.setEditStyle(isEditStyle);
						stn.setAutoSelectChildren(autoSelectChildren);
						stn.setParentsNodeIndex(parentsNodeIndex);
						result.add(stn);
					} else {
						//获取当前节点的id值，去JSONTree里找到它的children数组
						String[] parentArray = parentsValue.split(",");
						// The expanded node is the last id in the ancestor path, so for "r,a,b"
						// the children of b are returned.
						String curNodeId = parentArray[parentArray.length -1];
						JSONArray children = findCurrentNodeChildren(treeJsonArray, curNodeId);
						for(int i = 0; i < children.length(); i++) {
							JSONObject childObj = children.getJSONObject(i);
							SynTree st = new SynTree();
							st.setMultiSelect(isMulti);
							st.setSrcId(srcId);
							SynTreeNode stn = new SynTreeNode(st);
							stn.setId(childObj.getString("id"));
							stn.setText(childObj.getString("text"));
							stn.setDispHtml(childObj.getString("htmltext"));
							//判断当前节点有没有下级
							stn.setHasChildren(childObj.has("children") ? (childObj.getJSONArray("children").length() > 0) : false);
							stn.setType("1");
							stn.setNodeLevel(currLevel + 1);
							//判断该节点是否勾选
							stn.setChecked(selectedList.contains(childObj.getString("id")));
							stn.setEditStyle(isEditStyle);
							stn.setAutoSelectChildren(autoSelectChildren);
							stn.setParentsNodeIndex(parentsNodeIndex);
							result.add(stn);
						}
					}
				}
			}
			//是否树筛选模式
			if (matchTree && result.size() > maxRow) {
				maxResult = new ArrayList<SynTreeNode>();
				for (int i = 0; i < maxRow; i++) {
					SynTreeNode synTreeNode = result.get(i);
					synTreeNode.setMaxRow(maxRow +"");
					maxResult.add(synTreeNode);
				}
			} else {
				if (result.size() > MAX_ROW) {
					maxResult = new ArrayList<SynTreeNode>();
					for (int i = 0; i < MAX_ROW; i++) {
						SynTreeNode synTreeNode = result.get(i);
						synTreeNode.setMaxRow(result.size() +"");
						maxResult.add(synTreeNode);
					}
				} else {
					maxResult = result;
				}
			}
			selectedList.clear();
		} catch (Exception e) {
			GEZLoggerManager.log("前台异步树出错!", GEZLoggerManager.LOGLEVEL_ERROR,
					"错误方法：com.ixrotor.commonquery.OnceLoadAsyncTree getTreeNodes");
		}
		return maxResult;
	}

	/**
	 * 根据JSONTree节点的参数Id，利用递归去数据集里找到底下节点
	 * @param treeJsonArray：数据集
	 * @param curNodeId ：参数Id
	 * @return 该节点的children数组，找不到时为空数组
	 */
	private JSONArray findCurrentNodeChildren(JSONArray treeJsonArray, String curNodeId) {
		// Depth-first search in which the first node whose id matches returns its own children
		// array. A match with an empty array counts as not found, so the search goes on and a
		// later node with the same id can supply children. A matching node without a children key
		// throws, which is caught and yields an empty array.
		JSONArray rsArray = new JSONArray();
		try {
			for(int i = 0; i < treeJsonArray.length(); i++) {
				JSONObject childObj = treeJsonArray.getJSONObject(i);
				if (childObj.getString("id").equals(curNodeId)) {
					rsArray = childObj.getJSONArray("children");
					return rsArray;
				}
				JSONArray childArray = childObj.has("children") ? childObj.getJSONArray("children") : new JSONArray();
				if (childArray.length() != 0) {
					JSONArray found = findCurrentNodeChildren(childArray, curNodeId);
					if (found.length() != 0) {
						return found;
					}
				}
			}
		} catch (JSONException e) {
			GEZLoggerManager.log("前台异步树出错!", GEZLoggerManager.LOGLEVEL_ERROR,
				"错误方法：com.ixrotor.commonquery.OnceLoadAsyncTree findCurrentNodeChildren");
		}
		return rsArray;
	}

	/**
	 * Maps root to a level: "source" is 1, otherwise it is the integer before the first
	 * underscore, so "3_x" gives 3. A value without an underscore or with a non-numeric prefix
	 * throws.
	 */
	private int getCurrLevel() {
		String currLevel = "0";
		String root = paramMap.get("root").toString();
		if ("source".equals(root)) {
			currLevel = "1";
		} else {
			currLevel = root.substring(0, root.indexOf("_"));
		}
		return Integer.parseInt(currLevel);
	}

}
