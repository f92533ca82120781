package com.ixrotor.commonquery;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.view.html.HtmlReport;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.managers.DataSetConfigManager;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {

	private static int node_id_total = 1;// 树节点id

	private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();// 存储树节点数据

	private static Map<String, Group> dataGroupMap = new HashMap<String, Group>();// 按视图名缓存的数据分组

	/**
	 * 将条件拼接到sql的where部分（含having或子查询时不处理）
	 */
	private static String getSqlWithCondition(String sql, String condition) {
		String result = "";
		if (!"".equals(condition) && !hasHaving(sql.toLowerCase()) && getSelectCount(sql.toLowerCase()) <= 1) {
			String sqlTemp = sql.toLowerCase();
			if (keywordIsExist(sqlTemp, "where")) {
				if (keywordIsExist(sqlTemp, "order") && !keywordIsExist(sqlTemp, "group")) {
					if (keywordIsExist(sql, "order")) {
						String[] sqlArr = sql.split(" order ");
						result = sqlArr[0] + " and " + condition.toLowerCase() + " order " + sqlArr[1];
					} else if (keywordIsExist(sql, "ORDER")) {
						String[] sqlArr = sql.split(" ORDER ");
						result = sqlArr[0] + " AND " + condition + " ORDER " + sqlArr[1];
					}
				} else if (keywordIsExist(sqlTemp, "group") && !keywordIsExist(sqlTemp, "order")
						|| keywordIsExist(sqlTemp, "order") && keywordIsExist(sqlTemp, "group")) {
					if (keywordIsExist(sql, "group")) {
						String[] sqlArr = sql.split(" group ");
						result = sqlArr[0] + " and " + condition.toLowerCase() + " group " + sqlArr[1];
					} else if (keywordIsExist(sql, "GROUP")) {
						String[] sqlArr = sql.split(" GROUP ");
						result = sqlArr[0] + " AND " + condition + " GROUP " + sqlArr[1];
					}
				} else {
					result = sql + " and " + condition;
				}
			} else if (keywordIsExist(sqlTemp, "order") && !keywordIsExist(sqlTemp, "group")) {
				if (keywordIsExist(sql, "order")) {
					String[] sqlArr = sql.split(" order ");
					result = sqlArr[0] + " where " + condition.toLowerCase() + " order " + sqlArr[1];
				} else if (keywordIsExist(sql, "ORDER")) {
					String[] sqlArr = sql.split(" ORDER ");
					result = sqlArr[0] + " WHERE " + condition + " ORDER " + sqlArr[1];
				}
			} else if (keywordIsExist(sqlTemp, "group") && !keywordIsExist(sqlTemp, "order")
					|| keywordIsExist(sqlTemp, "order") && keywordIsExist(sqlTemp, "group")) {
				if (keywordIsExist(sql, "group")) {
					String[] sqlArr = sql.split(" group ");
					result = sqlArr[0] + " where " + condition.toLowerCase() + " group " + sqlArr[1];
				} else if (keywordIsExist(sql, "GROUP")) {
					String[] sqlArr = sql.split(" GROUP ");
					result = sqlArr[0] + " WHERE " + condition + " GROUP " + sqlArr[1];
				}
			} else {
				result = sql + " where " + condition;
			}
			return result;
		}
		return sql;
	}

	/**
	 * 判断关键字是否以空格或换行分隔出现在sql中
	 */
	private static boolean keywordIsExist(String sqlStr, String keyword) {
		return sqlStr.indexOf(" " + keyword + " ") != -1 || sqlStr.indexOf("\n" + keyword + " ") != -1
				|| sqlStr.indexOf(" " + keyword + "\n") != -1 || sqlStr.indexOf("\n" + keyword + "\n") != -1;
	}

	/**
	 * 判断sql中第一次出现的having是否为关键字
	 */
	private static boolean hasHaving(String sql) {
		int j = sql.indexOf("having");
		if (j == -1) {
			return false;
		}
		String prefix = sql.substring(j - 1, j);
		String suffix = sql.substring(j + 6, j + 7);
		return (" ".equals(prefix) || "\n".equals(prefix)) && (" ".equals(suffix) || "\n".equals(suffix));
	}

	/**
	 * 统计sql中select关键字的个数
	 */
	private static int getSelectCount(String sql) {
		int count = 0;
		int start = 0;
		while (start != sql.length()) {
			int i = sql.indexOf("select", start);
			if (i == 0) {
				count++;
				start = i + 1;
				continue;
			}
			if (i <= 0) {
				break;
			}
			int j = sql.indexOf("select", start);
			String prefix = sql.substring(j - 1, j);
			String suffix = sql.substring(j + 6, j + 7);
			if ((" ".equals(prefix) || "(".equals(prefix) || "\n".equals(prefix))
					&& (" ".equals(suffix) || "\n".equals(suffix))) {
				count++;
			}
			start = i + 1;
		}
		return count;
	}

	/**
	 * 按排序信息（表达式,是否降序;...）排序后，将不重复的显示值写入row节点
	 */
	private static void genSelectionBySql2(String dispCol, String valueCol, org.dom4j.Element dataset_el,
			DataSet datasetArr, Context ctx, String sortInfo) {
		Group group = datasetArr.getRootGroup();
		List sortExpList = new ArrayList();
		List sortDescList = new ArrayList();
		if (!"".equals(sortInfo)) {
			String[] sortArray = sortInfo.split(";");
			for (String sortRow : sortArray) {
				String[] sortRowArray = sortRow.split(",");
				String sortExp = sortRowArray[0];
				String sortDesc = "false";
				if (sortRowArray.length > 1) {
					sortDesc = sortRowArray[1];
				}
				Expression exp1 = new Expression(datasetArr, ctx, sortExp);
				Expression exp2 = new Expression(datasetArr, ctx, sortDesc);
				sortExpList.add(exp1);
				sortDescList.add(exp2);
			}
			group = group.sort(sortExpList, sortDescList, ctx);
		}
		int rowCount = group.getRowCount();
		if (dispCol.indexOf(".") != -1) {
			String[] tempArray = dispCol.split("\\.");
			dispCol = tempArray[tempArray.length - 1];
		}
		if (valueCol.indexOf(".") != -1) {
			String[] tempArray = valueCol.split("\\.");
			valueCol = tempArray[tempArray.length - 1];
		}
		List<String> list = new ArrayList<String>();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			Row row = group.getRow(rowIndex);
			if (!list.contains(row.getData(datasetArr.getColNo(dispCol)) + "")) {
				org.dom4j.Element row_el = dataset_el.addElement("row");
				row_el.addAttribute("disp", row.getData(datasetArr.getColNo(dispCol)) + "");
				row_el.addAttribute("value", row.getData(datasetArr.getColNo(valueCol)) + "");
				list.add(row.getData(datasetArr.getColNo(dispCol)) + "");
			}
		}
	}

	/**
	 * 递归生成树节点数据（最多取topN个），结果存入nodes_date
	 */
	private static void chuliNodeWithOutRAQ(DDViewTreeNode node, List nodes, int node_num, TreeNode parent_node,
			String dataSourceName, JSONObject treeJson, HttpServletRequest request, int topN, Group groupDispTemp,
			Group groupCodeTemp) throws Exception {
		String currentParamStr = treeJson.has("currentParamStr") ? treeJson.getString("currentParamStr") : "";
		int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0;
		String codeName = matchRQV4Dataset(node.getCodeColName(), 1);
		String dispName = matchRQV4Dataset(node.getDispColName(), 1);
		String viewName = matchRQV4Dataset(node.getViewName(), 0);
		String where = node.getWhere();
		where = genTreeNodeFilter(nodes, node_num, parent_node, where);
		String dataSetXmlInfo = "";
		JSONArray filters = treeJson.getJSONArray("nodes");
		for (int i = 0; i < filters.length(); i++) {
			JSONObject filter = filters.getJSONObject(i);
			if (i == node_num) {
				dataSourceName = filter.getString("dataSource");
			}
			if (filter.has("value") && filter.getString("value").equals(codeName)) {
				dataSetXmlInfo = filter.has("xmlInfo") ? filter.getString("xmlInfo") : "";
				break;
			}
		}
		Group localGroup = null;
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		View view = null;
		if (sm != null) {
			view = sm.getView(viewName);
		}
		DataSetInfo dataSetInfo = null;
		IDataSetManager dataSetManager = DataManagerUtils.newDSManager();
		Context ctx = null;
		DataSetConfig dsc = null;
		if (dataGroupMap.containsKey(viewName)) {
			localGroup = dataGroupMap.get(viewName);
		} else {
			if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo)) {
				dataSetXmlInfo = Base64Util.Base64Decode(dataSetXmlInfo);
				dataSetInfo = DataSetFacotry.importXML(getStringStream(dataSetXmlInfo));
				ctx = DataSetTools.getContext(getDocument(getStringStream(dataSetXmlInfo)), request);
				dsc = DataSetConfigManager.getDataSetConfig(getDocument(getStringStream(dataSetXmlInfo)));
				if (!((Object) dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else if (view == null) {
				dataSetInfo = dataSetManager.getDataSet(dataSourceName, viewName);
				ctx = DataSetTools.getContext(dataSourceName, viewName, request);
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				if (!((Object) dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else {
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "", null, null,
						false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(), new Context(), dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(), new Context(), codeName);
		Expression desc = new Expression(new Context(), "false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(),
				where.equals("") ? dispName + "!=null" : dispName + "!=null AND " + where);
		List<Group> dispColNameValueList = groupDispTemp != null
				? groupDispTemp.group(dispColNameExp, desc, filterExp, null, new Context())
				: localGroup.group(dispColNameExp, desc, filterExp, null, new Context());
		List<Group> codeColNameValueList = groupCodeTemp != null
				? groupCodeTemp.group(codeColNameExp, desc, filterExp, dispColNameExp, new Context())
				: localGroup.group(codeColNameExp, desc, filterExp, dispColNameExp, new Context());
		if (codeColNameValueList != null && codeColNameValueList.size() == 0) {}
		int dispColNameValueListSize = dispColNameValueList.size();
		int startIndex = 0;
		int circulatNum = topN > dispColNameValueListSize ? dispColNameValueListSize : topN;
		for (int i = startIndex; i < circulatNum; i++) {
			Group groupDisp = dispColNameValueList.get(i);
			Group groupCode = codeColNameValueList.get(i);
			TreeNode t1 = new TreeNode();
			node_id_total++;
			t1.setNodeID(node_id_total);
			if (groupDisp.getValue(true, true) != null) {
				t1.setValue(groupCode.getValue(true, true).toString());
				t1.setName(groupDisp.getValue(true, true).toString());
				t1.setParentNode(parent_node);
				if (node_num < nodes.size() - 1) {
					t1.setLeaf(false);
				} else if (endCycle == 0) {
					t1.setLeaf(true);
				} else {
					t1.setLeaf(false);
				}
				nodes_date.add(t1);
				if (node_num < nodes.size() - 1) {
					DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(node_num + 1);
					chuliNodeWithOutRAQ(ddvtn, nodes, node_num + 1, t1, dataSourceName, treeJson, request, topN,
							groupDisp, groupCode);
				} else if (endCycle == 1) {
					DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(nodes.size() - 1);
					chuliNodeWithOutRAQ(ddvtn, nodes, node_num + 1, t1, dataSourceName, treeJson, request, topN,
							groupDisp, groupCode);
				}
			}
		}
	}

	/**
	 * 数据集名称与视图名一致时按sql生成分组
	 */
	private static Group getLocalGroup(HttpServletRequest request, String currentParamStr, String codeName,
			String dispName, String viewName, DataSetInfo dataSetInfo, IDataSetManager dataSetManager, Context ctx,
			DataSetConfig dsc) {
		Group localGroup = null;
		dataSetManager.release();
		DataSetConfig dscc = dataSetInfo.getConfig();
		String ds_name = dscc.getName();
		if (ds_name.equals(viewName)) {
			localGroup = genTreeNodeGroupBySqlWithOutRAQ(dispName, codeName, dataSetInfo, currentParamStr, request, ctx,
					dsc);
		}
		return localGroup;
	}

	/**
	 * 判断节点值是否在父节点值列表中，以及是否为最后一个（当前父节点）
	 */
	private static JSONObject inParentNode(String parentsValue, String nodeValue) throws JSONException {
		JSONObject rsObj = new JSONObject();
		String[] parentArray = parentsValue.split(",");
		boolean inParents = false;
		boolean isCurParent = false;
		for (int i = 0; i < parentArray.length; i++) {
			String parentNode = parentArray[i];
			if (nodeValue != null && parentNode.equals(nodeValue)) {
				inParents = true;
				isCurParent = i == parentArray.length - 1;
				break;
			}
		}
		rsObj.put("inParents", inParents);
		rsObj.put("isCurParent", isCurParent);
		return rsObj;
	}

	/**
	 * 递归获取各层节点的默认值，结果存入nodes_date
	 */
	private static void getDefaultValueByNode(DDViewTreeNode node, List nodes, int node_num, String dataSourceName,
			JSONObject treeJson, HttpServletRequest request, Group groupDispTemp, Group groupCodeTemp) throws Exception {
		String currentParamStr = treeJson.has("currentParamStr") ? treeJson.getString("currentParamStr") : "";
		int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0;
		String codeName = matchRQV4Dataset(node.getCodeColName(), 1);
		String dispName = matchRQV4Dataset(node.getDispColName(), 1);
		String viewName = matchRQV4Dataset(node.getViewName(), 0);
		String where = node.getWhere();
		String dataSetXmlInfo = "";
		JSONArray filters = treeJson.getJSONArray("nodes");
		for (int i = 0; i < filters.length(); i++) {
			JSONObject filter = filters.getJSONObject(i);
			if (i == node_num) {
				dataSourceName = filter.getString("dataSource");
			}
			if (filter.has("value") && filter.getString("value").equals(codeName)) {
				dataSetXmlInfo = filter.has("xmlInfo") ? filter.getString("xmlInfo") : "";
				break;
			}
		}
		Group localGroup = null;
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		View view = null;
		if (sm != null) {
			view = sm.getView(viewName);
		}
		DataSetInfo dataSetInfo = null;
		IDataSetManager dataSetManager = DataManagerUtils.newDSManager();
		Context ctx = null;
		DataSetConfig dsc = null;
		if (dataGroupMap.containsKey(viewName)) {
			localGroup = dataGroupMap.get(viewName);
		} else {
			if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo)) {
				dataSetXmlInfo = Base64Util.Base64Decode(dataSetXmlInfo);
				dataSetInfo = DataSetFacotry.importXML(getStringStream(dataSetXmlInfo));
				ctx = DataSetTools.getContext(getDocument(getStringStream(dataSetXmlInfo)), request);
				dsc = DataSetConfigManager.getDataSetConfig(getDocument(getStringStream(dataSetXmlInfo)));
				if (!((Object) dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else if (view == null) {
				dataSetInfo = dataSetManager.getDataSet(dataSourceName, viewName);
				ctx = DataSetTools.getContext(dataSourceName, viewName, request);
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				if (!((Object) dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else {
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "", null, null,
						false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(), new Context(), dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(), new Context(), codeName);
		Expression desc = new Expression(new Context(), "false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(),
				where.equals("") ? dispName + "!=null" : dispName + "!=null AND " + where);
		List<Group> dispColNameValueList = groupDispTemp != null
				? groupDispTemp.group(dispColNameExp, desc, filterExp, null, new Context())
				: localGroup.group(dispColNameExp, desc, filterExp, null, new Context());
		List<Group> codeColNameValueList = groupCodeTemp != null
				? groupCodeTemp.group(codeColNameExp, desc, filterExp, dispColNameExp, new Context())
				: localGroup.group(codeColNameExp, desc, filterExp, dispColNameExp, new Context());
		// 本层无数据时直接进入下一层
		if (codeColNameValueList == null || codeColNameValueList.size() == 0) {
			if (node_num < nodes.size() - 1) {
				DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(node_num + 1);
				getDefaultValueByNode(ddvtn, nodes, node_num + 1, dataSourceName, treeJson, request, null, null);
			} else if (endCycle == 1) {
				DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(nodes.size() - 1);
				getDefaultValueByNode(ddvtn, nodes, node_num + 1, dataSourceName, treeJson, request, null, null);
			}
		}
		for (int i = 0; i < dispColNameValueList.size(); i++) {
			Group groupDisp = dispColNameValueList.get(i);
			Group groupCode = codeColNameValueList.get(i);
			TreeNode t1 = new TreeNode();
			if (groupDisp.getValue(true, true) != null) {
				t1.setValue(groupCode.getValue(true, true).toString());
				t1.setName(groupDisp.getValue(true, true).toString());
				nodes_date.add(t1);
				if (node_num < nodes.size() - 1) {
					DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(node_num + 1);
					getDefaultValueByNode(ddvtn, nodes, node_num + 1, dataSourceName, treeJson, request, groupDisp,
							groupCode);
				} else if (endCycle == 1) {
					DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(nodes.size() - 1);
					getDefaultValueByNode(ddvtn, nodes, node_num + 1, dataSourceName, treeJson, request, groupDisp,
							groupCode);
				}
			}
		}
	}

}
