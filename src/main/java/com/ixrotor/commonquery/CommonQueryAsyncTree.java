/*
 * Builds one level of a lazily expanded selection tree. getTreeNodes decodes the request map and
 * its Base64 JSON config, works out which level is being expanded, narrows the configured node
 * list to that level, and dispatches by report type to genParamFormTree, genTreeWithOutRAQ or
 * genTree. Each of these resolves a dataset and groups it by the level's value column under the
 * level's filter. A chuli* method collects the results as TreeNode objects in nodes_date, which
 * getSynTreeNode turns into the returned SynTreeNode list; nodes_date is then cleared. Instance
 * fields such as selectedList, MAX_ROW and the style flags are set by getTreeNodes first and read
 * by the later steps.
 */
package com.ixrotor.commonquery;

import com.runqian.base4.util.PwdUtils;
import com.runqian.report4.dataset.BuiltinDataSetFactory;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.util.ReportUtils;
import com.runqian.report4.view.html.HtmlReport;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.treeview.ITreeView;
import com.ixrotor.common.treeview.SynTree;
import com.ixrotor.common.treeview.SynTreeNode;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITreeView through getTreeNodes; the other public methods are also reached from it,
 * and the instance fields below carry per-request state between those calls.
 */
public class CommonQueryAsyncTree implements ITreeView
{

	/**
	 * Request map of the current call; getCurrLevel and getRootValue read its "root" entry, so it
	 * must be assigned before they run.
	 */
	private Map paramMap; // 树参数

	/**
	 * Static counter shared by every instance: each TreeNode created in chuliNode,
	 * chuliNodeForParam or chuliNodeWithOutRAQ takes the next value, and it is never reset, so ids
	 * only grow across requests. formatNodeId keys children by these ids.
	 */
	private static int node_id_total = 1;

	/**
	 * TreeNodes collected by the chuli* methods for the level being expanded; getSynTreeNode reads
	 * them, and each gen* method clears the list at its end so the next request starts empty.
	 */
	private List<TreeNode> nodes_date = new ArrayList<TreeNode>(); // nodes

	/**
	 * Cap on nodes returned outside search mode. getTreeNodes overwrites it from topN; when topN
	 * is absent, the value left by the previous call on this instance is kept, starting at 500.
	 */
	private int MAX_ROW = 500;

	/** 当前组织树节点是否是编辑风格 ：树+下拉组合风格 */
	
	private boolean isEditStyle = false;

	/** 自动选中子节点开关 */
	private boolean autoSelectChildren = false;
	
	/**
	 * Copied unchanged from the request onto every SynTreeNode built, including the synthetic
	 * root.
	 */
	private String parentsNodeIndex = "";
	
	/**
	 * Values the client already has selected, decoded from inputRealValue. A SynTreeNode is marked
	 * checked when its id, with backslashes removed, is in this list.
	 */
	private List<String> selectedList = new ArrayList<String>();
	
