package com.ixrotor.commonquery;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.view.html.HtmlReport;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.managers.DataSetTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {
	private static int node_id_total = 1;

	private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();
	private static Map<String, String> nodes_map = new HashMap<String, String>();

	//按视图名缓存查询到的数据分组
	private static Map<String,Group> dataGroupMap = new HashMap<String,Group>();
	
	public static  String genTree(String raq,String reportType,String tree,String curMode,HttpServletRequest request) throws Exception{
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		
		String realValue = Base64Util.Base64Decode(request.getParameter("realValue"));
		HashMap<String, String> filterMap = new HashMap<String, String>();
		try{
			nodes = genTreeFromPage(tree,realValue,filterMap);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		StringBuffer sb_table_node = new StringBuffer("<dataset leafOnly=\""+escapeXmlAttr(jsonobj.getString("leafOnly"))+"\" multi=\""+escapeXmlAttr(jsonobj.getString("multi"))+"\">");
		sb_table_node.append("<node disp=\""+escapeXmlAttr(jsonobj.getString("rootTitle"))+"\" value=\""+escapeXmlAttr(jsonobj.getString("rootTitle"))+"\">");
		if(nodes.size()>0){
			DDViewTreeNode node = (DDViewTreeNode)nodes.get(0);
			IReport ireport = getIReportByRAQ(raq, reportType, curMode);
			Map<Integer, List<TreeNode>> map = null;
			try{
				chuliNode(node,nodes,0,null,ireport,jsonobj,jsonobj.getString("currentParamStr"),request);
				map = formatNodeId(nodes_date);
			}catch(Exception e){
				e.printStackTrace();
			}
			getHtmlString(map,sb_table_node,0);
		}
		sb_table_node.append("</node></dataset>");
		nodes_date.clear();
		nodes_map.clear();
		return sb_table_node.toString();
		
	}
	
	public static  String genParamFormTree(IReport ireport,String tree,HttpServletRequest request,int topN) throws Exception{
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		
		String realValue = Base64Util.Base64Decode(request.getParameter("realValue"));
		HashMap<String, String> filterMap = new HashMap<String, String>();
		try{
			nodes = genTreeFromPage(tree,realValue,filterMap);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		StringBuffer sb_table_node = new StringBuffer("<dataset leafOnly=\""+escapeXmlAttr(jsonobj.getString("leafOnly"))+"\" multi=\""+escapeXmlAttr(jsonobj.getString("multi"))+"\">");
		sb_table_node.append("<node disp=\""+escapeXmlAttr(jsonobj.getString("rootTitle"))+"\" value=\""+escapeXmlAttr(jsonobj.getString("rootTitle"))+"\">");
		if(nodes.size()>0){
			DDViewTreeNode node = (DDViewTreeNode)nodes.get(0);
			Map<Integer, List<TreeNode>> map = null;
			try{
				dataGroupMap.clear();
				chuliNodeForParam(node,nodes,0,null,ireport,"",jsonobj,request,null,topN);
				map = formatNodeId(nodes_date);
			}catch(Exception e){
				e.printStackTrace();
			}
			getHtmlString(map,sb_table_node,0);
		}
		sb_table_node.append("</node></dataset>");
		nodes_date.clear();
		nodes_map.clear();
		return sb_table_node.toString();
		
	}
	
	public static  String genParamTreeDefaultValue(IReport ireport,String tree,HttpServletRequest request,String realvalue,int topN) throws Exception{
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		try{
			nodes = getTreeFromDefaultValue(tree,realvalue);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		String rlt = "";
		if(nodes.size()>0){
			DDViewTreeNode node = (DDViewTreeNode)nodes.get(0);
			try{
				dataGroupMap.clear();
				getDefaultValueByNodeForParam(node,nodes,0,ireport,"",jsonobj,request,null,null,topN);
				//把值拼接在一起
				for(int i=0;i<nodes_date.size();i++){
					TreeNode treeNode= nodes_date.get(i);
					String value = treeNode.getValue();
					String name = treeNode.getName();
					rlt = rlt+value+","+name;
					if(i<nodes_date.size()-1){
						rlt = rlt+";";
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		nodes_date.clear();
		return Base64Util.Base64Encode(rlt);
		
	}
	
	
	
	
	/**按层级递归生成参数树的节点，结果放入nodes_date
	 * @param node
	 * @param nodes
	 * @param node_num
	 * @param parent_node
	 * @param ireport
	 * @param currentParamStr
	 * @throws Exception
	 */
	private static void chuliNodeForParam(DDViewTreeNode node,List nodes,int node_num,TreeNode parent_node,IReport ireport,String currentParamStr,JSONObject treeJson,HttpServletRequest request,Group groupDispTemp, int topN) throws Exception{
		int endCycle = (treeJson.has("endCycle")?treeJson.getInt("endCycle"):0);
		String treeAdvanceStr =(treeJson.has("treeAdvance")?treeJson.getString("treeAdvance"):"{}");
		
		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		JSONArray additionalProps = (treeAdvance.has("nodesAdditionalProp")?treeAdvance.getJSONArray("nodesAdditionalProp"):(new JSONArray()));
		
		String codeName = node.getCodeColName();
		String dispName = node.getDispColName();
		String viewName = node.getViewName();
		String where = node.getWhere();
		where = genTreeNodeFilter(nodes,node_num,parent_node,where);
		where=where.replace("==", "=");
		where=where.replace("=", "==");
		
		Group localGroup = null;//查询到本个节点的数据，后面对其进行group
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		View view = null;
		if(sm!=null){
			view = sm.getView(viewName);
		}
		
		String[] viewSplitStrings = viewName.split("\\.");	//视图的全名：数据集名称+"."++视图名称
		if(dataGroupMap.containsKey(viewName)){
			localGroup = dataGroupMap.get(viewName);
		}else{
			if(view == null){
				DataSetConfig dsc = null;
				DataSetMetaData dsmd = ireport.getDataSetMetaData();
				String dataSourceName = (node_num<=((additionalProps.length()-1))?additionalProps.getJSONObject(node_num).getString("dataSource"):"");
				boolean hasCalculate = false;
				//如果视图名带上了数据集名称，则只查找对应的
				if(dsmd!=null){
					int dsCount = dsmd.getDataSetConfigCount();
					//试取数据集中找出对应名称的数据集
					for(int i=0;i<dsCount;i++){
						dsc = dsmd.getDataSetConfig(i);
						String ds_name = dsc.getName();
						if(ds_name.equals(viewName)){	//没有"."，当前取得的就是数据集
							break;
						}else if(viewName.startsWith(ds_name)&&viewSplitStrings.length==3){ //有"."，当前格式符合自定义SQL语句的名字
							break;
						}
					}
				}else if(!"".equals(dataSourceName)){
					dsc = DataSetTools.getDataSetConfig(dataSourceName,viewName);
					
					hasCalculate = true;		
				}
				//如果是js的数据集，此时仅仅是做下标志
				boolean isPrivateDataSet = false;		//是否是js挂在报表上的数据集
				//将是否是js配置的数据集参数，作为参数放到报表内部去
				JSONObject tempObj = new JSONObject();
				tempObj.put("isPrivateDataSet", isPrivateDataSet);
				DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(ireport, dataSourceName, viewName,tempObj);		//以同一个类型的方式获取对应的数据集，js挂在，单文件和配置对应的数据集，总而言之，对不一样的类型的数据集作统一处理
				//取回标记
				isPrivateDataSet =tempObj.getBoolean("isPrivateDataSet");
				
				if(!"".equals(dataSourceName)&&hasCalculate==false){
					//优先使用配置的数据集，取不到时保留报表中的数据集
					DataSetConfig dscTmp =(isPrivateDataSet?null:DataSetTools.getDataSetConfig(dataSourceName,viewName));
					dsc = (dscTmp!=null?dscTmp:dsc);
				}
				if(!(dsc instanceof BuiltinDataSetConfig)){	 //外部数据集
					/**如果是js数据集，dsc就是null，就走默认的sql语句**/
					localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr,request,curDataSetInfo);
				}else{	//内置数据集
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc,  currentParamStr,request);
				}
			}else{
				/*******如果为语义层*******/
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "",null, null,false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(),new Context(),dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),new Context(),codeName);
		Expression desc = new Expression( new Context(),"false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), (where.equals("")?dispName+"!=null":dispName+"!=null"+" AND "+where));
		List<Group> dispColNameValueList = (groupDispTemp!=null?groupDispTemp.group(dispColNameExp,desc,filterExp,null, new Context()):localGroup.group(dispColNameExp,desc,filterExp,null, new Context()));//把查询行按照过滤条件分组
		if((dispColNameValueList==null||dispColNameValueList.size()==0)&&parent_node!=null){//假如没有子节点
			parent_node.setLeaf(true);//则将父节点标示为叶子节点
		}
		int dispColNameValueListSize=dispColNameValueList.size();
		int startIndex=0;
		int circulatNum = topN>dispColNameValueListSize?dispColNameValueListSize:topN;
		for(int i=startIndex;i<circulatNum;i++){
			Group groupDisp = (Group) dispColNameValueList.get(i);
			
			/*************创建一个Node来存放参数值***************/
			TreeNode t1 = new TreeNode();
			node_id_total=node_id_total+1;
			t1.setNodeID(node_id_total);
			
			if(groupDisp.getValue(true, true)==null){//当要获得的value是null值时，continue
				continue;
			}else{//否则就要将值遍历到Map里
				Row row = (groupDisp.getRow(0));
				String rowValue = (String)row.getData(codeName);
				String rowName = (String)row.getData(dispName);
				if(!nodes_map.containsKey(rowValue)){
					nodes_map.put(rowValue, rowName);
				}else{
					continue;
				}
				t1.setValue(rowValue);
				t1.setName(rowName);
				t1.setParentNode(parent_node);	//这里就已经建立了父、子关系
				if(node_num<nodes.size()-1){	//当前节点不是最后一个节点
					t1.setLeaf(false);
				}else{							//当前节点是最后一个节点
					if(endCycle == 0){
						t1.setLeaf(true);
					}else{
						t1.setLeaf(false);
					}
				}
				nodes_date.add(t1);		//把获取的节点都放到了nodes_date里，只是获取了id，name，父、子关系
				
				if(node_num<nodes.size()-1){	//当前节点不是最后一个节点
					DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(node_num+1);	//取下一层节点的配置
					chuliNodeForParam(ddvtn,nodes,node_num+1,t1,ireport,currentParamStr,treeJson,request,groupDisp,topN);
				}else{
					if(endCycle == 1){
						DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(nodes.size()-1);	//循环使用最后一层节点的配置
						chuliNodeForParam(ddvtn,nodes,node_num+1,t1,ireport,currentParamStr,treeJson,request,groupDisp,topN);		
					}
				}
			}
		}
		

	}

	/**按层级递归取参数树的默认值，结果放入nodes_date
	 * @param node
	 * @param nodes
	 * @param node_num
	 * @param ireport
	 * @param currentParamStr
	 * @throws Exception
	 */
	private static void getDefaultValueByNodeForParam(DDViewTreeNode node,List nodes,int node_num,IReport ireport,String currentParamStr,JSONObject treeJson,HttpServletRequest request,Group groupDispTemp,Group groupCodeTemp, int topN) throws Exception{
		int endCycle = (treeJson.has("endCycle")?treeJson.getInt("endCycle"):0);
		String treeAdvanceStr =(treeJson.has("treeAdvance")?treeJson.getString("treeAdvance"):"{}");
		
		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		JSONArray additionalProps = (treeAdvance.has("nodesAdditionalProp")?treeAdvance.getJSONArray("nodesAdditionalProp"):(new JSONArray()));
		
		String codeName = node.getCodeColName();
		String dispName = node.getDispColName();
		String viewName = node.getViewName();
		String where = node.getWhere();
		where=where.replace("==", "=");
		where=where.replace("=", "==");
		
		Group localGroup = null;//查询到本个节点的数据，后面对其进行group
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		View view = null;
		if(sm!=null){
			view = sm.getView(viewName);
		}
		
		String[] viewSplitStrings = viewName.split("\\.");	//视图的全名：数据集名称+"."++视图名称
		if(dataGroupMap.containsKey(viewName)){
			localGroup = dataGroupMap.get(viewName);
		}else{
			if(view == null){
				DataSetConfig dsc = null;
				DataSetMetaData dsmd = ireport.getDataSetMetaData();
				String dataSourceName = (node_num<=((additionalProps.length()-1))?additionalProps.getJSONObject(node_num).getString("dataSource"):"");
				boolean hasCalculate = false;
				//如果视图名带上了数据集名称，则只查找对应的
				if(dsmd!=null){
					int dsCount = dsmd.getDataSetConfigCount();
					//试取数据集中找出对应名称的数据集
					for(int i=0;i<dsCount;i++){
						dsc = dsmd.getDataSetConfig(i);
						String ds_name = dsc.getName();
						if(ds_name.equals(viewName)){	//没有"."，当前取得的就是数据集
							break;
						}else if(viewName.startsWith(ds_name)&&viewSplitStrings.length==3){ //有"."，当前格式符合自定义SQL语句的名字
							break;
						}
					}
				}else if(!"".equals(dataSourceName)){
					dsc = DataSetTools.getDataSetConfig(dataSourceName,viewName);
					
					hasCalculate = true;		
				}
				//如果是js的数据集，此时仅仅是做下标志
				boolean isPrivateDataSet = false;		//是否是js挂在报表上的数据集
				//将是否是js配置的数据集参数，作为参数放到报表内部去
				JSONObject tempObj = new JSONObject();
				tempObj.put("isPrivateDataSet", isPrivateDataSet);
				DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(ireport, dataSourceName, viewName,tempObj);		//以同一个类型的方式获取对应的数据集，js挂在，单文件和配置对应的数据集，总而言之，对不一样的类型的数据集作统一处理
				//取回标记
				isPrivateDataSet =tempObj.getBoolean("isPrivateDataSet");
				
				if(!"".equals(dataSourceName)&&hasCalculate==false){
					//优先使用配置的数据集，取不到时保留报表中的数据集
					DataSetConfig dscTmp =(isPrivateDataSet?null:DataSetTools.getDataSetConfig(dataSourceName,viewName));
					dsc = (dscTmp!=null?dscTmp:dsc);
				}
				if(!(dsc instanceof BuiltinDataSetConfig)){	 //外部数据集
					/**如果是js数据集，dsc就是null，就走默认的sql语句**/
					localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr,request,curDataSetInfo);
				}else{	//内置数据集
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc,  currentParamStr,request);
				}
			}else{
				/*******如果为语义层*******/
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "",null, null,false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(),new Context(),dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),new Context(),codeName);
		Expression desc = new Expression( new Context(),"false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), (where.equals("")?dispName+"!=null":dispName+"!=null"+" AND "+where));
		List<Group> dispColNameValueList = (groupDispTemp!=null?groupDispTemp.group(dispColNameExp,desc,filterExp,null, new Context()):localGroup.group(dispColNameExp,desc,filterExp,null, new Context()));//把查询行按照过滤条件分组
		List<Group> codeColNameValueList = (groupCodeTemp!=null?groupCodeTemp.group(codeColNameExp,desc,filterExp,dispColNameExp, new Context()):localGroup.group(codeColNameExp,desc,filterExp,dispColNameExp, new Context()));//把查询行按照过滤条件分组
		
		if(codeColNameValueList==null||codeColNameValueList.size()==0){
			if(node_num<nodes.size()-1){	//当前节点不是最后一个节点
				DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(node_num+1);	//取下一层节点的配置
				getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,null,null,topN);
			}else{
				if(endCycle == 1){
					DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(nodes.size()-1);
					getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,null,null,topN);		
				}
			}
		}
		
		int dispColNameValueListSize=dispColNameValueList.size();
		int startIndex=0;
		int circulatNum = topN>dispColNameValueListSize?dispColNameValueListSize:topN;
		for(int i=startIndex;i<circulatNum;i++){
			Group groupDisp = (Group) dispColNameValueList.get(i);
			Group groupCode = (Group) codeColNameValueList.get(i);
			/*************创建一个Node来存放参数值***************/
			TreeNode t1 = new TreeNode();
			if(groupDisp.getValue(true, true)==null){//当要获得的value是null值时，continue
				continue;
			}else{//否则就要将值放到nodes_date里
				t1.setValue(groupCode.getValue(true, true).toString());
				t1.setName(groupDisp.getValue(true, true).toString());
				nodes_date.add(t1);		//只记录值和显示名
				
				if(node_num<nodes.size()-1){	//当前节点不是最后一个节点
					DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(node_num+1);	//取下一层节点的配置
					getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,groupDisp,groupCode,topN);
				}else{
					if(endCycle == 1){
						DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(nodes.size()-1);
						getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,groupDisp,groupCode,topN);		
					}
				}
			}
		}
		

	}

	
	
	/**
	 * 功  能：返回过滤条件的组装
	 * @param filters  接参生成对应的过滤相关信息，此处约定，如：customNo,tr.cusnumber;s1,DEMO.asdf@s;
	 * 						 1.若为多个数据源对应的查询条件，则在后面拼接上  ;条件1,列名2;条件2,列名2;条件3,列名3;...
	 * 						 2.值带了分号被替换成了：分号
	 * 						 3.若为sql类型的别名加上了一个@ 如：DEMO.asdf@;
	 * @param jsonStr 读配置获得的过滤，如：{"customNo":"==","u":"=="}，就是里面一堆的{a:"==",b:"!="}
	 * @param dbType  用于在后面sql过滤条件组装中的 LIKE语句，根据类型返回不一样的结果
	 * @throws Exception 
	 */
	public static String genFilterConditionQry(String filters,String jsonStr,int dbType,HttpServletRequest request) throws Exception{
		List<String> filterList = new ArrayList<String>();
		String filterStr = " ";
		String daParamStr = "";
		if(filters==null){
			filters="";
		}
		/**<1>: -------分号分割成filterList**/
		if(filters.indexOf(";")==-1){
			filterList.add(filters);
		}else{
			String[] filtersArray = filters.split(";");
			for(int i=0;i<filtersArray.length;i++){
				filterList.add(filtersArray[i]);
			}
		}
		List<String> conditionList = new ArrayList<String>();
		List<String> dsParamList = new ArrayList<String>();		//sql类型的参数用于传给后面拼接到sql语句最后面
		HashMap<String,String> filterMap = getConditionMap(jsonStr,dbType,request);
		
		Iterator<Map.Entry<String,String>> fit = filterMap.entrySet().iterator();
		/**<2>: -------将1里面的数据结合起来处理**/
		while(fit.hasNext()){
			Map.Entry<String,String> fentry = (Map.Entry<String,String>)fit.next();
			String fildName = fentry.getKey();
			String fildCondition = fentry.getValue();	//返回的是in括号形式(1,3,5)
			fildCondition = (fildCondition.indexOf(",")!=-1?" 1!=1 ":fildCondition);
			
			for(int i=0;i<filterList.size();i++){
				String guanLian="";
				String guoLv="";				
				if(filterList.get(i)!=null&&!"".equals(filterList.get(i))){

					String tempArray[]=filterList.get(i).split(",");	//若有两个则说明肯定有guanLian和guolv
					if(tempArray.length>1){
						guanLian = filterList.get(i).split(",")[0].trim();
						guoLv = filterList.get(i).split(",")[1].trim();
						if(guoLv.split("\\.").length==3){		//数据集名字.视图名.自定义sql语句
							guoLv = guoLv.substring(guoLv.indexOf(".")+1);
						}
					}
					
					if(fildName.equals(guanLian)){		//这个条件跟过滤条件一样
						String alias = "";
						
						//只是在filterConfig里面替换一下，变成实际的名字
						fildCondition = fildCondition.replace(guanLian + " ", alias + guoLv + " ");
						
						if(guoLv.indexOf("@")==0){
							dsParamList.add(fildCondition);
						}else{
							conditionList.add(fildCondition);
						}
					}
				}
			}						
		}
		/**<3>: ------拼接成最终的sql语句**/
		for(int i=0;i<conditionList.size();i++){
			filterStr += conditionList.get(i);
			filterStr += " and ";
		}
		filterStr += "1=1";
		/**<4>: ----有参数，后面加上后台设定的参数值**/
		for(int i = 0 ;i<dsParamList.size();i++){
			daParamStr += dsParamList.get(i);
			if(i!=dsParamList.size()-1){
				daParamStr += ",";
			}
		}
		if("".equals(daParamStr)){
			return filterStr;
		}else{
			return filterStr+";"+daParamStr;
		}
	}

	private static String escapeXmlAttr(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static Document getDocument(final InputStream is) throws UnsupportedEncodingException, JDOMException, IOException {
		final SAXBuilder builder = new SAXBuilder(false);
		//不解析外部实体和外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final Document doc = builder.build(new InputStreamReader(is, "UTF-8"));
		return doc;
	}
}
