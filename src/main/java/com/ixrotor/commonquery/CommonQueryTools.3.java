package com.ixrotor.commonquery;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.semantics.SQLView;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.TableView;
import com.runqian.report4.semantics.View;
import com.runqian.report4.semantics.ViewList;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.ViewDataSetConfig;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.util.ReportUtils;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.JdomMather;
import com.ixrotor.utils.NGRPathUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {
	
	
	private static int node_id_total = 1;
	// 目录树（先从纵向 数据集开始，逐个按照横向值节点顺序整合 树节点）
	private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();
	
	// 查询树 节点 与 代码节点 的对应关系
	private static Map<String, String> nodes_map = new HashMap<String, String>();
	
	// 纵向 与 横向 数据集的对照关系
	// 保存 有横向区域 的 纵向数据集
	private static Map<String, Group> dataGroupMap = new HashMap<String, Group>();

	// 根据过滤字段找到对应的宏名
	private static String getEditorStyleMacroName(String filterCol, String json)
			throws JSONException {
		String tempMacroName = "";
		if (json == null || json.indexOf("{") == -1 || json.indexOf("groups") == -1) {
			return "";
		}
		if (filterCol == null || "".equals(filterCol)) {
			return "";
		} else {
			String[] filterColArr = filterCol.split(";");
			for (int f = 0; f < filterColArr.length; f++) {
				filterCol = filterColArr[f];
				// 考虑到填写后的值为名称,取得其值
				if (filterCol.indexOf(",") >= 0) {
					filterCol = filterCol.split(",")[1];
				}
				String[] filterColMsg = filterCol.split("\\.");
				// 如果是sql视图数据集
				if (filterColMsg.length == 3) {
					tempMacroName = filterColMsg[0];
					break;
				} else { // tableview，遍历json
					JSONObject jo = new JSONObject(json);
					JSONArray ja = jo.getJSONArray("groups");
					int size = ja.length();
					for (int i = 0; i < size; i++) {
						JSONObject tjo = ja.getJSONObject(i);
						JSONArray tja = tjo.getJSONArray("filters");
						int len = tja.length();
						for (int j = 0; j < len; j++) {
							JSONObject tempJO = tja.getJSONObject(j);
							String tempName = tempJO.getString("name");
							if (tempName.indexOf(".") != -1) {
								String[] tempArr = tempName.split("\\.");
								tempName = tempArr[tempArr.length-1];
							}
							String tempTitle = tempJO.getString("title");
							if (filterCol.equals(tempName) || filterCol.equals(tempTitle)) {
								String title = tjo.getString("title");
								if (title.indexOf(".") != -1) {
									String[] arr = title.split("\\.");
									if(arr.length>1){
										tempMacroName = arr[1];
										return tempMacroName;
									}
								}
							}
						}
					}
				}
			}
		}
		return tempMacroName;
	}
	
	/**
	 * 获取过滤条件
	 * 
	 * @param json
	 * @return
	 */
	public static String getConditions(String json) {
		StringBuffer back = new StringBuffer("");
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();
		IDBManager dbMgr = null;
		try {
			dbMgr = DataManagerUtils.newDBManager();
			for (int k = 0; k < groups.size(); k++) {
				com.ixrotor.commonquery.vo.Group group = groups.get(k);
				if (!"参数和宏".equals(group.getName())) {
					int dbType = 0;
					if (!"undefined".equals(group.getDataSource())) {
						dbType = dbMgr.getDataSource(group.getDataSource())
								.getDBType();
					}
					List<Filter> filters = group.getFilters();
					StringBuffer conditionStr = new StringBuffer("");
					back.append("_ds_").append(group.getName()).append("|_|");
					back.append("(");
					int count = 0;
					for (int i = 0; i < filters.size(); i++) {
						Filter filter = filters.get(i);
						int condition = Integer.parseInt(filter
								.getCondition());
						if (condition == 0) // 等于任意值
							continue;
						count++;
						String conditions = getCondition(filter, dbType);
						if (!"fail".equals(conditions)) {
							for (int j = 0; j < filter.getLeftBrace(); j++) {
								conditionStr.append("(");
							}
							conditionStr.append(conditions);
							for (int j = 0; j < filter.getRightBrace(); j++) {
								conditionStr.append(")");
							}
							// 0，逻辑与
							if (filter.getLogic() == 0) {
								conditionStr.append(" and ");
							} else
								conditionStr.append(" or ");
						}
					}
					if ("".equals(conditionStr.toString()))
						conditionStr.append("1=1");
					else
						conditionStr.delete(conditionStr.length() - 5,
								conditionStr.length());
					back.append(conditionStr.toString());
					back.append(")");
					back.append(";");
				}
			}
			
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (dbMgr != null)
				dbMgr.release();
		}
		return back.toString();
	}

	/**
	 * 获取过滤条件 以map保存
	 * 
	 * @param filter
	 * @param dbType
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	public static HashMap<String, String> getConditionMap(String filter,int dbType, HttpServletRequest request) throws Exception {
		JSONObject jsonObject = null;
		HashMap<String, String> filterMap = new HashMap<String, String>();
		String[] filterArray = filter.split("},");
		for (int i = 0; i < filterArray.length; i++) {
			filter = filterArray[i];
			if (!("".equals(filter))&&filter!=null) {
				filter += "}";
				jsonObject = new JSONObject(filter);
				String fieldName = jsonObject.getString("name");
				int compare = jsonObject.getInt("compare");
				String dataType = jsonObject.getString("dataType");
				String value = jsonObject.getString("editorArg");
				String temp = value;
				String decodeValue = value;
				try {
					decodeValue = Base64Util.Base64Decode(value);
					temp = Base64Util.Base64Encode(decodeValue);
				} catch (Exception e) {
				}

				value = (value.equals(temp)) ? decodeValue:value;
				request.setAttribute(fieldName, value);
				String value1 = "";
				String value2 = "";
				byte type = Byte.valueOf(dataType);
				if(value.contains("-_-")){
					String[] tempValues = value.split("-_-");
					if("-_-".equals(value)||(tempValues.length==2&&("".equals(tempValues[0])||"".equals(tempValues[1])))){
						continue;
					}
					if(tempValues[0] != null && !"".equals(tempValues[0])) {
						value1 = getValueByDataType(type,tempValues[0],dbType);
					}
					if(tempValues.length==2)
						value2 = getValueByDataType(type,tempValues[1],dbType);
				}else{
					//判断是不是包含多个值
					if(value.indexOf("[{")==0 && value.indexOf("}]")==(value.length()-2)){
						JSONArray jsonArray = new JSONArray(value);
						if(jsonArray.length()>1){
							compare = (compare==1) ? 15 : ((compare==2) ? 16 : compare);
						}
					}
					if ("".equals(value))
						continue;
					value1 = getValueByDataType(type,value,dbType);
				}
				String rlt = genSqlCondition(compare, fieldName, value1, value2);
				filterMap.put(fieldName, rlt);
			}
		}
		return filterMap;
	}

	

	/**
	 * 获取过滤条件 map转换为sql语句
	 * 
	 */
	public static String genFilterCondition(String filters, String jsonStr,
			String groupName) {
		String filterStr = " "; // 保存主数据源条件
		String daParamStr = ""; // 保存数据源参数值
		if (filters == null) {
			filters = "";
		}
		String[] filtersArray = filters.split(";");
		List<String> conditionList = new ArrayList<String>();
		List<String> dsParamList = new ArrayList<String>();
		HashMap<String, HashMap<String, String>> groupMap = new HashMap<String, HashMap<String, String>>();
		groupMap = getConditionsMap(jsonStr);
		Iterator<Map.Entry<String, HashMap<String, String>>> it = groupMap
				.entrySet().iterator();
		while (it.hasNext()) {
			HashMap<String, String> filterMap = new HashMap<String, String>();
			Map.Entry<String, HashMap<String, String>> entry = it.next();
			filterMap = entry.getValue();
			Iterator<Map.Entry<String, String>> fit = filterMap.entrySet()
					.iterator();
			while (fit.hasNext()) {
				Map.Entry<String, String> fentry = fit.next();
				String fildName = fentry.getKey();
				String fildCondition = fentry.getValue();
				for (int i = 0; i < filtersArray.length; i++) {
					String guanLian = "";
					String guoLv = "";
					
					String[] tempArray = filtersArray[i].split(",");
					if(tempArray.length>1){
						guanLian = filtersArray[i].split(",")[0];
						guoLv = filtersArray[i].split(",")[1];
					}
					/*
					 * 对应关联的参数条件（相应的条件传递到相应的数据源中） 对应一个数据源中有多个过滤条件的情况
					 * 数据源条件和数据源参数分别传入
					 */
					if (fildName.equals(guanLian)) {
						fildCondition = fildCondition.replace(guanLian
								+ " ", guoLv + " ");
						if (guoLv.indexOf("@") == 0) { //数据源添加参数
							dsParamList.add(fildCondition);
						} else { //主数据源添加条件
							conditionList.add(fildCondition);
						}
					}
				}
			}
		}
		for (int i = 0; i < conditionList.size(); i++) {
			filterStr += conditionList.get(i);
			filterStr += " and ";
		}
		filterStr += "1=1";
		for(int i = 0; i < dsParamList.size(); i++) {
			daParamStr += dsParamList.get(i);
			if(i!=dsParamList.size()-1){
				daParamStr += ",";
			}
		}
		if("".equals(daParamStr)) {
			return filterStr;
		}
		return filterStr+";"+daParamStr;
	}

	public static HashMap<String, HashMap<String, String>> getConditionsMap(
			String json) {
		HashMap<String, HashMap<String, String>> groupMap = new HashMap<String, HashMap<String, String>>();
		StringBuffer back = new StringBuffer("");
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();
		for (int k = 0; k < groups.size(); k++) {
			HashMap<String, String> filterMap = new HashMap<String, String>();
			com.ixrotor.commonquery.vo.Group group = groups.get(k);
			if (!"参数".equals(group.getName())) {
				int dbType = getDbType(group);
				List<Filter> filters = group.getFilters();
				back.append("_ds_").append(group.getName()).append("|_|");
				back.append("(");
				int count = 0;
				for (int i = 0; i < filters.size(); i++) {
					Filter filter = filters.get(i);
					int condition = Integer.parseInt(filter
							.getCondition());
					if (condition == 0) // 等于任意值
						continue;
					count++;
					String conditions = getCondition(filter, dbType);
					if (!"fail".equals(conditions)) {
						filterMap.put(filter.getName(), conditions);
					}
				}
				groupMap.put(group.getName(), filterMap);
			}
		}
		return groupMap;
	}

	private static int getDbType(com.ixrotor.commonquery.vo.Group group) {
		int dbType = 0;
		IDBManager dbMgr = null;
		try {
			dbMgr = DataManagerUtils.newDBManager();
			if (!"undefined".equals(group.getDataSource())) {
				dbType = dbMgr.getDataSource(group.getDataSource()).getDBType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbMgr != null)
				dbMgr.release();
		}
		return dbType;
	}

	/**
	 * 在 没有生成主纵向数据集（runqian版本）时，还要类似处理他的功能。
	 * 
	 * @param tree
	 * @param jsonStr
	 * @param dataSourceName
	 * @param request
	 * @param topN
	 * @return
	 * @throws Exception
	 */
	public static String genTreeWithOutRAQ(String tree, String jsonStr,
			String dataSourceName, HttpServletRequest request, int topN)
			throws Exception {
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();

		String realValue = Base64Util.Base64Decode(request
				.getParameter("realValue"));
		int dbType = CommonQueryTools.getDBType(dataSourceName);
		HashMap<String, String> filterMap = CommonQueryTools.getConditionMap(
				jsonStr, dbType, request);
		try {
			nodes = CommonQueryTools.genTreeFromPage(tree, realValue, filterMap);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		StringBuffer sb_table_node = new StringBuffer("<dataset leafOnly=\""
				+ jsonobj.getString("leafOnly") + "\" multi=\""
				+ jsonobj.getString("multi") + "\">");
		sb_table_node.append("<node disp=\"" + jsonobj.getString("rootTitle")
				+ "\" value=\"" + jsonobj.getString("rootTitle") + "\">");
		int rootId = 0;
		if (nodes.size() > 0) {

			DDViewTreeNode node = nodes.get(0);
			Map<Integer, List<TreeNode>> map = null;

			try {

				TreeNode parentNode = new TreeNode();

				rootId = node_id_total++;
				parentNode.setNodeID(rootId);
				parentNode.setValue("根节点");

				dataGroupMap.clear();

				chuliNodeWithOutRAQ(node, nodes, 0, parentNode, dataSourceName,
						jsonobj, request, topN, null, null);

				map = CommonQueryTools.formatNodeId(nodes_date);

			} catch (Exception e) {
				e.printStackTrace();
			}
			CommonQueryTools.getHtmlString(map, sb_table_node, rootId);
		}
		sb_table_node.append("</node></dataset>");

		nodes_date.clear();
		nodes_map.clear();
		return sb_table_node.toString();
	}

	public static String getTreeDefaultValue(String tree, String jsonStr,
			String dataSourceName, HttpServletRequest request) throws Exception {
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		String realValue = Base64Util.Base64Decode(request
				.getParameter("realValue"));
		try {
			nodes = CommonQueryTools.getTreeFromDefaultValue(tree, realValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);

		String rlt = "";

		if (nodes.size() > 0) {

			DDViewTreeNode node = nodes.get(0);

			try {

				dataGroupMap.clear();

				getDefaultValueByNode(node, nodes, 0, dataSourceName, jsonobj,
						request, null, null);

				for (int i = 0; i < nodes_date.size(); i++) {
					TreeNode treeNode = nodes_date.get(i);
					String value = treeNode.getValue();
					String name = treeNode.getName();
					rlt += value + "," + name;
					if (i < nodes_date.size() - 1)
						rlt += ";";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		nodes_date.clear();
		return Base64Util.Base64Encode(rlt);
	}

	public static String getLoadSwfInfo(String filePath) {
		SAXBuilder sax = null;
		String queryXML = "";
		Document doc = null;
		try {
			// 创建一个SAXBuilder对象，不解析外部实体
			sax = new SAXBuilder();
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = sax.build(JdomMather.getFilePrefix() + filePath);
			XMLOutputter xmlOut = new XMLOutputter();
			queryXML = xmlOut.outputString(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryXML;
	}

	/**
	 * 将属性文件中的旧查询定义转换为新查询的JSON，并逐个保存
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static String cvtToNewQueryStr(String filePath) throws Exception {
		JSONArray newQryArry = new JSONArray();
		Properties properties = new Properties();
		properties.load(new FileInputStream(new File(filePath)));
		Set set = properties.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			// 每一项为 “文件名=查询定义” 的形式
			String qryStr = iter.next().toString();
			String newCQFileName = qryStr.substring(0, qryStr.indexOf("=")).replace(".raq", "");
			JSONObject qryJson = convertToQryJson(qryStr);
			saveJSONString(Context.getMainDir() + "/json/" + newCQFileName + ".json", qryJson.toString());
			newQryArry.put(qryJson);
		}
		return newQryArry.toString();
	}

	/**
	 * 将语义层中的视图数据集导出为XML文件
	 */
	public static void getSemanticDataSet() {
		Context ctx = new Context();
		IDataWriter writer = IOManagerUtils.getWriter();
		IDataReader reader = IOManagerUtils.getReader();
		OutputStream os = null;
		try {
			List<String> files = reader.getFileList(Context.getMainDir());
			for (int i = 0; i < files.size(); i++) {
				ReportDefine rd = (ReportDefine) ReportUtils.read(reader
						.getInputStream(Context.getMainDir() + "/"
								+ files.get(i)));
				DataSetConfig ds = rd.getDataSetMetaData().getDataSetConfig(0);
				if (ds instanceof ViewDataSetConfig) {
					ViewDataSetConfig viewDataSetConfig = (ViewDataSetConfig) ds;
					SemanticsManager sm = ctx.getSemanticsManager();
					ViewList viewList = sm.getViewList();
					View view = viewList.getView(viewDataSetConfig.getName());
					if (view instanceof TableView) {
						TableView tableView = (TableView) view;
						os = writer.getOutputStream(NGRPathUtils
								.getDataSetXMLFilePath()
								+ tableView.getDataSourceName()
								+ "."
								+ tableView.getViewName() + ".xml");
						os.write(getTableViewXML(tableView).getBytes("UTF-8"));
						os.flush();
					} else if (view instanceof SQLView) {
						SQLView sqlView = (SQLView) view;
						os = writer.getOutputStream(NGRPathUtils
								.getDataSetXMLFilePath()
								+ sqlView.getDataSourceName()
								+ "."
								+ sqlView.getViewName() + ".xml");
						os.write(getSQLViewXML(sqlView).getBytes("UTF-8"));
						os.flush();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				reader.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveJSONString(String fileName, String jsonStr) {
		IDataWriter dw = null;
		Writer out = null;
		OutputStream os = null;
		try {
			dw = IOManagerUtils.getWriter();
			os = dw.getOutputStream(fileName);
			os.write(jsonStr.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (os != null)
					os.close();
				if (dw != null)
					dw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取过滤条件 以参数名为键保存
	 * 
	 * @param json
	 * @return
	 */
	public static Hashtable<String,String> getConditionsSql(String json) {
		Hashtable<String,String> rlt = new Hashtable<String,String>();
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			com.ixrotor.commonquery.vo.Group group = groups.get(i);
			String paramName = getParamName(group);
			String paramValue = getParamValue(group);
			if("".equals(paramValue)){
				paramValue = " 1=1 ";
			}
			rlt.put(paramName, paramValue);
		}
		return rlt;
	}
}