	/**
	 * 获取树形结构当前展开层级的节点数据
	 */
	public List<com.ixrotor.common.treeview.SynTreeNode> getTreeNodes(
			Map paramMap) 
	{
		List<SynTreeNode> result = null;
		// Stays null when parsing or tree building throws before the size cap is applied, and that
		// null is what the method returns.
		List<SynTreeNode> maxResult = null;
		this.paramMap = paramMap;
		// customParams holds the tree config as JSON; an unparsable value ends in the catch below
		// and the call returns null.
		String params = (String) paramMap.get("customParams");
		
		String parentsValue = (String) paramMap.get("parentsValue");
		// parentsValue is a Base64 comma-separated list of ancestor values, paired by position
		// with the names from getFatherNodeNames below.
		parentsValue = parentsValue ==null ?"":Base64Util.Base64Decode(parentsValue);
		
		parentsNodeIndex = (String) (paramMap.get("parentsNodeIndex")==null? "":paramMap.get("parentsNodeIndex"));
		
		String inputRealValue = (String) (paramMap.get("inputRealValue")==null ?"":paramMap.get("inputRealValue"));
		JSONObject paramsJson = null;
		try
		{
			paramsJson = new JSONObject(params);

			// Level 1 is the synthetic root title and level 2 the first configured level, so
			// configured node i sits at level i + 2; this is why nodes is indexed with currLevel -
			// 2.
			int currLevel = getCurrLevel();
			
			String rootValue = "";
			
			String parentCondition = "";
			
			// An empty value leaves selectedList empty; otherwise each comma-separated part is
			// added.
			inputRealValue = Base64Util.Base64Decode(inputRealValue);
			if(!"".equals(inputRealValue)){
				String[] realValueArray = inputRealValue.split(",");
				for (String s : realValueArray) {
					selectedList.add(s);
				}
			}
			
			// currentParamStr is later carried in the tree JSON and applied by generateContext as
			// name:value pairs separated by semicolons.
			String currentParamStr = Base64Util.Base64Decode(paramsJson.getString("currentParamStr"));
			String reportType = paramsJson.getString("reportType"); // 报表类型
			// tree is rewritten below to hold only the levels being queried, while oldTree keeps
			// the full configured node list that chuliNodeWithOutRAQ needs to look one level
			// ahead.
			String tree = Base64Util.Base64Decode(paramsJson.getString("configs")).trim(); // 树形结构配置信息
			
			String oldTree = Base64Util.Base64Decode(paramsJson.getString("configs")).trim(); // 树形结构配置信息

			String jsonStr = paramsJson.has("jsonStr") ? Base64Util.Base64Decode(paramsJson
					.getString("jsonStr")): "";
			// topN replaces the cap for this call and later calls on the instance; without it the
			// previous cap stays.
			MAX_ROW =paramsJson.has("topN") ?paramsJson.getInt("topN"):MAX_ROW ;
			
			// Edit style is on whenever editStyle is present and non-empty, whatever its text.
			isEditStyle = paramsJson.has("editStyle") && !"".equals(paramsJson.getString("editStyle"));
			autoSelectChildren = paramsJson.has("autoSelectChildren") && paramsJson.getBoolean("autoSelectChildren");
			boolean matchTree = paramsJson.has("matchTree") ? paramsJson.getBoolean("matchTree") : false;
			String matchValue = paramsJson.has("matchValue") ? Base64Util.Base64Decode(paramsJson.getString("matchValue")) : "";
			String matchCondition = "";
			// maxRow caps only the search (matchTree) result, default 10; MAX_ROW caps ordinary
			// expansion.
			int maxRow = paramsJson.has("maxRow") ? paramsJson.getInt("maxRow") : 10;
			
			JSONObject treeJson = new JSONObject(tree);
			JSONArray nodesNew = new JSONArray();
			boolean hasChildren = false;
			JSONArray nodes = treeJson.getJSONArray("nodes");
			// Expanding the first configured level. With several configured nodes, only those
			// whose father key (either spelling) is an empty string are kept as top-level queries,
			// and they are reported as having children; nodes with neither key are dropped.
			if(currLevel == 2)  {//跟节点统一处理，只查第一个查询
				if(nodes.length() > 1) {
					for (int i = 0; i < nodes.length(); i++)
					{
						JSONObject node = nodes.getJSONObject(i);
						
						if(node.has("fahterNode") && "".equals(node.getString("fahterNode"))
								|| (node.has("fatherNode") && "".equals(node.getString("fatherNode")))) {
							nodesNew.put(node);
						}
					}
					hasChildren = true;
				} else {
					// A single configured node is the whole tree, so hasChildren stays false and
					// its entries become leaves.
					nodesNew = nodes;
				}
			} else if(currLevel > 2) {
				// rootValue from the request later replaces $1 in this level's filter (see
				// chuliNodeForParam and chuliNodeWithOutRAQ).
				rootValue = (String) (paramMap.get("rootValue")==null ?"":paramMap.get("rootValue"));
				rootValue = Base64Util.Base64Decode(rootValue).replaceAll("'", ""); // 值放入过滤表达式的字符串中，去掉单引号
				boolean isCommonQuery = isCommonQuery(nodes);
				JSONObject curNode = nodes.getJSONObject(currLevel - 2);
				String parentsName = getFatherNodeNames(nodes , curNode , "" , isCommonQuery);
				// Builds one str(name)=='value' term per ancestor; e.g. name "A" with value "x"
				// gives " and str(A)=='x'". Names and values are paired by index, so parentsValue
				// must hold at least as many entries as parentsName.
				if(!"".equals(parentsValue) && !"".equals(parentsName)) {
					String[] parentsNameArray = parentsName.split(",");
					String[] parentsValueArray = parentsValue.split(",");
					for (int i = 0; i < parentsNameArray.length; i++) {
						parentCondition += " and str(" +parentsNameArray[i]+ ")=='" + parentsValueArray[i].replaceAll("'", "") + "'";
					}
				}
				// The queried level and every deeper one are passed on; e.g. currLevel 3 with
				// three configured nodes passes nodes 1 and 2.
				for(int i = currLevel - 2; i < nodes.length(); i++) {
					JSONObject node = nodes.getJSONObject(i);
					nodesNew.put(node);
				}
				// hasChildren is true while a configured node exists after the current one; with
				// currLevel 3 and three nodes, 2 > 1 holds.
				if((nodes.length() - 1) > (currLevel - 2)) {
					hasChildren = true;
				}
				
			}
			
			// Search mode appends the last configured node and builds a like filter on its display
			// column. E.g. display NAME and matchValue ab give " like (str(NAME),'*ab*')", which
			// chuliNodeForParam and chuliNodeWithOutRAQ use in place of the node's own filter.
			if(matchTree) {
				JSONObject matchObj = nodes.getJSONObject(nodes.length() - 1);
				matchCondition = " like (str(" + matchObj.getString("disp") + "),'*" + matchValue.replaceAll("'", "") + "*')";
				nodesNew.put(matchObj);
			}
			
			// The narrowed list replaces the configured one, so genTreeFromPage sees only these
			// levels.
			treeJson.remove("nodes");
			treeJson.put("nodes", nodesNew);
			
			tree = treeJson.toString();
			// Cuts the closing brace and appends currentParamStr as an extra member, so the chuli*
			// methods can read it back from the tree JSON.
			tree = tree.substring(0, tree.length() - 1);
			tree += ",\"currentParamStr\":\"" + currentParamStr + "\"}";
			
			String raqName = paramsJson.has("raqName") ? paramsJson.getString("raqName") : "";
			
			String curMode = "freedom";
			
			// Maps numeric report codes. 12 and 14 choose the fast and pivot report paths in
			// getIReportByRAQ, 18 chooses the complex mode subpath, and any other code the freedom
			// subpath; the special values param and 10008 pass through unchanged.
			if ("12".equals(reportType))
			{
				reportType = "fast";
			} else if ("14".equals(reportType))
			{
				reportType = "pivot";
			} else if ("18".equals(reportType))
			{
				curMode="complex";
			} else
			{
				curMode="freedom";
			}
			
			// Parameter-form trees use the report object already stored in the request map under
			// beanName, instead of loading a raq file.
			if ("param".equals(reportType))
			{
				String beanName = paramsJson.has("beanName") ? paramsJson.getString("beanName") : "";
				String contextName = paramsJson.has("contextName") ? paramsJson.getString("contextName") : "";
				IReport report = (IReport)paramMap.get(beanName);
				result = genParamFormTree(report , tree, paramsJson, currLevel, hasChildren,  rootValue, matchTree, matchCondition, parentCondition);
			} else if("10008".equals(reportType)) {
				String dataSourceName = paramsJson.getString("dataSourceName");
				result = genTreeWithOutRAQ(tree, oldTree, jsonStr, dataSourceName, paramsJson, currLevel, hasChildren , rootValue, matchTree, matchCondition, parentCondition);
			} else {
				result = genTree(raqName, reportType, tree, curMode, paramsJson, currLevel, hasChildren , rootValue);
			}
			
			// Search results keep the first maxRow nodes, each tagged with maxRow. Other results
			// above MAX_ROW keep the first MAX_ROW nodes, each tagged with the full count; e.g.
			// 620 rows with topN 500 give 500 nodes marked 620.
			if(matchTree && result.size() > maxRow) {
				maxResult = new ArrayList<SynTreeNode>();
				for(int i = 0; i < maxRow; i++) {
					SynTreeNode synTreeNode = result.get(i);
					synTreeNode.setMaxRow(maxRow+"");
					maxResult.add(synTreeNode);
				}
			} else if(result.size() > MAX_ROW){
				maxResult = new ArrayList<SynTreeNode>();
				for(int i = 0; i < MAX_ROW; i++) {
					SynTreeNode synTreeNode = result.get(i);
					synTreeNode.setMaxRow(result.size()+"");
					maxResult.add(synTreeNode);
				}
			} else {
				maxResult = result;
			}
			
			// Cleared here because getTreeNodes adds to the list rather than replacing it, and the
			// selections belong to this request.
			selectedList.clear();
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return maxResult;
	}

	/**
	 * 参数树会出现向上查的情况，要先把自己的parent递归出来 并转换成sql
	 * 
	 * @param nodes
	 * @param curNode
	 * @param nodesValueName
	 * @param isCommonQuery
	 * @return
	 * @throws JSONException
	 */
	private String getFatherNodeNames(JSONArray nodes , JSONObject curNode , String nodesValueName , boolean isCommonQuery) throws JSONException {
		// Common-query mode follows father links. It finds curNode's father; if that node has a
		// father of its own, it prepends that name and recurses. E.g. C→B→A→Z yields "Z,A,": the
		// direct father B is not listed, and a father with no father gives "". The trailing comma
		// disappears in the caller's split.
		if(isCommonQuery) {
			String fatherNodeName = curNode.has("fahterNode") ? curNode.getString("fahterNode") : ((curNode.has("fatherNode")) ? curNode.getString("fatherNode") : "");
			for(int i = 0; i < nodes.length(); i++) {
				JSONObject nodeTemp = nodes.getJSONObject(i);
				if(nodeTemp.getString("value").equals(fatherNodeName)) {
					if((nodeTemp.has("fahterNode") && !"".equals(nodeTemp.getString("fahterNode"))) ||(nodeTemp.has("fatherNode") && !"".equals(nodeTemp.getString("fatherNode")))) {
						String fatherNodeNameTemp = nodeTemp.has("fahterNode") ? nodeTemp.getString("fahterNode") : ((nodeTemp.has("fatherNode")) ? nodeTemp.getString("fatherNode") : "");
						nodesValueName = fatherNodeNameTemp + "," + nodesValueName;
						return getFatherNodeNames(nodes , nodeTemp , nodesValueName, isCommonQuery);
					} else {
						return nodesValueName;
					}
				}
			}
		} else {
			// Positional mode: finds curNode's index i and prepends the value names of nodes i-2
			// down to 0, giving them in configuration order; e.g. i = 3 gives "v0,v1,". As in the
			// other mode, the node just above is left out.
			String nodeValueName = curNode.has("value") ? curNode.getString("value") : "";
			for(int i = 0; i < nodes.length(); i++) {
				JSONObject nodeTemp = nodes.getJSONObject(i);
				if(nodeTemp.getString("value").equals(nodeValueName)) {
					for(int j = i - 2; j >= 0; j--) {
						JSONObject fatherNode = nodes.getJSONObject(j);
						nodesValueName = fatherNode.getString("value") + "," + nodesValueName;
					}
					return nodesValueName;
				}
			}
		}
		// Reached when no node's value matches the name being looked up.
		return "";
	}
	
	/**
	 * 判断是否是通用查询风格（存在配置了父节点的节点）
	 * @param nodes
	 * @return
	 * @throws JSONException
	 */
	private boolean isCommonQuery(JSONArray nodes) throws JSONException {
		// True as soon as any node has a non-empty father under either key spelling; otherwise the
		// tree is treated as a plain list of levels.
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject nodeTemp = nodes.getJSONObject(i);
			String fatherNodeNameTemp = nodeTemp.has("fahterNode") ? nodeTemp.getString("fahterNode") : ((nodeTemp.has("fatherNode")) ? nodeTemp.getString("fatherNode") : "");
			if(!"".equals(fatherNodeNameTemp)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 报表参数的树控件处理
	 * @param ireport 报表对象
	 * @param tree 树配置信息
	 * @return
	 * @throws Exception
	 */
	public List<SynTreeNode> genParamFormTree(IReport ireport , String tree,
			JSONObject paramsJson, int currLevel, boolean hasChildren , String rootValue
			, boolean matchTree, String matchCondition , String parentCondition) throws Exception
	{
		// Builds a parameter-form tree level from a report held in memory. filterMap stays empty,
		// so dynamic filters only take values from realValue.
		List<SynTreeNode> result = new ArrayList<SynTreeNode>();
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		String realValue = Base64Util.Base64Decode(paramsJson.getString("realValue")); // 参数初始化值
		String srcId = Base64Util.Base64Decode(paramsJson.getString("srcId"));
		HashMap<String, String> filterMap = new HashMap<String, String>();
		try
		{
			nodes = genTreeFromPage(tree, realValue, filterMap);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		// multi == 1 makes the tree multi-select; the flag is carried on every SynTree built.
		boolean isMulti = jsonobj.getInt("multi")==1;
		// At level 1 only the synthetic root, titled rootTitle with id 0, is produced. The
		// narrowed node list is empty there unless searching, and search results are returned
		// without this root.
		if (currLevel == 1 && !matchTree)
		{
			SynTree st = new SynTree();
			st.setMultiSelect(isMulti);
			st.setSrcId(srcId);
			SynTreeNode stn = new SynTreeNode(st);
			stn.setId("0");
			stn.setText(jsonobj.getString("rootTitle"));
			stn.setDispHtml(jsonobj.getString("rootTitle"));
			stn.setHasChildren(true);
			stn.setType("1");
			stn.setNodeLevel(currLevel+1);
			stn.setChecked(selectedList.contains("0"));
			stn.setEditStyle(isEditStyle);
			stn.setAutoSelectChildren(autoSelectChildren);
			stn.setParentsNodeIndex(parentsNodeIndex);
			result.add(stn);
		}
		// Only the first node of the narrowed list is queried; the list's size still counts the
		// levels for leaf flags and placeholder filling in chuliNodeForParam.
		if (nodes.size() > 0)
		{
			DDViewTreeNode node = nodes.get(0);
			try
			{
				chuliNodeForParam(node, nodes, 0, null, ireport, jsonobj, paramsJson, rootValue, matchTree, matchCondition, parentCondition);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// 第2层只传入了根节点配置，是否有下级按配置的层级（hasChildren）
			for (TreeNode tn : nodes_date)
			{
				// Leaf flags set by chuliNodeForParam are overwritten here from the hasChildren
				// computed in getTreeNodes.
				tn.setLeaf(!hasChildren);
			}
			getSynTreeNode(nodes_date, result, 0, srcId, isMulti,  currLevel, hasChildren);
		}
		// nodes_date is instance state, so it is cleared before the next request.
		nodes_date.clear();
		return result;
	}

	/**
	 * 报表参数的处理逻辑
	 * @param node
	 * @param nodes
	 * @param node_num
	 * @param parent_node
	 * @param ireport
	 * @param treeJson
	 * @param paramsJson
	 * @param rootValue 指定的一级节点值
	 * @param matchTree 是否是查询节点
	 * @param matchCondition 查询节点where条件
	 * @throws Exception
	 */
	private void chuliNodeForParam(DDViewTreeNode node, List nodes,
			int node_num, TreeNode parent_node, IReport ireport,
			JSONObject treeJson, JSONObject paramsJson, String rootValue
			, boolean matchTree, String matchCondition , String parentCondition
	) throws Exception
	{

		// Reads currentParamStr back from the tree JSON, where getTreeNodes appended it.
		String currentParamStr = treeJson.has("currentParamStr") ? treeJson.getString("currentParamStr") : "";

		String treeAdvanceStr = treeJson.has("treeAdvance") ? treeJson.getString("treeAdvance") : "{}";

		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		// nodesAdditionalProp is indexed like the node list; entry node_num supplies the data
		// source name for that level.
		JSONArray additionalProps = treeAdvance.has("nodesAdditionalProp") ? treeAdvance.getJSONArray("nodesAdditionalProp") : new JSONArray();
		
		String codeName = node.getCodeColName();
		String dispName = node.getDispColName();
		String viewName = node.getViewName();

		// Search replaces the node's filter and ancestor terms are then appended.
		// genTreeNodeFilter fills $n placeholders from parent_node, which changes nothing here
		// when node_num is 0 or parent_node is null.
		String where = matchTree ? matchCondition :  node.getWhere();
		if(!"".equals(parentCondition)) {
			where = where + parentCondition;
		}
		where = genTreeNodeFilter(nodes, node_num, parent_node, where); // 树形过滤条件

		// Any $1 still left is replaced with rootValue; quoteReplacement keeps $ and backslash in
		// the value literal.
		if(where.indexOf("$1") != -1
				&& !"".equals(rootValue)) {
			where = where.replaceAll("\\$1", Matcher.quoteReplacement(rootValue));
		}
		
		Group localGroup = null;

		// A semantic view of the same name takes priority; without a semantics manager, view stays
		// null and the dataset route is used.
		SemanticsManager sm =  Context.getInitCtx().getSemanticsManager();
		
		View view = null;
		if(sm != null )
		{
			view = sm.getView(viewName);
		}

		String[] viewSplitStrings = viewName.split("\\."); // 依赖数据源和依赖数据集情况对应的viewName
		
		if (view == null)
		{
			DataSetConfig dsc = null;
			DataSetMetaData dsmd = ireport.getDataSetMetaData();
			// Empty when nodesAdditionalProp has no entry for this level.
			String dataSourceName = node_num <= additionalProps.length() - 1 ? additionalProps
					.getJSONObject(node_num).getString("dataSource") : "";
			boolean hasCalculate = false;
			if (dsmd != null)
			{
				int dsCount = dsmd.getDataSetConfigCount();
				for (int i = 0; i < dsCount; i++)
				{
					dsc = dsmd.getDataSetConfig(i);
					String ds_name = dsc.getName();

					// Stops at the first report dataset whose name equals viewName, or is a prefix
					// of it when viewName has three dot-separated parts.
					if (ds_name.equals(viewName) ||( viewName.startsWith(ds_name) && viewSplitStrings.length == 3))
					{
						break;
					}
				}
			} else if(!"".equals(dataSourceName)) {
				// Without report metadata the config comes straight from the data source, and
				// hasCalculate stops the lookup below from repeating it.
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				hasCalculate = true;
			}
			
			boolean isPrivateDataSet = false;
			
			// tempObj serves as an out-parameter: getCurDataSetInfo can set isPrivateDataSet in
			// it, and the next line reads it back.
			JSONObject tempObj = new JSONObject();
			tempObj.put("isPrivateDataSet", isPrivateDataSet);
			DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(ireport, dataSourceName, viewName, tempObj);
			isPrivateDataSet = tempObj.getBoolean("isPrivateDataSet");
			
			// When a data source name is configured, its dataset config replaces the report's one,
			// unless the dataset is private or the lookup returns null.
			if (!"".equals(dataSourceName) && !hasCalculate)
			{
				DataSetConfig dscTmp = isPrivateDataSet ? null : DataSetTools.getDataSetConfig(dataSourceName, viewName);
				dsc = (dscTmp != null) ? dscTmp : dsc;
			}
			
			// Anything that is not a built-in dataset, including a null dsc, goes through the SQL
			// route.
			if (!(dsc instanceof BuiltinDataSetConfig))
			{
					localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr , paramsJson , curDataSetInfo);
			} else
			{
				localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr , paramsJson);
			}
		} else
		{
			// With a semantic view, where is applied both here and in the group filter below.
			localGroup = HtmlReport.view2Group(new Context(), view, codeName,
					dispName, "", where, "", null, null, false);// 做超级节点
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(),
				new Context(), dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),
				new Context(), codeName);

		Expression desc = new Expression(new Context(), "false"); // 是否降序。完后面要改成报表输入风格的配置
		// Rows with a null display value are always excluded; e.g. display NAME and where "A==1"
		// give "NAME!=null AND A==1".
		Expression filterExp = new Expression(localGroup.getDataSet(),
				new Context(), where.equals("") ? dispName + "!=null" : dispName
						+ "!=null AND " + where);
		// Groups by the code column, not descending since desc is the constant false; each
		// resulting Group becomes one tree entry.
		List<Group> codeColNameValueList = localGroup.group(codeColNameExp,
				desc, filterExp, dispColNameExp, new Context());
		
		// An empty result marks the parent as a leaf; at the top level parent_node is null and
		// nothing is marked.
		if((codeColNameValueList==null||codeColNameValueList.size()==0)&&parent_node!=null)
		{
			parent_node.setLeaf(true);
		}
		
		for (int i = 0; i < codeColNameValueList.size(); i++)
		{
			Group groupCode = codeColNameValueList.get(i);
			TreeNode t1 = new TreeNode();
			// The id is drawn before the null check, so skipped groups still consume a number.
			node_id_total++;
			t1.setNodeID(node_id_total);
			Object obj = groupCode.getRow(0).getData(dispName); // 显示值取自该编码分组的行，不按下标与显示值分组配对
			if(obj==null)
				continue;
			// The code value becomes the node value and later the SynTreeNode id.
			t1.setValue(groupCode.getValue(true, true).toString());
			t1.setName(obj.toString());
			t1.setParentNode(parent_node);
			// Non-leaf while deeper levels remain in the narrowed list; genParamFormTree overrides
			// this afterwards.
			if (node_num < nodes.size() - 1)
			{
				t1.setLeaf(false);
			} else
			{ // 如果遍历到最后一层，标识为叶子节点
				t1.setLeaf(true);
			}
			nodes_date.add(t1);
		}
	}

	/**
	 * 获取当前要展开的层级
	 * 第1层为rootTitle（根节点标题）
	 * 第2层为配置的第一级参数树.....以此类推
	 * @return
	 */
	private int getCurrLevel() {
		// Parses the level from the root key: "source" means level 1, otherwise the digits before
		// the first underscore, e.g. "3_xyz" gives 3. A root without an underscore makes substring
		// throw.
		String currLevel = "0";
		String root = paramMap.get("root").toString();
		if ("source".equals(root)) {
			currLevel = "1";
		} else {
			currLevel = root.substring(0, root.indexOf("_"));
		}
		return Integer.parseInt(currLevel);
	}
	
	/**
	 * 获取注册类型报表树带参数的第一级节点值
	 * @return
	 * @throws JSONException
	 */
	private String getRootValue() throws JSONException {
		// Returns the text after the first underscore of root, e.g. "3_xyz" gives "xyz", and ""
		// for "source".
		String rootValue = "";
		String root = paramMap.get("root").toString();
		if("source".equals(root)) {
			rootValue = "";
		} else {
			rootValue = root.substring(root.indexOf("_") + 1);
		}
		return rootValue;
	}
	
	private List<SynTreeNode> genTreeWithOutRAQ(String tree, String oldTree,
			String jsonStr, String dataSourceName,
			JSONObject paramsJson, int currLevel, boolean hasChildren
			, String rootValue
			, boolean matchTree, String matchCondition 
			, String  parentCondition) throws Exception
	{
		// Builds a level from a named data source without a report file, using both the narrowed
		// tree and the full configuration.
		List<SynTreeNode> result = new ArrayList<SynTreeNode>();
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		List<DDViewTreeNode> oldNodes = new ArrayList<DDViewTreeNode>();
		String realValue = Base64Util.Base64Decode(paramsJson.getString("realValue"));// 参数初始化值

		String srcId = Base64Util.Base64Decode(paramsJson.getString("srcId"));
		// The database type lets getConditionMap format date literals. The map holds one SQL
		// condition per field name from jsonStr and is the fallback source for dynamic filter
		// values.
		int dbType = getDBType(dataSourceName);
		HashMap<String, String> filterMap = getConditionMap(jsonStr, dbType);
		try
		{
			// Both lists share realValue and filterMap; oldNodes keeps every configured level so
			// chuliNodeWithOutRAQ can probe the next one.
			nodes = genTreeFromPage(tree, realValue, filterMap);
			oldNodes = genTreeFromPage(oldTree, realValue, filterMap);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		boolean isMulti = jsonobj.getInt("multi") == 1; // 是否是复选树
		if (currLevel == 1 && !matchTree)
		{ // 判断树形是否展开开始生成
			SynTree st = new SynTree();
			st.setMultiSelect(isMulti);
			st.setSrcId(srcId);
			SynTreeNode stn = new SynTreeNode(st);
			stn.setId("0");
			stn.setText(jsonobj.getString("rootTitle"));
			stn.setDispHtml(jsonobj.getString("rootTitle"));
			stn.setHasChildren(true);
			stn.setType("1");
			stn.setNodeLevel(currLevel+1);
			stn.setChecked(selectedList.contains("0"));
			stn.setEditStyle(isEditStyle);
			stn.setAutoSelectChildren(autoSelectChildren);
			stn.setParentsNodeIndex(parentsNodeIndex);
			result.add(stn);
		}
		if (nodes.size() > 0)
		{
			DDViewTreeNode node = nodes.get(0);
			try
			{
				// A synthetic parent carries rootValue, so on levels below the first,
				// genTreeNodeFilter turns $1 into rootValue.
				TreeNode parent_node = new TreeNode();
				parent_node.setValue(rootValue);
				parent_node.setName(node.getCodeColName());
				// currLevel - 2 is the index of this level in the full configuration, used against
				// oldNodes.
				chuliNodeWithOutRAQ(node, nodes, oldNodes, parent_node,
						dataSourceName, jsonobj, paramsJson, rootValue, matchTree, matchCondition, parentCondition, currLevel-2);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Leaf flags are kept as chuliNodeWithOutRAQ set them, unlike in the other two
			// builders.
			getSynTreeNode(nodes_date, result, 0, srcId, isMulti, currLevel, hasChildren);
		}
		nodes_date.clear();
		return result;
	}
	
	/**
	 * 生成树
	 * @param raq 报表名
	 * @param reportType 报表类型
	 * @param tree js报表树配置信息
	 * @param curMode 报表模式
	 * @return
	 * @throws Exception
	 */
	public List<SynTreeNode> genTree(String raq, String reportType,
			String tree, String curMode, JSONObject paramsJson, int currLevel, boolean hasChildren
			, String rootValue) throws Exception
	{
		// Builds a level for a report loaded from a raq file. Search is not handled here, and the
		// root is added at level 1 regardless of matchTree.
		List<SynTreeNode> result = new ArrayList<SynTreeNode>();
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		String realValue = Base64Util.Base64Decode(paramsJson.getString("realValue"));// 参数初始化值

		String srcId = Base64Util.Base64Decode(paramsJson.getString("srcId"));
		HashMap<String, String> filterMap = new HashMap<String, String>();
		try
		{
			nodes = genTreeFromPage(tree, realValue, filterMap);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		boolean isMulti = jsonobj.getInt("multi") == 1; // 是否是复选树
		if (currLevel == 1)
		{ // 判断树形是否展开开始生成
			SynTree st = new SynTree();
			st.setMultiSelect(isMulti);
			st.setSrcId(srcId);
			SynTreeNode stn = new SynTreeNode(st);
			stn.setId("0");
			stn.setText(jsonobj.getString("rootTitle"));
			stn.setDispHtml(jsonobj.getString("rootTitle"));
			stn.setHasChildren(true);
			stn.setType("1");
			stn.setNodeLevel(currLevel+1);
			stn.setChecked(selectedList.contains("0"));
			stn.setEditStyle(isEditStyle);
			stn.setAutoSelectChildren(autoSelectChildren);
			stn.setParentsNodeIndex(parentsNodeIndex);
			result.add(stn);
		}
		if (nodes.size() > 0)
		{
			DDViewTreeNode node = nodes.get(0);
			// The report is read only when there is a level to query.
			IReport ireport = getIReportByRAQ(raq, reportType , curMode);
			try
			{
				chuliNode(node, nodes, 0, null, ireport,
						jsonobj.getString("currentParamStr"), jsonobj
								,paramsJson ,rootValue);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// 第2层只传入了根节点配置，是否有下级按配置的层级（hasChildren）
			for (TreeNode tn : nodes_date)
			{
				tn.setLeaf(!hasChildren);
			}
			getSynTreeNode(nodes_date, result, 0, srcId, isMulti, currLevel, hasChildren);
		}
		nodes_date.clear();
		return result;
	}

	/**
	 * 从js中取出树信息
	 * @param tree 树信息
	 * @param realValue 参数初始值
	 * @param filterMap 过滤信息
	 * @return
	 */
	private static List<DDViewTreeNode> genTreeFromPage(String tree,
			String realValue, HashMap<String, String> filterMap) throws JSONException
	{
		// Converts each configured node into a DDViewTreeNode. dataset, disp, value and filter are
		// required keys; a missing one throws JSONException.
		JSONObject jsonobj = new JSONObject(tree);
		JSONArray nodesArr = jsonobj.getJSONArray("nodes");
		List<DDViewTreeNode> list = new ArrayList<DDViewTreeNode>();
		for (int i = 0; i < nodesArr.length(); i++)
		{
			JSONObject node = nodesArr.getJSONObject(i);
			String dataset = node.getString("dataset");
			String dispCol = node.getString("disp");
			String valueCol = node.getString("value");
			String filter = node.getString("filter");
			// Dynamic filters extend the static filter with values taken from realValue or,
			// failing that, from filterMap.
			if (node.has("dynamicFilters"))
			{
				String dynamicFilters = node.getString("dynamicFilters");
				filter = clacDynamicFilter(filter, dynamicFilters, realValue,
						filterMap);
			}
			DDViewTreeNode nodeView = new DDViewTreeNode();
			nodeView.setCodeColName(valueCol);
			nodeView.setDispColName(dispCol);
			nodeView.setViewName(dataset);
			nodeView.setWhere(filter);
			list.add(nodeView);
		}
		return list;
	}

	/**
	 * 计算动态参数
	 */
	private static String clacDynamicFilter(String filter,
			String dynamicFilters, String realValue,
			HashMap<String, String> filterMap)
	{
		try
		{
			// For each dynamic filter the value comes first from realValue's sql clauses; only
			// when none is found is the filterMap entry for the same field used.
			JSONArray dynamicFiltersArray = new JSONArray(dynamicFilters);
			String realValueJson = realValue; // 每个动态参数都从参数初始化值中取值
			for (int i = 0; i < dynamicFiltersArray.length(); i++)
			{
				String filterSource = dynamicFiltersArray.getJSONObject(i).getString(
						"filterSource");
				String filterExp = dynamicFiltersArray.getJSONObject(i).getString(
						"filterExp");
				realValue = clacDynaimicFilterSource(realValueJson,
						filterSource);
				Iterator<Map.Entry<String, String>> fit = filterMap.entrySet()
						.iterator();
				// A filterMap condition such as "AREA = 'N'" yields the text after its first =,
				// trimmed: "'N'". Conditions without = are not used.
				while (fit.hasNext())
				{
					Map.Entry<String, String> fentry = fit.next();
					String fieldName = fentry.getKey();
					String fieldCondition = fentry.getValue();
					if (fieldName.equals(filterSource))
					{
						String[] fieldArray = fieldCondition.split("=");
						if (realValue == null && fieldArray.length > 1)
						{
							realValue = fieldArray[1].trim();
							break;
						}
					}
				}
				// The value is placed before the expression and joined with AND when a filter
				// already exists; e.g. value 'N' and filterExp ==AREA give " 'N'==AREA".
				if (realValue != null)
				{
					String andStr = "".equals(filter) ? " " : " AND ";
					filter += andStr + realValue
							+ clacDynaimicFilterExpression(filterExp);
					// A value holding a comma replaces the whole filter with 1!=1, so the level
					// returns no rows.
					filter = (realValue).indexOf(",") != -1 ? " 1!=1 " : filter;
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return filter;
	}

	private static String clacDynaimicFilterSource(String realValue,
			String filterSource) throws JSONException
	{
		// Empty realValue gives null, and the caller falls back to filterMap.
		if ("".equals(realValue))
			return null;
		JSONObject values = new JSONObject(realValue);
		// realValue must be a JSON object whose sql array holds objects with a value key; a parse
		// error propagates to clacDynamicFilter.
		JSONArray sql = values.getJSONArray("sql");
		for (int i = 0; i < sql.length(); i++)
		{
			String value = sql.getJSONObject(i).getString("value");
			// Takes the first clause that mentions filterSource, cuts from that point, stops at "
			// and " and then at " or ", and keeps the text after the first =. E.g. "x=1 and
			// AREA='N' or y" with AREA gives "'N'".
			if (value.indexOf(filterSource) > -1)
			{
				value = value.substring(value.indexOf(filterSource));
				if (value.indexOf(" and ") > -1)
				{
					value = value.substring(0, value.indexOf(" and "));
				}
				if (value.indexOf(" or ") > -1)
				{
					value = value.substring(0, value.indexOf(" or "));
				}

				value = value.substring(value.indexOf("=") + 1);
				return value;
			}
		}
		return null;
	}

	private static String clacDynaimicFilterExpression(String filterExp)
	{
		// Returns the expression unchanged, so the configured text is appended verbatim.
		return filterExp;
	}

	/**
	 * 不基于raq报表的处理逻辑
	 * @param node
	 * @param nodes
	 * @param parent_node
	 * @param dataSourceName
	 * @param treeJson
	 * @param paramsJson
	 * @param rootValue
	 * @param currLevel
	 * @throws Exception
	 */
	private void chuliNodeWithOutRAQ(DDViewTreeNode node, List nodes,
			List oldNodes, TreeNode parent_node, String dataSourceName,
			JSONObject treeJson, JSONObject paramsJson, String rootValue
			,boolean matchTree, String matchCondition , String parentCondition , int currLevel
	) throws Exception
	{
		// Queries one level for the data-source builder, decides each entry's leaf state by
		// probing the next configured level, and adds the entries to nodes_date.
		String currentParamStr = treeJson.has("currentParamStr") ? treeJson.getString("currentParamStr") : "";
		int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0; // 是否是无限树 判断标识

		// Column names drop a leading dataset part and the view keeps it: "DS1.CODE" gives code
		// "CODE" and view "DS1"; names without a dot pass unchanged.
		String codeName = matchRQV4Dataset(node.getCodeColName(), 1);
		String dispName = matchRQV4Dataset(node.getDispColName(), 1);
		String viewName = matchRQV4Dataset(node.getViewName(), 0);

		// The filter is built as in chuliNodeForParam. Here genTreeNodeFilter sees the level index
		// and a non-null parent, so on lower levels $1 is filled from the synthetic parent.
		String where = matchTree ? matchCondition : node.getWhere();
		if(!"".equals(parentCondition)) {
			where = where + parentCondition;
		}
		where = genTreeNodeFilter(nodes, currLevel, parent_node, where);
		
		// On the first level genTreeNodeFilter returns early, so this explicit replacement is what
		// fills $1 there.
		if(where.indexOf("$1") != -1
				&& !"".equals(rootValue)) {
			where = where.replaceAll("\\$1", Matcher.quoteReplacement(rootValue));
		}
		
		String dataSetXmlInfo = "";

		// Looks for embedded dataset XML on the configured node whose value equals the stripped
		// code name.
		JSONArray filters = treeJson.has("nodes") ? treeJson.getJSONArray("nodes") : new JSONArray();
		
		for (int i = 0; i < filters.length(); i++) {
			JSONObject filter = filters.getJSONObject(i);
			if(filter.has("value") && filter.getString("value").equals(codeName)) {
				dataSetXmlInfo = filter.has("xmlInfo") ? filter.getString("xmlInfo") : "";
				break;
			}
		}

		Group localGroup = null;
		
		SemanticsManager sm =  Context.getInitCtx().getSemanticsManager();
		View view = null;
		if(sm != null )
		{
			view = sm.getView(viewName);
		}

		DataSetInfo dataSetInfo = null;
		DataSetConfig dsc = null;

		// Embedded XML wins over the data source lookup and also over any semantic view.
		if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo))
		{// 如果没有对应数据集的依赖配置信息，则有通过数据源名+数据集名去取数据集
			
			dataSetXmlInfo = Base64Util.Base64Decode(dataSetXmlInfo);
			// getStringStream returns null for blank text; the imported DataSetInfo provides both
			// the config and the params.
			dataSetInfo = DataSetFacotry.importXML(getStringStream(dataSetXmlInfo));
			dsc = dataSetInfo.getConfig();
			
			localGroup = getLocalGroup(paramsJson, currentParamStr, codeName, dispName, viewName, dataSetInfo, dsc);
					
		} else
		{
			// The manager is released right after the lookup; only the returned DataSetInfo is
			// used afterwards.
			IDataSetManager dataSetManager = DataManagerUtils.newDSManager();
			dataSetInfo = dataSetManager.getDataSet(dataSourceName, viewName);
			dataSetManager.release();
			dsc = dataSetInfo.getConfig();
			if(view == null){
				// Without a semantic view the dataset route is used; with one, where is applied
				// inside view2Group as well as in the group filter.
				localGroup = getLocalGroup(paramsJson, currentParamStr, codeName, dispName, viewName, dataSetInfo, dsc);		
			}else{
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "", null, null,
						false);
			}
		}

		Expression dispColNameExp = new Expression(localGroup.getDataSet(),
				new Context(), dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),
				new Context(), codeName);

		Expression desc = new Expression(new Context(), "false"); // 是否降序。完后面要改成报表输入风格的配置
		Expression filterExp = new Expression(localGroup.getDataSet(),
				new Context(), where.equals("") ? dispName + "!=null" : dispName
						+ "!=null AND " + where);
		// Groups by code, not descending, skipping rows whose display value is null.
		List<Group> codeColNameValueList = localGroup.group(codeColNameExp,
				desc, filterExp, dispColNameExp, new Context());
		
		// Unlike in chuliNodeForParam, parent_node is never null here, so an empty result always
		// marks it as a leaf.
		if((codeColNameValueList==null||codeColNameValueList.size()==0))
		{
			parent_node.setLeaf(true);
		}
		for (int i = 0; i < codeColNameValueList.size(); i++)
		{// 查询出树的节点Group，进行一些处理，取出
			Group groupCode = codeColNameValueList.get(i);
			TreeNode t1 = new TreeNode();
			node_id_total++;
			t1.setNodeID(node_id_total);
			Object obj = groupCode.getRow(0).getData(dispName); // 显示值取自该编码分组的行，不按下标与显示值分组配对
			if(obj==null)
				continue;
			t1.setValue(groupCode.getValue(true, true).toString());
			t1.setName(obj.toString());
			t1.setParentNode(parent_node);
			// While deeper configured levels exist, leaf state is decided per entry; in search
			// mode entries are always leaves.
			if (currLevel < oldNodes.size() - 1)
			{
				if(matchTree) {
					t1.setLeaf(true);
				} else {
					// Builds the next level's filter with t1 as parent, so $1 there takes this
					// entry's value.
					DDViewTreeNode ddvtn = (DDViewTreeNode) oldNodes.get(currLevel + 1);
					String where1 = ddvtn.getWhere();
					where1 = genTreeNodeFilter(oldNodes, currLevel + 1, t1, where1);
					
					String codeName1 = matchRQV4Dataset(ddvtn.getCodeColName(), 1);
					String dispName1 = matchRQV4Dataset(ddvtn.getDispColName(), 1);
					
					// The group is rebuilt only when the next level uses different columns; it
					// stays replaced for the remaining iterations, since the outer list was
					// already computed.
					if(!codeName1.equals(codeName) || !dispName1.equals(dispName)) {
						if(view == null){
							localGroup = getLocalGroup(paramsJson, currentParamStr, codeName1, dispName1, viewName, dataSetInfo, dsc);		
						}else{
							localGroup = HtmlReport.view2Group(new Context(), view, codeName1, dispName1, "", where, "", null, null,
									false);
						}
					}
					
					Expression dispColNameExp1 = new Expression(localGroup.getDataSet(), new Context(), dispName1);
					Expression codeColNameExp1 = new Expression(localGroup.getDataSet(), new Context(), codeName1);
					Expression desc1 = new Expression(new Context(), "false"); // 是否降序。完后面要改成报表输入风格的配置
					// With no next-level filter, the test is dispName1!=null AND 1==1, which
					// matches every row with a display value.
					Expression filterExp1 = new Expression(localGroup.getDataSet(), new Context(), where1.equals("")
							? dispName1 + "!=null AND 1==1" : (dispName1 + "!=null AND " + where1));
					List<Group> codeColNameValueList1 = localGroup.group(codeColNameExp1, desc1, filterExp1, dispColNameExp1,
							new Context());
					if (codeColNameValueList1 != null && codeColNameValueList1.size() != 0)
					{ // 该节点下面有子节点，设为false，直接放入nodes
						t1.setLeaf(false);
					} else
					{ // 否则设为leaf
						t1.setLeaf(true);
					}
				}
				
			} else if (endCycle == 0)
			{ // 如果遍历到最后一层，并且没有加可以无限递归的配置信息(endCycle参数为0)，标识为叶子节点
				t1.setLeaf(true);
			} else
			{ // 如果遍历到最后一层，并且加了无限树的配置信息(endCycle参数不为0)，标识为非叶子结节点
				t1.setLeaf(false);
			}
			nodes_date.add(t1);
		}
	}

	/**
	 * 生成分组的group
	 * 
	 * @param paramsJson
	 * @param currentParamStr
	 * @param codeName
	 * @param dispName
	 * @param viewName
	 * @param dataSetInfo
	 * @param dsc
	 * @return
	 */
	private static Group getLocalGroup(JSONObject paramsJson,
			String currentParamStr, String codeName, String dispName,
			String viewName, DataSetInfo dataSetInfo, DataSetConfig dsc)
	{
		// Returns a group only when the config's name equals viewName and the config is SQL (plain
		// or CSQL) or built-in; otherwise returns null.
		Group localGroup = null;
		String ds_name = dsc.getName();
		if (ds_name.equals(viewName))
		{
			if ((dsc instanceof CSQLDataSetConfig) || (dsc instanceof SQLDataSetConfig))
			{
				localGroup = genTreeNodeGroupBySqlWithOutRAQ(dispName,
						codeName, dataSetInfo, currentParamStr , paramsJson);
			} else if (dsc instanceof BuiltinDataSetConfig)
			{
				localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc,  currentParamStr , paramsJson);
			}
		}
		return localGroup;
	}

	/**
	 * Wraps text as UTF-8 bytes; null or blank text, or an encoding failure, yields null.
	 */
	private static InputStream getStringStream(String sInputString)
	{
		ByteArrayInputStream tInputStringStream = null;
		if (sInputString != null && !sInputString.trim().equals(""))
		{
			try
			{
				tInputStringStream = new ByteArrayInputStream(sInputString
						.getBytes("UTF-8"));
			} catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
			return tInputStringStream;
		}
		return null;
	}

	/**
	 * 匹配出有dataset.col这种特征的值
	 * 
	 * @param name
	 * @param pos
	 * @return
	 */
	private static String matchRQV4Dataset(String name, int pos)
	{
		// Splits on every dot and takes the part at pos: "a.b" gives "a" for 0 and "b" for 1; a
		// name without a dot is returned as is.
		if (name.indexOf(".") != -1)
		{
			name = name.split("\\.")[pos];
		}
		return name;
	}

	/**
	 * 过滤条件
	 * 
	 * @param nodes
	 * @param node_num
	 * @param parent_node
	 * @param where
	 * @return
	 */
	private static String genTreeNodeFilter(List<TreeNode> nodes, int node_num,
			TreeNode parent_node, String where)
	{
		// Fills $i placeholders with ancestor values. A null where becomes "", and it is returned
		// unchanged for the level-0 case, a null parent or an empty where.
		if (where == null)
		{
			where = "";
		}
		if (node_num == 0 || parent_node == null || "".equals(where))
		{
			return where;
		}
		TreeNode now_parent = parent_node;

		// $1 takes parent_node's value and $2 its parent's, climbing through getParentNode;
		// climbing stops at a null parent, leaving those placeholders in place.
		for (int i = 1; i < nodes.size(); i++)
		{// 说明设了大于i的值返回i级父类要替换的值
			for (int j = i; j > 1 && now_parent != null; j--)
			{
				now_parent = now_parent.getParentNode();
			}
			while (where.indexOf("$" + i) != -1 && now_parent != null)
			{
				// Each occurrence is replaced by cutting the two characters of $i; e.g.
				// "PID=='$1'" with parent value 7 gives "PID=='7'".
				int index = where.indexOf("$" + i);
				String where_before = where.substring(0, index);
				String where_after = where.substring(index + 2);
				where = where_before + now_parent.getValue() + where_after;
			}
		}
		return where;
	}

	
	/**
	 * 不基于raq报表时计算节点数据集的分组
	 */
	private static Group genTreeNodeGroupBySqlWithOutRAQ(String dispCol, String valueCol, DataSetInfo dataSetInfo,
			String currentParamStr,JSONObject paramsJson)
	{ // 计算每个节点的sql结果（分组）
		// Runs the SQL dataset for the data-source builder: builds a Context, fills CSQL macros,
		// runs the query, and adds a row for each non-null display value to the root group.
		SQLDataSetFactory sdsf = new SQLDataSetFactory();
		IDataSetManager dataSetManager = null;
		 Group group = null;
		DataSetConfig dsc = dataSetInfo.getConfig();
		try
		{
			dataSetManager = DataManagerUtils.newDSManager();
			Context ctx = generateContext(dsc , "" , dataSetInfo , currentParamStr , paramsJson);
			if (dsc instanceof CSQLDataSetConfig)
			{// 特殊sql文创建时宏参数设置+非法SQL过滤
				CSQLDataSetConfig cDataSetConfig = (CSQLDataSetConfig) dsc;
				
				List<Macro> macros = dataSetInfo.getMacros();
				int macroCount = macros.size();
				
				// Macros of type 1 are evaluated as expressions in ctx; others use their stored
				// value. Each resolved value replaces ${name} in the SQL and is also set on ctx.
				if(macroCount > 0) {
					for (int k = 0; k < macros.size(); k++) {
						Macro macro = macros.get(k);
						String macroName = macro.getMacroName();
						String macroType = macro.getType();
						String macroValue = macro.getValue();
						if (macroType.equals("1")) {// 表达式
							Expression expression = new Expression(ctx, macroValue);
							Object result1 = null;
							try {
								result1 = Variant2.getValue(expression.calculate(ctx,false),false,false);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							if (result1 == null) {
								continue; // 无值时宏留给下面的系统宏替换（1=1）
							}
							macroValue = result1.toString();
						} 
						// Changes the SQL held by dsc itself, so the substituted text is what
						// createDataSet runs.
						cDataSetConfig.setSQL(cDataSetConfig.getSQL().replaceAll("\\$\\{"+macroName+"\\}", macroValue));
						ctx.setMacroValue(macroName, macroValue);
					}
				} 
				
				// Any ${...} left unresolved becomes 1=1.
				cDataSetConfig.setSQL(replaceMacroForSQL(cDataSetConfig.getSQL()));
			} else if (dsc instanceof SQLDataSetConfig)
			{

			}
			DataSet datasetArr = sdsf.createDataSet(ctx, dsc, true);
			group = datasetArr.getRootGroup();
			// Row numbers are 1-based. Rows whose display value is null are skipped, and a null
			// code value is stored as the string "null".
			for (int i = 1; i <= datasetArr.getRowCount(); i++)
			{
				Object obj = datasetArr.getData(i, datasetArr.getColNo(dispCol));
				if(obj==null)
					continue;
				Row row = new Row(datasetArr, i);
				int indexDispCol = datasetArr.getColNo(dispCol);
				int indexValueCol = datasetArr.getColNo(valueCol);

				Object dispValue = datasetArr.getData(i, indexDispCol);
				Object str1 = datasetArr.getData(i, indexValueCol) == null ? "null"
						: datasetArr.getData(i, indexValueCol);
				Object str2 = dispValue == null ? "null" : dispValue;
				row.setData(indexValueCol, str1);
				row.setData(indexDispCol, str2);

				group.addRow(row);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if(dataSetManager != null)
				dataSetManager.release();
		}
		return group;
	}

	/**
	 * 另外展现的树信息没有对应report，需单独生成Context
	 * 
	 * @param dsc
	 * @param reportParams
	 * @param dataSetInfo
	 * @param currentParamStr 
	 * @param paramsJson 
	 * @return
	 */
	private static Context generateContext(DataSetConfig dsc,
			String reportParams, DataSetInfo dataSetInfo, String currentParamStr, JSONObject paramsJson)
	{
		// Same as the six-argument form with an empty dataset parameter string.
		return generateContext(dsc, reportParams, dataSetInfo, currentParamStr, paramsJson, "");
	}
	
	/**
	 * 另外展现的树信息没有对应report，需单独生成Context
	 * 
	 * @param dsc
	 * @param reportParams
	 * @param dataSetInfo
	 * @param currentParamStr
	 * @param paramsJson
	 * @param dsParam
	 * @return
	 */
	private static Context generateContext(DataSetConfig dsc,
			String reportParams, DataSetInfo dataSetInfo, String currentParamStr, JSONObject paramsJson
		, String dsParam)
	{
		// Context for running a dataset outside any report. It registers the connection, then sets
		// parameters from dataset params, reportParams, currentParamStr and dsParam, in that
		// order. Any failure is printed and the partly filled context is returned.
		Context ctx = new Context();
		String datasourceName = dsc.getDataSourceName();
		IDBManager idm = null;
		try
		{
			idm = DataManagerUtils.newDBManager();
			DataSource datasource = idm.getDataSource(datasourceName);
			// The password is passed through PwdUtils.encrypt before the data source is registered
			// on the context.
			datasource.setPassword(PwdUtils.encrypt(datasource.getPassword()));
			ctx.setConnectionFactory(datasourceName, datasource);
			String[] pa = null;
			if (reportParams != null)
			{
				pa = reportParams.split(";");
			}
			
			// A null dataSetInfo means there are no dataset parameters to apply.
			List<Param> params = dataSetInfo == null ? new ArrayList<Param>() : dataSetInfo.getParams();
			for (int i = 0; i < params.size(); i++) {
				Param param = params.get(i);
				// paramType 0 converts the stored value with the declared dataType, 2 reads the
				// value from paramsJson under the parameter name, and any other type uses the
				// stored value as is.
				if(Byte.parseByte(param.getParamType()) == 0) {
					ctx.setParamValue(param.getParamName(),Types.getProperData(Byte.parseByte(param.getDataType()), param.getValue()));
				} else if(Byte.parseByte(param.getParamType()) == 2) {
					ctx.setParamValue(param.getParamName(), paramsJson.get(param.getParamName()));
				} else {
					ctx.setParamValue(param.getParamName(), param.getValue());
				}
			}

			// reportParams uses name:value pairs separated by semicolons; pairs without a colon
			// are skipped.
			for (int j = 0; pa != null && j < pa.length; j++)
			{
				String[] ta = pa[j].split(":");
				if (ta != null && ta.length > 1)
					ctx.setParamValue(ta[0], ta[1]);
			}
			
			// currentParamStr uses the same name:value;... form, but entries with an empty value
			// are skipped, so they do not set a blank parameter.
			if(!"".equals(currentParamStr)) {
				String[] paramsArr = currentParamStr.split(";");
				for (int i = 0; i < paramsArr.length; i++) {
					String[] tempArray = paramsArr[i].split(":");
					if(tempArray.length > 1 && tempArray[1] != null
							&& !"".equals(tempArray[1])) {
						ctx.setParamValue(tempArray[0], tempArray[1]);
					}
				}
			}
			
			
			// dsParam holds name=value pairs, comma-separated when there is more than one. A
			// leading @ is dropped from the name, and a value starting with a quote loses its
			// first and last characters; e.g. "@id='7',@k=2" sets id to 7 and k to 2.
			if(!"".equals(dsParam)) {
				if(dsParam.indexOf(",")==-1) {
					String argName=dsParam.split("=")[0].trim();
					String argValue=dsParam.split("=")[1].trim();
					if(argName.indexOf("@")==0) {
						argName=argName.substring(1,argName.length());
					}
					if(argValue.indexOf("'")==0) {
						argValue=argValue.substring(1,argValue.length()-1);
					}
					ctx.setParamValue(argName,argValue);
				}else {
					String[] paramsArray = dsParam.split(",");
					for (int i = 0; i < paramsArray.length; i++) {
						String[] tempArray = paramsArray[i].split("=");
						String argName=tempArray[0].trim();
						String argValue=tempArray[1].trim();
						if(argName.indexOf("@")==0) {
							argName=argName.substring(1,argName.length());
						}
						if(argValue.indexOf("'")==0) {
							argValue=argValue.substring(1,argValue.length()-1);
						}
						ctx.setParamValue(argName,argValue);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if(idm != null)
				idm.release();
		}
		return ctx;
	}
	
	/**
	 * 替换掉sql里面的宏
	 * 
	 * @param sql
	 * @return
	 */
	private static String replaceMacroForSQL(String sql)
	{
		// E.g. "select * from t where ${cond} and x=1" becomes "select * from t where 1=1 and
		// x=1".
		sql = sql.replaceAll("\\$\\{[^\\}]*\\}", "1=1");// 表达式宏参数配置 这给一个默认过滤条件
		return sql;
	}

	/**
	 * 转换成map形式<br>
	 * Map key为父节点ID,value为所有相同父节点子列表
	 * 
	 * @param nodes_date2
	 * @return
	 */
	private static Map<Integer,List<TreeNode>> formatNodeId(List<TreeNode> nodes_date2)
	{
		// Groups nodes by their parent's id, using 0 for nodes without a parent; e.g. two children
		// of node 5 end up in one list under key 5, in input order.
		Map<Integer,List<TreeNode>> map = new HashMap<Integer,List<TreeNode>>();
		Iterator<TreeNode> iter = nodes_date2.iterator();
		List<TreeNode> list = null;
		while (iter.hasNext())
		{
			TreeNode tn = iter.next();
			int parent_id = tn.getParentNode() == null ? 0 : tn.getParentNode()
					.getNodeID();
			Object obj = map.get(new Integer(parent_id));
			if (obj == null)
			{
				list = new ArrayList<TreeNode>();
				map.put(new Integer(parent_id), list);
			} else
			{
				list = (List<TreeNode>) obj;
			}
			list.add(tn);
		}
		return map;
	}
	
	/**
	 * 递归生成父节点下所有子节点的node标签串
	 * 
	 * @param nodes
	 * @param sb_table_node
	 * @param parent_id
	 */
	private static void getHtmlString(Map<Integer,List<TreeNode>> nodes, StringBuffer sb_table_node,int parent_id)
	{
		// Writes a <node> element for each child of parent_id and recurses into each child's id,
		// nesting the elements; display and value text go in as given.
		if (nodes.get(new Integer(parent_id)) != null)
		{
			List<TreeNode> list_curr = nodes
					.get(new Integer(parent_id));
			for (int j = 0; j <list_curr.size(); j++)
			{
				TreeNode tn = list_curr.get(j);
				int curr_node_id = tn.getNodeID();
				String value_disp = tn.getName();
				String value_code = tn.getValue();
				sb_table_node.append("<node state=\"unchecked\" disp=\""
						+ value_disp + "\" value=\""
						+ value_code+"\">");
				getHtmlString(nodes, sb_table_node, curr_node_id);
				sb_table_node.append("</node>");
			}
		}
	}
	
	/**
	 * 把nodes树转换成SynTreeNode树
	 * @param nodes
	 * @param result
	 * @param parent_id
	 */
	private void getSynTreeNode(List<TreeNode> nodes,List<SynTreeNode> result, int parent_id, String srcId, boolean isMulti, int currLevel, boolean hasChildren)
	{
		// parent_id is passed to List.get as an index, so with 0 this checks the first element.
		// Every TreeNode in nodes becomes one SynTreeNode at level currLevel + 1, in list order.
		if(nodes.size() == 0 || nodes.get(new Integer(parent_id)) == null) {
			return ;
		}
		// One SynTree holds the multi-select flag and srcId for all nodes of this level.
		SynTree st = new SynTree();
		st.setMultiSelect(isMulti);
		st.setSrcId(srcId);
		for (int j = 0; j <nodes.size(); j++)
		{
			TreeNode tn = nodes.get(j);
			tn.getNodeID();
			String value_disp = tn.getName();
			String value_code = tn.getValue();
			// The hasChildren argument is replaced for each node by the node's own leaf flag; type
			// 1 marks a branch and 2 a leaf.
			hasChildren = !tn.isLeaf();
			
			SynTreeNode stn = new SynTreeNode(st);
			stn.setId(value_code);
			stn.setText(value_disp);
			stn.setDispHtml(value_disp);
			stn.setHasChildren(hasChildren);
			stn.setType(hasChildren ? "1" : "2");
			stn.setNodeLevel(currLevel + 1);
			// Backslashes are removed from the value before it is checked against the client's
			// selections.
			stn.setChecked(selectedList.contains(value_code.replaceAll("\\\\", "")));
			stn.setEditStyle(isEditStyle);
			stn.setAutoSelectChildren(autoSelectChildren);
			stn.setParentsNodeIndex(parentsNodeIndex);
			result.add(stn);
		}
	}

	
	private static IReport getIReportByRAQ(String raq_name , String reportType , String curMode)
			throws Exception
	{
		// Loads a report definition by name, adding .raq when absent. fast and pivot use their own
		// paths; anything else uses the freedom/complex path plus curMode.
		IReport report_obj = null;
		if (raq_name.lastIndexOf(".raq") == -1)
		{
			raq_name += ".raq";
		}
		String reportHome = ""; 
		if("fast".equals(reportType)) {
			reportHome = NGRPathUtils.getFastReportRaqFilePath();
		} else if("pivot".equals(reportType)) {
			reportHome = NGRPathUtils.getPivotReportRaqFilePath();
		} else {
			reportHome = NGRPathUtils.getFreedomOrComplexRaqArgFilePath() + curMode;
		}
		IDataReader reader = IOManagerUtils.getReader();
		InputStream iStream = null;
		try
		{
			iStream = reader.getInputStream(reportHome + "/" + raq_name);
			report_obj = ReportUtils.read(iStream);
		}finally{
			if(iStream != null)
				iStream.close();
			// The reader is closed even when reading fails; the stream is closed only if it was
			// opened.
			reader.close();
		}

		return report_obj;
	}

	private void chuliNode(DDViewTreeNode node, List nodes,
			int node_num, TreeNode parent_node, IReport ireport,
			String currentParamStr, JSONObject treeJson, JSONObject paramsJson, String rootValue) throws Exception
	{

		// Queries a level for a report loaded from a raq file. Unlike the other two chuli*
		// methods, it groups by the display column and uses the display value as both value and
		// name.
		int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0; // 是否是无限树 判断标识
		String treeAdvanceStr = treeJson.has("treeAdvance") ? treeJson.getString("treeAdvance") : "{}";
		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		JSONArray additionalProps = treeAdvance.has("nodesAdditionalProp") ? treeAdvance.getJSONArray("nodesAdditionalProp") : new JSONArray();
		String codeName = node.getCodeColName();
		String dispName = node.getDispColName();
		String viewName = node.getViewName();

		String where = node.getWhere();
		where = genTreeNodeFilter(nodes, node_num, parent_node, where);
		// With a rootValue, everything from the first == onward is replaced by =='rootValue'; e.g.
		// "AREA=='$1' and X>0" with N becomes "AREA=='N'".
		if(!"".equals(rootValue) && where.indexOf("==") != -1) {
			where = where.substring(0,where.indexOf("=="))+"=='"+rootValue+"'";
		}
		Group localGroup = null;
		
		SemanticsManager sm =  Context.getInitCtx().getSemanticsManager();
		View view = null;
		if(sm != null )
		{
			view = sm.getView(viewName);
		}

		String[] viewSplitStrings = viewName.split("\\."); // 依赖数据源和依赖数据集情况对应的viewName
		
		if (view == null)
		{
			DataSetConfig dsc = null;
			DataSetMetaData dsmd = ireport.getDataSetMetaData();
			String dataSourceName = node_num <= additionalProps.length() - 1 ? additionalProps
					.getJSONObject(node_num).getString("dataSource") : "";
			boolean hasCalculate = false;
			if (dsmd != null)
			{
				int dsCount = dsmd.getDataSetConfigCount();
				for (int i = 0; i < dsCount; i++)
				{
					dsc = dsmd.getDataSetConfig(i);
					String ds_name = dsc.getName();

					if (ds_name.equals(viewName) ||( viewName.startsWith(ds_name) && viewSplitStrings.length == 3))
					{
						break;
					}
				}
			} else if(!"".equals(dataSourceName)) {
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				hasCalculate = true;
			}
			
			boolean isPrivateDataSet = false;
			
			JSONObject tempObj = new JSONObject();
			tempObj.put("isPrivateDataSet", isPrivateDataSet);
			DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(ireport, dataSourceName, viewName, tempObj);
			isPrivateDataSet = tempObj.getBoolean("isPrivateDataSet");
			
			if (!"".equals(dataSourceName) && !hasCalculate)
			{
				DataSetConfig dscTmp = isPrivateDataSet ? null : DataSetTools.getDataSetConfig(dataSourceName, viewName);
				dsc = (dscTmp != null) ? dscTmp : dsc;
			}
			
			if (!(dsc instanceof BuiltinDataSetConfig))
			{
					localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr , paramsJson , curDataSetInfo);
			} else
			{
				localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr , paramsJson);
			}
		} else
		{
			localGroup = HtmlReport.view2Group(new Context(), view, codeName,
					dispName, "", where, "", null, null, false);// 做超级节点
		}
		// Only the display column is grouped; the code column does not take part in grouping here.
		Expression selectExp = new Expression(localGroup.getDataSet(),
				new Context(), dispName);

		Expression desc = new Expression(new Context(), "false"); // 是否降序。完后面要改成报表输入风格的配置
		Expression filterExp = new Expression(localGroup.getDataSet(),
				new Context(), where.equals("") ? dispName + "!=null" : dispName
						+ "!=null AND " + where);
		List list = localGroup.group(selectExp, desc, filterExp, null,
				new Context());
		for (int i = 0; i < list.size(); i++)
		{
			Group group = (Group) list.get(i);
			TreeNode t1 = new TreeNode();
			node_id_total++;
			t1.setNodeID(node_id_total);
			Object obj = group.getValue(true, true);
			if(obj==null)
				continue;
			t1.setValue(group.getValue(true, true).toString());
			t1.setName(group.getValue(true, true).toString());
			t1.setParentNode(parent_node);
			if (node_num < nodes.size() - 1)
			{
				t1.setLeaf(false);
			} else
			{ // 如果遍历到最后一层，标识为叶子节点
				t1.setLeaf(true);
			}
			nodes_date.add(t1);
		}
	}

	/**
	 * 计算节点数据集的分组
	 * 
	 * @param dispCol
	 * @param valueCol
	 * @param dsc
	 * @return
	 */
	private static Group genTreeNodeGroupBySql(String dispCol, String valueCol,
			DataSetConfig dsc, String currentParamStr,JSONObject paramsJson
		, DataSetInfo curDataSetInfo)
	{ // 计算每个节点的sql结果（分组）
		// Runs a report or data-source SQL dataset. It uses curDataSetInfo when given, else looks
		// it up by the config's data source and name, then builds a Context and turns every CSQL
		// macro into 1=1. A row for each non-null display value is added to the root group, with
		// values stored as strings.
		SQLDataSetFactory sdsf = new SQLDataSetFactory();
		IDataSetManager dataSetManager = null;
		Group group = null;
		try
		{
			dataSetManager = DataManagerUtils.newDSManager();
			
			DataSetInfo dataSetInfo = curDataSetInfo == null ? dataSetManager.getDataSet(dsc.getDataSourceName(), dsc.getName()) : curDataSetInfo; 
			
			Context ctx = generateContext(dsc , "" , dataSetInfo , currentParamStr , paramsJson);
			if (dsc instanceof CSQLDataSetConfig)
			{// 特殊sql文创建时宏参数设置+非法SQL过滤
				CSQLDataSetConfig cDataSetConfig = (CSQLDataSetConfig) dsc;
				cDataSetConfig.setSQL(replaceMacroForSQL(cDataSetConfig.getSQL()));
			}
			DataSet datasetArr = sdsf.createDataSet(ctx, dsc, true);
			group = datasetArr.getRootGroup();
			for (int i = 1; i <= datasetArr.getRowCount(); i++)
			{
				Object obj = datasetArr.getData(i, datasetArr.getColNo(dispCol));
				if(obj==null)
					continue;
				Row row = new Row(datasetArr, i);
				int indexDispCol = datasetArr.getColNo(dispCol);
				int indexValueCol = datasetArr.getColNo(valueCol);

				// dispValue is non-null here because rows with a null display value were skipped;
				// code values become strings, and a null one becomes "null".
				String dispValue = datasetArr.getData(i, indexDispCol).toString();
				String str1 = "" + (datasetArr.getData(i, indexValueCol) == null ? "null"
						: datasetArr.getData(i, indexValueCol));
				String str2 = "" + (dispValue == null ? "null" : dispValue);
				row.setData(indexValueCol, str1);
				row.setData(indexDispCol, str2);

				group.addRow(row);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if(dataSetManager != null)
				dataSetManager.release();
		}
		return group;
	}

	private static Group genTreeNodeGroupByBulitIn(String dispCol,
			String valueCol, DataSetConfig dsc, String currentParamStr,JSONObject paramsJson)
	{
		// Builds a built-in dataset from the config alone with an empty Context. The column names
		// and parameters are not applied here; the caller groups and filters the whole root group.
		BuiltinDataSetFactory bdsf = new BuiltinDataSetFactory();
		Group group = null;
		try
		{
			Context ctx = new Context();
			DataSet datasetArr = bdsf.createDataSet(ctx, dsc, true);
			group = datasetArr.getRootGroup();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return group;
	}
	
	public static int getDBType(String dataSourceName)
	{
		IDBManager idb = null;
		DataSource ds = null;
		// Returns the data source's type number, or 0 for a null, empty or "undefined" name and
		// when the lookup fails, which is logged.
		int dbType = 0;
		if(dataSourceName == null || "".equals(dataSourceName) || "undefined".equals(dataSourceName)){
			return dbType;
		}
		
		try
		{
			idb = DataManagerUtils.newDBManager();
			ds = idb.getDataSource(dataSourceName);
			dbType = ds.getDBType();
		} catch (Exception e)
		{
			Logger.error("通用查询：获取数据库类型失败!");
		}finally{
			if(idb != null)
				idb.release();
		}
		return dbType;
	}
	
	public static HashMap<String, String> getConditionMap(String filters, int dbType) throws Exception
	{
		// Turns the client filter list into SQL conditions keyed by field name. The text is split
		// on "}," and each piece is re-closed with } before parsing, so each filter must be a flat
		// object. A later filter on the same field replaces an earlier one.
		HashMap<String, String> filterMap = new HashMap<String,String>();
		String[] filterArray = filters.split("},");
		for (int i = 0; i < filterArray.length; i++)
		{
			String filter = filterArray[i];
			if("".equals(filter) || filter == null) {
				continue;
			}
			filter = filter + "}";
			JSONObject jsonObject = new  JSONObject(filter);
			String fieldName = jsonObject.getString("name");
			int compare = jsonObject.getInt("compare");
			String dataType = jsonObject.getString("dataType");
			String value = jsonObject.getString("editorArg");
			String value1 = "";
			String value2 = "";
			byte type = Byte.valueOf(dataType);
			// -_- separates a range: "10-_-20" gives both bounds. "-_-", or an empty side when
			// both sides are present, skips the filter. "10-_-" splits to one part, so only value1
			// is set.
			if(value.contains("-_-")){
				String[] tempValues = value.split("-_-");
				if("-_-".equals(value) ||
						(tempValues.length == 2 && ("".equals(tempValues[0]) || "".equals(tempValues[1])))
						) {
					continue;
				} 
				if(tempValues[0] != null && !"".equals(tempValues[0])) {
					value1 = getValueByDataType(type, tempValues[0],dbType);
				} 
				if(tempValues.length == 2) {
					value2 = getValueByDataType(type, tempValues[1], dbType);
				}
			}else{
				if("".equals(value)){
					continue;
				}else{
					value1 = getValueByDataType(type, value,dbType);
				}
			}
			String rlt = genSqlCondition(compare, fieldName, value1, value2);
			filterMap.put(fieldName, rlt);
		}
		return filterMap;
	}

	/**
	 * 根据不同的字段类型，生成可供sql使用的value值
	 */
	private static String getValueByDataType(byte dataType,String value,int dbType){
		// Formats values for SQL by type code. 11 quotes each comma-separated part ("a,b" gives
		// "'a','b'"); 8, 9 and 10 are treated as dates, wrapped in to_date when dbType is 1 and
		// quoted otherwise. Any other type is used as is, or as "0" when empty.
		String tempValue = "";
		if(dataType == 11){
			String[] values = value.split(",");
			for(int i =0;i<values.length;i++){
				tempValue += "'"+values[i]+"'" + ",";
			}
			if(tempValue.length()>0){
				tempValue = tempValue.substring(0,tempValue.length()-1);
			}
		}else if(dataType == 8 || dataType == 9 || dataType == 10){
			String[] values = value.split(",");
			if(1 == dbType){
				for(int i =0;i<values.length;i++){
					// A 10-character value gets a date-only format; anything else gets a date-time
					// format.
					if(values[i].length() == 10){
						tempValue += "to_date('"+values[i]+"','yyyy-mm-dd')"+",";
					}else{
						tempValue += "to_date('"+values[i]+"','yyyy-mm-dd hh24:mi:ss')"+",";
					}
				}
			}else{
				for(int i =0;i<values.length;i++){
					tempValue += "'"+values[i]+"'" + ",";
				}
			}
			if(tempValue.endsWith(",")){
				tempValue = tempValue.substring(0,tempValue.length()-1);
			}
		}else{
			if("".equals(value)){
				tempValue = "0";
			}else{
				tempValue = value;
			}
		}
		return tempValue;
	}
	
	public static String genSqlCondition(int compare, String fieldName, String value1, String value2)
	{
		// Builds one condition by compare code: 1-6 are =, <>, >, >=, <, <=; 7 and 8 are null
		// tests; 9 and 10 are like and not like, with quotes stripped from the value; 11-14 are
		// ranges using value2; 15 and 16 are in lists. Unknown codes give "". E.g. 12 on AMT with
		// 10 and 20 gives "AMT >= 10 and AMT <= 20".
		String rlt = "";
		if(compare == 1)
			rlt = fieldName + " = " + value1;
		else if(compare == 2)
			rlt = fieldName + " <> " + value1;
		else if(compare == 3)
			rlt = fieldName + " > " + value1;
		else if(compare == 4)
			rlt = fieldName + " >= " + value1;
		else if(compare == 5)
			rlt = fieldName + " < " + value1;
		else if(compare == 6)
			rlt = fieldName + " <= " + value1;
		else if(compare == 7)
			rlt = fieldName + " is null ";
		else if(compare == 8)
			rlt = fieldName + " is not null ";
		else if(compare == 9)
			rlt = fieldName + " like '%" + value1.replaceAll("'", "") + "%' ";
		else if(compare == 10)
			rlt = fieldName + " not like '%" + value1.replaceAll("'", "") + "%' ";
		else if(compare == 11)
			rlt = fieldName + " > " + value1 + " and " + fieldName + " < " + value2;
		else if(compare == 12)
			rlt = fieldName + " >= " + value1 + " and " + fieldName + " <= " + value2;
		else if(compare == 13)
			rlt =  fieldName + " < " + value1 + " or " + fieldName + " > " + value2;
		else if(compare == 14)
			rlt = fieldName + " <= " + value1 + " or " + fieldName + " >= " + value2;
		else if(compare == 15)
			rlt = fieldName + " in (" + value1 + ") ";
		else if(compare == 16)
			rlt = fieldName + " not in (" + value1 + ") ";
		return rlt;
	} 
	
}
