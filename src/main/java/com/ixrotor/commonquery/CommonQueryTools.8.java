package com.ixrotor.commonquery;

import com.runqian.base4.util.PwdUtils;
import com.runqian.report4.dataset.CustomDataSetFactory;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IDataSetManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {
	private static String MODULE = "COMMONQUERYTOOLS";

	/**
	 * 得到数据集名称
	 * 
	 * @param name
	 * @param pos
	 * @return
	 */
	private static String matchRQV4Dataset(String name, int pos) {
		if (name.indexOf(".") != -1) {
			name = name.split("\\.")[pos];
		}
		return name;
	}

	/**
	 * 生成带数据集的分组
	 * @param dispCol
	 *            显示的
	 * @param valueCol
	 *            值的
	 * @param dataSetInfo
	 *            数据集元数据
	 * @param currentParamStr
	 *            父节点值
	 * @param request
	 *            请求
	 * @param ctx
	 *            上下文
	 * @param dsc
	 *            数据集配置
	 * @return 带数据集的分组
	 */
	private static Group genTreeNodeGroupBySqlWithOutRAQ(String dispCol, String valueCol, DataSetInfo dataSetInfo, String currentParamStr, HttpServletRequest request, Context ctx, DataSetConfig dsc) {
		/** 获取数据集构造器 */
		SQLDataSetFactory sdsf = new SQLDataSetFactory();
		CustomDataSetFactory cdsf = new CustomDataSetFactory();

		IDataSetManager dataSetManager = null;
		Group group = null;
		try {

			dataSetManager = DataManagerUtils.newDSManager();

			if (dsc instanceof CSQLDataSetConfig) {
				CSQLDataSetConfig cDataSetConfig = (CSQLDataSetConfig) dsc;
				// 宏变量
				List<Macro> macros = dataSetInfo.getMacros();
				int macroCount = macros.size();
				if (macroCount > 0) {
					for (int k = 0; k < macros.size(); k++) {
						Macro macro = macros.get(k);
						String macroName = macro.getMacroName();
						String macroType = macro.getType();
						String macroValue = macro.getValue();
						if (macroType.equals("1")) {

							Expression expression = new Expression(ctx, macroValue);
							Object result1 = null;
							try {
								result1 = Variant2.getValue(expression.calculate(ctx, false), false, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							macroValue = result1.toString();
						}
						cDataSetConfig.setSQL(cDataSetConfig.getSQL().replaceAll("\\$\\{" + macroName + "\\}", macroValue));
						ctx.setMacroValue(macroName, macroValue);
					}
				}

				/* 替换系统宏变量 */
				String sql_new = replaceMacroForSQL(cDataSetConfig.getSQL());
				cDataSetConfig.setSQL(sql_new);
			}
			DataSet datasetArr = null;
			if (dsc instanceof CustomDataSetConfig)
				/** 获取数据集 tips:自定义数据集不是数据库查询，此处需要判断 */
				datasetArr = cdsf.createDataSet(ctx, dsc, true);
			else
				datasetArr = sdsf.createDataSet(ctx, dsc, true);

			group = datasetArr.getRootGroup();
			for (int i = 1; i <= datasetArr.getRowCount(); i++) {
				if (datasetArr.getData(i, datasetArr.getColNo(dispCol)) != null) {
					Row row = new Row(datasetArr, i);
					int indexDispCol = datasetArr.getColNo(dispCol);
					int indexValueCol = datasetArr.getColNo(valueCol);
					Object dispValue = datasetArr.getData(i, indexDispCol);
					Object str1 = datasetArr.getData(i, indexValueCol) == null ? "null" : datasetArr.getData(i, indexValueCol);
					Object str2 = dispValue == null ? "null" : dispValue;
					row.setData(indexValueCol, str1);
					row.setData(indexDispCol, str2);
					group.addRow(row);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dataSetManager != null) {
				dataSetManager.release();
			}
		}
		return group;
	}

	/**
	 * 生成Context
	 */
	private static Context generateContext(DataSetConfig dsc, String reportParams, DataSetInfo dataSetInfo, String currentParamStr, HttpServletRequest request) {
		return generateContext(dsc, reportParams, dataSetInfo, currentParamStr, request, "");
	}

	/**
	 * 生成Context
	 * @param dsc
	 *            数据集配置
	 * @param reportParams
	 *            参数
	 * @param dataSetInfo
	 *            数据集
	 * @param currentParamStr
	 * @param request
	 * @param dsParam
	 *            例如：@name='示例',@sex='男'
	 * @return
	 */
	private static Context generateContext(DataSetConfig dsc, String reportParams, DataSetInfo dataSetInfo, String currentParamStr, HttpServletRequest request, String dsParam) {
		String contextName = request.getParameter("contextName");
		Context ctx = null;
		if (request.getSession().getAttribute(contextName) != null) {
			ctx = (Context) request.getSession().getAttribute(contextName);
		} else
			ctx = new Context();
		String datasourceName = dsc.getDataSourceName();
		IDBManager idm = null;
		try {
			idm = DataManagerUtils.newDBManager();
			DataSource datasource = idm.getDataSource(datasourceName);
			datasource.setPassword(PwdUtils.encrypt(datasource.getPassword()));
			ctx.setConnectionFactory(datasourceName, datasource);

			String[] pa = null;
			if (reportParams != null) {
				pa = reportParams.split(";"); // 先分解出每个参数名和值，例如：pa[0]="sDate:2012-03-04"
			}

			// 更新的配置文件参数如果有参数名与reportParams里的一样 reportParams里的参数要覆盖dataSetInfo里的参数，首先设置dataSetInfo
			List<Param> params = dataSetInfo == null ? new ArrayList<Param>() : dataSetInfo.getParams();
			for (int i = 0; i < params.size(); i++) {
				Param param = params.get(i);

				if (Byte.parseByte(param.getParamType()) == 0) // 常量型参数
				{
					ctx.setParamValue(param.getParamName(), Types.getProperData(Byte.parseByte(param.getDataType()), param.getValue()));
				} else if (Byte.parseByte(param.getParamType()) == 2) // 系统参数sys。session（）
				{
					ctx.setParamValue(param.getParamName(), request.getSession().getAttribute(param.getParamName()));
				} else
					ctx.setParamValue(param.getParamName(), param.getValue()); // 设值型和请求转发型参数
			}

			for (int j = 0; pa != null && j < pa.length; j++) {
				String[] ta = pa[j].split(":");
				if (ta != null && ta.length > 1) {
					ctx.setParamValue(ta[0], ta[1]);
				}
			}
			// 当前节点的所有父节点参数
			if (!"".equals(currentParamStr)) {
				String[] paramsArr = currentParamStr.split(";");
				for (int i = 0; i < paramsArr.length; i++) {
					String[] tempArray = paramsArr[i].split(":");
					if (tempArray.length <= 1 || tempArray[1] == null || "".equals(tempArray[1]))
						continue;
					ctx.setParamValue(tempArray[0], tempArray[1]);
				}
			}
			/**
			 * dsParam的赋值 dsParam = @name='示例',@sex='男'
			 */
			if (!"".equals(dsParam)) {
				// 只有1个参数的情况
				if (dsParam.indexOf(",") == -1) {
					String argName = dsParam.split("=")[0].trim();
					String argValue = dsParam.split("=")[1].trim();
					if (argName.indexOf("@") == 0) {
						argName = argName.substring(1, argName.length());
					}
					if (argValue.indexOf("'") == 0) {
						argValue = argValue.substring(1, argValue.length() - 1);
					}
					ctx.setParamValue(argName, argValue);
				} else { // 有多个参数的情况
					String[] paramsArray = dsParam.split(",");
					for (int i = 0; i < paramsArray.length; i++) {
						String[] tempArray = paramsArray[i].split("=");
						String argName = tempArray[0].trim();
						String argValue = tempArray[1].trim();
						if (argName.indexOf("@") == 0) {
							argName = argName.substring(1, argName.length());
						}
						if (argValue.indexOf("'") == 0) {
							argValue = argValue.substring(1, argValue.length() - 1);
						}
						ctx.setParamValue(argName, argValue);
					}
				}

			}

		} catch (Exception e) {
			GEZLoggerManager.log(MODULE, GEZLoggerManager.LOGLEVEL_ERROR, e.getMessage());
		} finally {
			if (idm != null) {
				idm.release();
			}
		}
		return ctx;
	}

	/**
	 * 生成树的查询条件
	 * 
	 * @param nodes
	 * @param node_num
	 * @param parent_node
	 * @param where
	 * @return
	 */
	private static String genTreeNodeFilter(List<TreeNode> nodes, int node_num, TreeNode parent_node, String where) {
		if (where == null) {
			where = "";
		}
		if (node_num == 0 || parent_node == null || "".equals(where))
			return where;

		TreeNode now_parent = parent_node;
		for (int i = 1; i < nodes.size(); i++) {
			int j = i;
			while (j > 1 && now_parent != null) {
				now_parent = now_parent.getParentNode();
				j--;
			}

			while (where.indexOf("$" + i) != -1) {
				if (now_parent == null)
					break;
				int index = where.indexOf("$" + i);
				String where_before = where.substring(0, index);
				String where_after = where.substring(index + 2);
				where = where_before + now_parent.getValue() + where_after;

			}

		}
		return where;
	}

	/**
	 * 按父节点ID给节点分组
	 * 
	 * @param nodes_date2
	 * @return
	 */
	private static Map<Integer, List<TreeNode>> formatNodeId(List<TreeNode> nodes_date2) {
		Map<Integer, List<TreeNode>> map = new HashMap<Integer, List<TreeNode>>();

		Iterator<TreeNode> iter = nodes_date2.iterator();
		while (iter.hasNext()) {
			TreeNode tn = iter.next();
			int parent_id = tn.getParentNode() == null ? 0 : tn.getParentNode().getNodeID();
			Object obj = map.get(new Integer(parent_id));
			List<TreeNode> list = null;
			if (obj == null) {
				list = new ArrayList<TreeNode>();
				map.put(new Integer(parent_id), list);
			} else {
				list = (List<TreeNode>) obj;
			}
			list.add(tn);
		}

		return map;
	}

	/**
	 * 获得树的配置
	 * 
	 * @param tree
	 * @param realValue
	 * @param filterMap
	 * @return
	 * @throws JSONException 
	 */
	private static List<DDViewTreeNode> genTreeFromPage(String tree, String realValue, HashMap<String, String> filterMap) throws JSONException {
		JSONObject jsonobj = new JSONObject(tree);

		JSONArray nodesArr = jsonobj.getJSONArray("nodes");
		String treeAdvanceStr = jsonobj.has("treeAdvance") ? jsonobj.getString("treeAdvance") : "{}";
		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		JSONArray additionalProps = treeAdvance.has("nodesAdditionalProp") ? treeAdvance.getJSONArray("nodesAdditionalProp") : new JSONArray();
		List<DDViewTreeNode> list = new ArrayList<DDViewTreeNode>();
		for (int i = 0; i < nodesArr.length(); i++) {
			JSONObject node = nodesArr.getJSONObject(i);
			String dataset = node.getString("dataset");
			String dispCol = node.getString("disp");
			String valueCol = node.getString("value");
			String filter = node.getString("filter");
			// 处理动态过滤器
			if(node.has("dynamicFilters")) {
				String dynamicFilters = node.getString("dynamicFilters");
				filter=clacDynamicFilter(filter,dynamicFilters,realValue,filterMap);
			}
			JSONObject additionalProp = additionalProps.length() == nodesArr.length() ? additionalProps.getJSONObject(i) : new JSONObject();
			if(additionalProp.has("dynamicFilters")) {
				String dynamicFilters = additionalProp.getString("dynamicFilters");
				filter=clacDynamicFilter(filter,dynamicFilters,realValue,filterMap);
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
	 * 依据树的值生成各节点的过滤条件
	 * 
	 * @param tree
	 * @param realValue
	 * @return
	 * @throws JSONException 
	 */
	private static List<DDViewTreeNode> getTreeFromDefaultValue(String tree, String realValue) throws JSONException {
		JSONObject jsonobj = new JSONObject(tree);

		JSONArray nodesArr = jsonobj.getJSONArray("nodes");
		List<DDViewTreeNode> list = new ArrayList<DDViewTreeNode>();
		for (int i = 0; i < nodesArr.length(); i++) {
			JSONObject node = nodesArr.getJSONObject(i);
			String dataset = node.getString("dataset");
			String dispCol = node.getString("disp");
			String valueCol = node.getString("value");
			String where = "";
			String[] values = realValue.split(",");
			for(String value:values) {
				where += " or str("+valueCol+")=='"+ value +"'";
			}
			if(where.indexOf("or")!=-1) {
				where = where.trim().substring(2) + " ";
			}
			DDViewTreeNode nodeView = new DDViewTreeNode();
			nodeView.setCodeColName(valueCol);
			nodeView.setDispColName(dispCol);
			nodeView.setViewName(dataset);
			nodeView.setWhere(where);
			list.add(nodeView);
		}
		return list;
	}
	
	/**
	 * 计算动态过滤器
	 * 
	 * @param filter
	 * @param dynamicFilters
	 * @param realValue
	 * @param filterMap
	 * @return
	 */
	private static String clacDynamicFilter(String filter,String dynamicFilters,String realValue,HashMap<String, String> filterMap) {
		try {
			JSONArray dynamicFiltersArray = new JSONArray(dynamicFilters);
			for(int i=0;i< dynamicFiltersArray.length();i++) {
				String filterSource = dynamicFiltersArray.getJSONObject(i).getString("filterSource");
				String filterExp = dynamicFiltersArray.getJSONObject(i).getString("filterExp");
				String sourceValue = realValue!=null&&!"".equals(realValue)?clacDynaimicFilterSource(realValue,filterSource):"";
				Iterator<Map.Entry<String, String>> fit = filterMap.entrySet().iterator();
				while(fit.hasNext()){
					Map.Entry<String, String> fentry = fit.next();
					String fieldName = fentry.getKey();
					String fieldCondition = fentry.getValue();
					//找出动态过滤器对应的过滤条件
					if(!fieldName.equals(filterSource)){
						continue;
					}
					String [] fieldArray = fieldCondition.split("=");
					//输入的值里没有对应的过滤条件时,使用filterMap里的条件
					if(sourceValue==null&&fieldArray.length>1) {
						sourceValue = fieldArray[1].trim();
						break;
					}
				}
			if(sourceValue!=null) {
				String andStr = "".equals(filter)?" ":" AND ";
				filter = filter + andStr + sourceValue + clacDynaimicFilterExpression(filterExp);
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return filter;
	}
	
	/**
	 * 根据配置的表达式算出最终过滤器where语句
	 * @param filterExp
	 * @return
	 */
	private static String clacDynaimicFilterExpression(String filterExp) {
		return filterExp;
	}
	/**
	 * 依据filterSource找出用户输入过滤条件里的where语句
	 * 
	 * @param realValue
	 * @param filterSource
	 * @return
	 * @throws JSONException 
	 */
	private static String clacDynaimicFilterSource(String realValue, String filterSource) throws JSONException {
		JSONObject values = new JSONObject(realValue);
		JSONArray sql = values.getJSONArray("sql");
		for(int i=0;i<sql.length();i++) {
			String value = sql.getJSONObject(i).getString("value");
			if(value.indexOf(filterSource)>-1) {
				value = value.substring(value.indexOf(filterSource));
				if(value.indexOf("and")>-1) {
					value=value.substring(0,value.indexOf("and"));
				}
				if(value.indexOf("or")>-1) {
					value=value.substring(0,value.indexOf("or"));
				}
				value=value.substring(value.indexOf("=")+1);
				return value;
			}
		}
		return null;
	}

	private static void getHtmlString(Map<Integer, List<TreeNode>> nodes, StringBuffer sb_table_node, int parent_id) {
		if (nodes.get(new Integer(parent_id)) != null) {
			List<TreeNode> list_curr = nodes.get(new Integer(parent_id));
			for (int j = 0; j < list_curr.size(); j++) {
				TreeNode tn = (TreeNode) list_curr.get(j);
				int curr_node_id = tn.getNodeID();
				String value_disp = tn.getName();
				String value_code = tn.getValue();
				sb_table_node.append("<node state=\"unchecked\" disp=\"" + value_disp + "\" value=\"" + value_code + "\">");
				if (nodes.get(new Integer(curr_node_id)) != null) {
					getHtmlString(nodes, sb_table_node, curr_node_id);
				}
				sb_table_node.append("</node>");
			}
		}
	}


	/**
	 * 把旧的查询条件字符串转为新的json格式
	 * @return
	 * @throws Exception 
	 */
	private static JSONObject convertToQryJson(String qryStr) throws Exception {
		JSONObject qryJson = new JSONObject();
		qryJson.put("width", "200");
		qryJson.put("height", "300");
		qryJson.put("unitHeight", "10");
		qryJson.put("unitWidth", "10");
		String[] qryStrs = qryStr.split("#");
		if(qryStrs.length != 2) {
			throw new Exception("查询条件格式错误,at#!");
		}
		JSONArray groups = getNewGroup(qryStrs);
		qryJson.put("groups", groups);
		return qryJson;
	}

	private static JSONArray getNewGroup(String[] qryStrs) throws JSONException {
		JSONArray groups = new JSONArray();
		
		String[] conditions = qryStrs[1].split(";");
		Context ctx = new Context();
		int length = conditions.length;
		for (int i = 0; i < length; i++) {
			JSONObject condiJson = new JSONObject();
			String[] condition = conditions[i].split(",");
			condiJson.put("name", condition[1]);
			condiJson.put("title", condition[1]);
			condiJson.put("dataSource", ctx.getDefDataSourceName());
			JSONArray filters = new JSONArray();
			JSONObject filter = new JSONObject();
			if(condition[3].indexOf(".")!=-1) {
				condition[3] = condition[3].split("\\.")[1];
			}
			filter.put("name", condition[3]);
			filter.put("title", condition[3]);
			String[] options = condition[4].split("_");
			int dataType = getDataType(options);
			int optionFlag = getOptionFlag(options);
			filter.put("compare", optionFlag);
			filter.put("dataType", dataType);
			filter.put("editor", "");
			filter.put("condition", condition[0].endsWith("no")?"1":"0");
			String valParam = condition[5]!=null?condition[5]:""+condition[6]!=null?"-_-"+condition[6]:"";
			filter.put("editorArg",valParam);
			filter.put("editorConfig", "");
			filter.put("editorConfigArg", "");
			filter.put("leftBrace", condition[2]!=null? Integer.valueOf(condition[2].length()):"0");
			filter.put("rightBrace", condition[7]!=null? Integer.valueOf(condition[7].length()):"0");
			filter.put("logic", condition[8].equalsIgnoreCase("or")?"1":"0");
			filter.put("row", "-1");
			filter.put("col", "-1");
			filters.put(filter);
			condiJson.put("filters", filters);
			groups.put(condiJson);
		}
		
		return groups;
	}

	private static int getDataType(String[] options) {
		int dataType = -1;
		switch (options[0].getBytes()[0]) {
			case 105:
				dataType = 1;
				break;
			case 100:
				dataType = 9;
				break;
			case 115:
				dataType = 11;
				break;
		} 
		return dataType;
	}

	private static int getOptionFlag(String[] options) {
		int optionFlag = -1;
		switch (Integer.valueOf(options[1])) {
			case 9:
				switch (options[0].getBytes()[0]) {
					case 105:
						optionFlag = 11;
						break;
					case 100:
						optionFlag = 11;
						break;
					case 115:
						optionFlag = 9;
						break;
				} 
				break;
			case 10:
				switch (options[0].getBytes()[0]) {
					case 105:
						optionFlag = 12;
						break;
					case 100:
						optionFlag = 12;
						break;
					case 115:
						optionFlag = 10;
						break;
				} 
				break;
			case 11:
				switch (options[0].getBytes()[0]) {
					case 105:
						optionFlag = 13;
						break;
					case 100:
						optionFlag = 13;
						break;
					case 115:
						optionFlag = 11;
						break;
				} 
				break;
			case 12:
				switch (options[0].getBytes()[0]) {
					case 105:
						optionFlag = 14;
						break;
					case 100:
						optionFlag = 14;
						break;
					case 115:
						optionFlag = 12;
						break;
				} 
				break;
			default:
				optionFlag = Integer.valueOf(options[1]);
		}
		
		return optionFlag;
	}

}
