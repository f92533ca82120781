/*
 * Serves three read-only lookups chosen by the "action" request parameter, each producing a JSON
 * string that printToWriter Base64-encodes before writing it back. getPermissionDatasets lists
 * every data set of every visible data source with its alias title. getColInfoAndFilterInfo and
 * getPrivateDataSetColumn both get field JSON from CommonQueryTools. For CSQL configs they reshape
 * it through proCSQLColumn, and for other configs they append parameter names via proParams; when
 * the builder yields nothing for a CSQL set, buildNormalSQLOrNoMacroCSQLCommonJson builds it from
 * the data-set XML instead. Managers are created per call and released afterwards, and an unknown
 * action yields an encoded empty string.
 */
package com.ixrotor.commonquery.servlet;

import com.runqian.report4.dataset.ColInfoBase;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.NGRDataSetManager;
import com.ixrotor.ngr.data.managers.DataSetConfigManager;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * The servlet keeps no instance state beyond constants, so each request creates its own alias,
 * data-set and data-source managers.
 */
public class GetOtherDatasets extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Action values are matched in doPost with equals, so matching is exact and case-sensitive.
	 */
	private static final String GETPERMISSIONDATASETS = "getPermissionDatasets";
	
	private static final String GETPRIVATEDATASETCOLUMN = "getPrivateDataSetColumn";

	private static final String GETCOLINFOANDFILTERINFO = "getColInfoAndFilterInfo";

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is delegated so both methods accept the same action parameter and produce the same
		// output.
		this.doPost(req, resp);
	}
	
	/**
	 * 处理参数
	 * 或取出数据集定义的参数
	 * @param result 具体处理结果
	 * @return
	 * @throws Exception
	 */
	private String proParams(String result,String xmlInfo) throws Exception {
		// Returns "" for an empty result so callers' empty checks still hold; otherwise it parses
		// result as one JSON object and sets its "params" key, replacing any existing one.
		String rlt = "";
		if (!"".equals(result)) {
			JSONObject jsonObject=new JSONObject(result);
			List paramsList=DataSetTools.getDataSetParams(xmlInfo);
			String params="";
			// Names are joined with commas and no trailing separator, e.g. parameters A and B give
			// "A,B"; a data set without parameters gives "".
			for(int i=0;i<paramsList.size();i++){
				Param param=(Param) paramsList.get(i);
				params+=param.getParamName();
				if(i!=paramsList.size()-1){
					params+=",";
				}
			}
			jsonObject.put("params", params);
			rlt=jsonObject.toString();
		}
		return rlt;
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// A missing action is null, so no branch matches and an empty string is still written.
		String action = req.getParameter("action");
		
		String rlt = "";
		if (GETPERMISSIONDATASETS.equals(action)) {
			rlt = getPermissionDatasets(req);
		} else if (GETCOLINFOANDFILTERINFO.equals(action)) {
			rlt = getColInfoAndFilterInfo(req);
		} else if (GETPRIVATEDATASETCOLUMN.equals(action)) {
			rlt = getPrivateDataSetColumn(req);
		} 
		// Always writes, even when the handler returned "" after swallowing an exception.
		printToWriter(resp, rlt);
	}
	

	/**
	 * 取有权限访问的数据集
	 * @param req
	 * @return
	 */
	private String getPermissionDatasets(HttpServletRequest req) {
		// Output shape is {"datasets":[{"name","title","dataSource"},...]} with one entry per
		// data-set name.
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		IAliasManager aliasMgr = null;
		IDataSetManager dsMgr = null;
		IDBManager dbMgr = null;
		try {
			AliasManager am = AliasManager.getInstance();
			// The array is attached before it is filled; the object holds the same array, so later
			// puts show up in the output, and a failure midway still returns the entries gathered
			// so far.
			jo.put("datasets", ja);
			aliasMgr = AliasManagerUtils.newAliasManager();
			dsMgr = DataManagerUtils.newDSManager();
			dbMgr = DataManagerUtils.newDBManager();

			// Data sources are those the manager reports for this request; each is scanned in
			// turn.
			List<String> dataSourceNames = dbMgr.getDataSources(req);
			for(String dataSourceName : dataSourceNames) {
				List<String> dataSetNameList = dsMgr.getDataSets(req, dataSourceName);
				//获取主题数据集
				NGRDataSetManager ngrDataSetMananger = new NGRDataSetManager();
				List<String> subjectList = ngrDataSetMananger.getSubjectDataSet(dataSourceName);
				//主题数据集和非主题数据集合并
				dataSetNameList.addAll(subjectList);
				for(String dataSetName : dataSetNameList) {
					// Titles use the default alias language from the AliasManager singleton.
					String datasetAlias = aliasMgr.getDataSetAlias(dataSourceName, dataSetName,
									am.getDefAlias());
					JSONObject tempJo = new JSONObject();
					tempJo.put("name", dataSetName);
					tempJo.put("title", datasetAlias);
					tempJo.put("dataSource", dataSourceName);
					ja.put(tempJo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Null checks let the finally block run when creation failed partway, releasing only
			// the managers that exist.
			if (dsMgr != null) {
				dsMgr.release();
			}
			if (dbMgr != null) {
				dbMgr.release();
			}
			if (aliasMgr != null) {
				aliasMgr.release();
			}
		}
		return jo.toString();
	}

	private InputStream getStringStream(String sInputString) {
		// Null or blank input gives null; otherwise the text becomes UTF-8 bytes, matching the
		// decoding in getDocument.
		if (sInputString != null && !sInputString.trim().equals("")) {
			try {
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(sInputString.getBytes("UTF-8"));
				return tInputStringStream;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取 xml 的 动态数据
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws JDOMException
	 * @throws IOException
	 */
	private Document getDocument(InputStream is) throws UnsupportedEncodingException, JDOMException, IOException {
		// A null stream is only logged; constructing the reader below then throws, and
		// getDataSetDoc's catch turns that into a null document.
		if (is == null) {
			Logger.error("数据集文件输入流为空!");
		}
		// The builder is non-validating, and the three features turn off external general and
		// parameter entities and external DTD loading, so parsing reads only the given text.
		SAXBuilder builder = new SAXBuilder(false);
		// 禁止加载外部实体和外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(new InputStreamReader(is, "UTF-8"));
		return doc;
	}

	private Document getDataSetDoc(String xmlInfo) {
		Document rlt = null;
		InputStream is = null;
		try {
			is = getStringStream(xmlInfo);
			rlt = getDocument(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when xmlInfo is empty or unparsable, since both paths end in the catch.
		return rlt;
	}

	/**
	 * 获取私有数据集 字段列  和  一级CSQL宏的别名
	 * @param request
	 * @return
	 */
	private String getPrivateDataSetColumn(HttpServletRequest request) {
		String rlt = "";
		// Both request parameters arrive Base64-encoded and are decoded by Base64Util before use.
		String xmlInfo = Base64Util.Base64Decode("xmlInfo", request);
		String complexSQL = Base64Util.Base64Decode("complexSQL", request);
		try {
			Document doc = getDataSetDoc(xmlInfo);
			// The config type decides the branch below: CSQLDataSetConfig versus every other
			// config.
			DataSetConfig dsc=DataSetConfigManager.getDataSetConfig(doc);
			
			try {
				// A builder failure is only logged, leaving rlt "" so the fallback branch runs.
				rlt = CommonQueryTools.buildDataSetJson(doc.getRootElement(), complexSQL , request);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			
			if (!"".equals(rlt)) {
				if(dsc instanceof CSQLDataSetConfig){
					rlt=proCSQLColumn(xmlInfo, rlt,request);
				}else{
					rlt = proParams(rlt,xmlInfo);
				}
			}else{
				// A non-CSQL data set whose builder returned "" ends with an empty response.
				if(dsc instanceof CSQLDataSetConfig){//二级CSQL的 字段列  取根数据集的字段列表
					rlt = buildNormalSQLOrNoMacroCSQLCommonJson(xmlInfo,request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
	
	/**
	 * 获取 数据集 字段信息列表  
	 * @param request
	 * @return
	 */
	private String getColInfoAndFilterInfo(HttpServletRequest request) {
		// Both names come Base64-encoded; an empty data-source name triggers a search by data-set
		// name.
		String datasourceName = Base64Util.Base64Decode("datasourceName", request);
		String datasetName = Base64Util.Base64Decode("datasetName", request);
		if("".equals(datasourceName)){
			// The lookup gives "" when no data source lists the data set, which leaves getDataSet
			// to handle an empty source name.
			datasourceName = getDataSourceNameByDataSetName(request,datasetName);
		}
		IDataSetManager dsMgr = null;
		String result = "";
		try {
			dsMgr = DataManagerUtils.newDSManager();
			// A null DataSetInfo skips all work and returns "".
			DataSetInfo dataSetInfo = dsMgr.getDataSet(datasourceName, datasetName);
			if(dataSetInfo != null) {
				// The raw XML is fetched alongside the config because proCSQLColumn and proParams
				// reparse it themselves.
				String xmlInfo = DataSetTools.getDataSetConfigContent(datasourceName, datasetName);
				DataSetConfig dsc=DataSetTools.getDataSetConfig(datasourceName, datasetName);
				try {
					result = CommonQueryTools.buildDataSetJson(datasourceName, datasetName, dsc , request);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				if (!"".equals(result)) {
					if(dsc instanceof CSQLDataSetConfig){
						result=proCSQLColumn(xmlInfo, result,request);
					}else{
						result = proParams(result, xmlInfo);
					}
				}else{
					if(dsc instanceof CSQLDataSetConfig){
						result = buildNormalSQLOrNoMacroCSQLCommonJson(xmlInfo,request);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dsMgr != null) {
				dsMgr.release();
			}
		}
		return result;
	}

	/**
	 * 通过数据集名称 去找所属的数据源
	 * @param request
	 * @param dataSetName
	 * @return
	 */
	private String getDataSourceNameByDataSetName(HttpServletRequest request,String dataSetName) {
		// Data sources are scanned in order and the first one whose list contains the name wins;
		// the inner break leaves the inner loop and the rlt check stops the outer one.
		String rlt = "";
		IDBManager dbMgr = DataManagerUtils.newDBManager();
		IDataSetManager dsMgr = DataManagerUtils.newDSManager();
		List<String> dataSourceList = dbMgr.getDataSources(request);
		for (String dataSourceName : dataSourceList) {
			List<String> dataSetList = dsMgr.getDataSets(request, dataSourceName);
			for (String dsName : dataSetList) {
				if(dsName.equals(dataSetName)){
					rlt = dataSourceName;
					break;
				}
			}
			if(!"".equals(rlt)){
				break;
			}
		}
		dsMgr.release();
		dbMgr.release();
		return rlt;
	}
	
	/**
	 * 获取普通数据集以及未使用CSQL宏代替SQL语句的CSQL数据集的通用格式JSON
	 * @param xmlInfo
	 * @return
	 */
	private String buildNormalSQLOrNoMacroCSQLCommonJson(String xmlInfo,HttpServletRequest request) {
		// The root element's "datasource" and "name" attributes identify the data set for the
		// alias lookup.
		Document docDataSet = this.getDataSetDoc(xmlInfo);
		Element rootElement = docDataSet.getRootElement();
		String datasourceName = rootElement.getAttributeValue("datasource");
		String datasetName = rootElement.getAttributeValue("name");
		String dataSetTitle = getDataSetAlias(datasourceName, datasetName); 
		StringBuffer rlt = new StringBuffer();
		rlt.append("{");
		rlt.append("\"dataSource\"").append(":").append("\"").append(datasourceName).append("\"");
		rlt.append(",");
		// dbType is always empty and type always "complex_sql", the same fixed values
		// proCSQLColumn writes.
		rlt.append("\"dbType\"").append(":").append("\"").append("").append("\"");
		rlt.append(",");
		rlt.append("\"type\"").append(":").append("\"").append("complex_sql").append("\"");
		rlt.append(",");
		rlt.append("\"name\"").append(":").append("\"").append(datasetName).append("\"");
		rlt.append(",");
		rlt.append("\"title\"").append(":").append("\"").append(dataSetTitle).append("\"");
		rlt.append(",");
		// buildCSQLFieldJSON returns comma-joined field objects, or "" on failure, giving
		// "filters":[].
		rlt.append("\"filters\"").append(":").append("[");
		rlt.append(buildCSQLFieldJSON(xmlInfo,request));
		rlt.append("]}");
		return rlt.toString();
	}

	/**
	 * 处理CSQL的 字段显示 所需要的 Json   默认的查询条件是\\f
	 * @param xmlInfo
	 * @param result
	 * @return
	 * @throws Exception
	 */
	private String proCSQLColumn(String xmlInfo, String result,HttpServletRequest req) throws Exception {
		// result holds one or more comma-joined group objects from the builder; bracketing them
		// lets it parse as an array.
		Document docDataSet = this.getDataSetDoc(xmlInfo);
		Element rootElement = docDataSet.getRootElement();
		String dataSourceName = rootElement.getAttributeValue("datasource");
		String dataSetName = rootElement.getAttributeValue("name");
		JSONObject rlt = new JSONObject();
		String dataSetTitle = getDataSetAlias(dataSourceName, dataSetName); 
		JSONArray arrayAll = new JSONArray("[" + result + "]");
		JSONArray josnArray = new JSONArray();
		for (int j = 0; j < arrayAll.length(); j++) {
			JSONObject jsonObject = arrayAll.getJSONObject(j);
			String groupName = jsonObject.getString("name");
			String groupTitle = jsonObject.getString("title");
			// Group names and titles are split on dots; for name "a.m.t" tableSuffix is "t" and
			// macroSuffix is "m" (always index 1).
			String[] tempArray = groupName.split("\\.");
			String tableSuffix = tempArray[tempArray.length - 1];
			String macroSuffix = tempArray[1];
			tempArray = groupTitle.split("\\.");
			String tableAliasSuffix = tempArray[tempArray.length - 1];
			String macroAliasSuffix = tempArray[1];
			JSONArray josnArrayTemp = jsonObject.getJSONArray("filters");
			for (int i = 0; i < josnArrayTemp.length(); i++) {
				JSONObject tempObj = (JSONObject) josnArrayTemp.get(i);
				// Every field taken from a macro group is tagged with the string "true" under
				// csqlColumn.
				tempObj.put("csqlColumn", "true");
				// Names use the title's second segment, falling back to the name's when that
				// segment is empty; the title always uses it. With name "a.m.t", title "x..y" and
				// field "c", name becomes "m.c" and title ".c".
				tempObj.put("name", ("".equals(macroAliasSuffix) ? macroSuffix : macroAliasSuffix) + "." + tempObj.get("name"));
				tempObj.put("title", macroAliasSuffix + "." + tempObj.get("title"));
				josnArray.put(tempObj);
			}
		}
		rlt.put("type", "complex_sql");
		rlt.put("name", dataSetName);
		rlt.put("title", dataSetTitle);
		rlt.put("dbType", "");
		rlt.put("dataSource", dataSourceName);
		
		// Real data-set columns are appended after the macro columns, so both kinds appear in one
		// filters array.
		String realColumnStr = buildCSQLFieldJSON(xmlInfo,req);
		// Without macro columns the array is built from the real columns alone.
		if(josnArray.length() == 0){
			String tempStr = "[" + realColumnStr + "]" ;
			josnArray = new JSONArray(tempStr);
		}else{
			String tempStr = josnArray.toString();
			// The serialized array loses its closing bracket, then gets a comma, the real columns
			// and a new bracket: "[{a}]" with "{b}" becomes "[{a},{b}]".
			tempStr = tempStr.substring(0 , tempStr.length() - 1) + "," + realColumnStr + "]";
			josnArray = new JSONArray(tempStr);
		}
		
		rlt.put("filters", josnArray);
		// The final object also goes through proParams, so CSQL output carries a "params" key too.
		return proParams(rlt.toString(), xmlInfo);
	}
	
	/**
	 * 获取 数据集别名 
	 * @param dataSourceName
	 * @param dataSetName
	 */
	private String getDataSetAlias( String dataSourceName, String dataSetName ) {
		// Returns "" when the alias lookup throws; the alias manager is released in finally either
		// way.
		String datasetTitle = "";
		IAliasManager iam = null;
		try {
			String lang = AliasManager.getInstance().getDefAlias();
			iam = AliasManagerUtils.newAliasManager();
			datasetTitle = iam.getDataSetAlias(dataSourceName, dataSetName,
					lang);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (iam != null) {
				iam.release();
			}
		}
		return datasetTitle;
	}

	/**
	 * 构造CSQL数据集对应的字段列 默认的查询条件是无限制
	 * 
	 * @param request
	 * @param xmlInfo
	 * @return
	 */
	private String buildCSQLFieldJSON(String xmlInfo, HttpServletRequest request) {
		// Columns come from the structure XML when DataSetTools returns one, otherwise from
		// running the data set and reading its column metadata.
		StringBuffer rlt = new StringBuffer();
		try {
			Document docDataSet = getDataSetDoc(xmlInfo);
			Element rootElement = docDataSet.getRootElement();
			String datasourceName = rootElement.getAttributeValue("datasource");
			String datasetName = rootElement.getAttributeValue("name");
			
			//----------------------以上为正常流程------------------------
			//----------------去取纯字段列,根据别名来确定(没有别名后用字段名)-------------------
			
			String dataSetStructure = DataSetTools.getDataSetStructure(xmlInfo);
			Logger.debug("数据集结构信息："+dataSetStructure);
			
			if (!"".equals(dataSetStructure)) {
				// stringToDocmentForJDOM returns null on a parse error; getRootElement then throws
				// and the outer catch returns whatever was appended before.
				Document doc = stringToDocmentForJDOM(dataSetStructure);
				Element root = doc.getRootElement();
				List<Element> fieldStructureList = root.getChildren("fieldStructure");
				// 定义属性
				if (fieldStructureList != null) {
					for (int i = 0; i < fieldStructureList.size(); i++) {
						Element fieldStructureElement = fieldStructureList.get(i);
						String fieldName = fieldStructureElement.getAttributeValue("field");
						// dataType is parsed as a Byte, so it must be a decimal from -128 to 127;
						// any other text throws and stops the remaining fields.
						int fieldType = Byte.valueOf(fieldStructureElement.getAttributeValue("dataType"));
						String fieldAlias = fieldStructureElement.getAttributeValue("alias");
						// Only an empty alias falls back to the field name.
						fieldAlias = ("".equals(fieldAlias) ? fieldName : fieldAlias );//取字段名代替别名
						String[] editStyleArray = getEditStyleArray(datasourceName, datasetName, fieldName);
						rlt.append(proFilterJSONString(fieldName, fieldAlias, fieldType, editStyleArray[0],
								editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
						// A comma goes only between entries, so the text can be wrapped directly
						// in brackets.
						if (i != fieldStructureList.size() - 1) {
							rlt.append(",");
						}
					}
				}
			}else{
				IAliasManager aliasManager = AliasManagerUtils.newAliasManager();
				String code = AliasManager.getInstance().getDefAlias();
				//TODO useCache 参数怎么取？
				DataSet ds = DataSetTools.getDataSet(xmlInfo, request,true);
				for(int i = 0 ; i < ds.getColCount(); i++){
					ColInfoBase col = ds.getColInfo(i);
					String fieldName = col.getColName();
					// The column's SQL type is mapped through the report library's Types before
					// being written as dataType.
					int fieldType = Types.getTypeBySQLType(col.getDataType());
					String fieldAlias = aliasManager.getDSFieldAlias(datasourceName,datasetName, fieldName, code);
					// An empty alias from the alias manager falls back to the column name, as in
					// the structure branch.
					fieldAlias = ("".equals(fieldAlias) ? fieldName : fieldAlias); 
					String[] editStyleArray = getEditStyleArray(datasourceName, datasetName, fieldName);
					rlt.append(proFilterJSONString(fieldName, fieldAlias, fieldType, editStyleArray[0],
							editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
					if (i != ds.getColCount()-1) {
						rlt.append(",");
					}
				}
				aliasManager.release();
			}
		} catch (Exception e) {
			// Any exception leaves the fields appended so far in the returned text.
			e.printStackTrace();
		}
		return rlt.toString();
	}

	/**
	 * 处理每个字段的JSON格式
	 * 
	 * @param fieldName
	 * @param fieldTitle
	 * @param fieldType
	 * @param editor
	 * @param editorArg
	 * @param editorConfig
	 * @param editorConfigArg
	 * @param similarFields
	 * @return
	 */
	private String proFilterJSONString(String fieldName, String fieldTitle, int fieldType, String editor,
			String editorArg, String editorConfig, String editorConfigArg, String similarFields) {
		// Every value, dataType included, is written as a JSON string; the remaining keys get
		// fixed default values regardless of input.
		StringBuffer rlt = new StringBuffer();
		rlt.append("{");
		rlt.append("\"name\"").append(":").append("\"").append(fieldName).append("\"");
		rlt.append(",");
		rlt.append("\"title\"").append(":").append("\"").append(fieldTitle).append("\"");
		rlt.append(",");
		rlt.append("\"compare\"").append(":").append("\"").append("1").append("\"");
		rlt.append(",");
		rlt.append("\"dataType\"").append(":").append("\"").append(fieldType).append("\"");
		rlt.append(",");
		// Values are placed between quotes as they are; editorConfigArg has its quotes escaped in
		// getEditStyleArray before reaching here.
		rlt.append("\"editor\"").append(":").append("\"").append( editor).append("\"");
		rlt.append(",");
		rlt.append("\"condition\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"editorArg\"").append(":").append("\"").append(editorArg).append("\"");
		rlt.append(",");
		rlt.append("\"editorConfig\"").append(":").append("\"").append(editorConfig).append("\"");
		rlt.append(",");
		rlt.append("\"editorConfigArg\"").append(":").append("\"").append(editorConfigArg).append("\"");
		rlt.append(",");
		rlt.append("\"similarFields\"").append(":").append("\"").append(similarFields).append("\"");
		rlt.append(",");
		rlt.append("\"leftBrace\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"rightBrace\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"logic\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"row\"").append(":").append("\"-1\"");
		rlt.append(",");
		rlt.append("\"col\"").append(":").append("\"-1\"");
		rlt.append(",");
		rlt.append("\"width\"").append(":").append("\"-1\"");
		rlt.append(",");
		rlt.append("\"height\"").append(":").append("\"-1\"");
		rlt.append(",");
		rlt.append("\"required\"").append(":").append("\"0\"");
		rlt.append("}");
		return rlt.toString();
	}

	/**
	 * 根据数据集名称和字段名称取得 编辑的样式 如编辑器编辑器编辑器参数等
	 * 
	 * @param dataSourceName
	 * @param dataSetName
	 * @param fieldName
	 *            ,包含 数据集字段
	 * @return
	 */
	private String[] getEditStyleArray(String dataSourceName, String dataSetName, String fieldName) {
		// The four slots hold editor, editor argument, editor config and config argument, each
		// defaulting to "".
		String[] rlt = new String[] { "", "", "", "" };
		String editStyle = "";

		// Only the second dotted segment is kept, so "m.col" becomes "col" and "a.b.c" becomes
		// "b".
		if (fieldName.indexOf(".") != -1) {
			fieldName = fieldName.split("\\.")[1];
		}
		IDataSetManager ids = null;
		try {
			ids = DataManagerUtils.newDSManager();
			editStyle = ids.getEditStyle(dataSourceName, dataSetName, fieldName);// 该字段格式为
																					// 编辑器类型@类型参数@编辑器配置@配置参数
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ids.release();
		}

		// An "@"-separated style such as "e@a@c@x" fills the four slots in order, and a literal
		// "null" segment becomes "".
		if (!"".equals(editStyle) && editStyle.split("@").length > 0) {
			String[] strings = editStyle.split("@");
			rlt[0] = "null".equals(strings[0]) ? "" : strings[0];
			rlt[1] = "null".equals(strings[1]) ? "" : strings[1];
			rlt[2] = "null".equals(strings[2]) ? "" : strings[2];
			// 替换json双引号
			rlt[3] = ("null".equals(strings[3]) ? "" : strings[3]).replace("\"", "\\\"");
		}
		return rlt;
	}

	/**
	 * Applies the same entity and external-DTD restrictions as getDocument; returns null on a
	 * parse or I/O error.
	 */
	private Document stringToDocmentForJDOM(String docStr) {
		Document rlt = null;
		StringReader sr = new StringReader(docStr);
		InputSource is = new InputSource(sr);
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止加载外部实体和外部DTD
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			rlt = builder.build(is);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rlt;
	}
	
	/**
	 * 去除最后的逗号
	 * @param rlt
	 * @return
	 */
	private StringBuffer trimLastTip(StringBuffer rlt){
		// Removes at most one trailing comma, returning a new buffer when trimmed and the same
		// buffer otherwise.
		String tempRLTStr = rlt.toString();
		if(tempRLTStr.endsWith(",")){
			rlt = new StringBuffer(tempRLTStr.substring(0,tempRLTStr.length()-1));
		}
		return rlt;
	}

	/**
	 * 写消息到Writer 返回给页面
	 * @param response
	 * @param content
	 */
	private void printToWriter(HttpServletResponse response, String content) {
		// Content is Base64-encoded as a whole, and the writer is flushed and closed, so nothing
		// else can be written to this response afterwards.
		PrintWriter out = null;
		String tempContent = content;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}

		tempContent = Base64Util.Base64Encode(content);
		out.print(tempContent);
		out.flush();
		out.close();
	}

	/**
	 * Opens an object with fixed size fields and a "groups" array; genCommonQueryJsonBottom closes
	 * both, so the two must be used together with group objects between them.
	 */
	private String genCommonQueryJsonHeader() {
		StringBuffer json_sb = new StringBuffer();
		json_sb.append("{");
		json_sb.append(buildWidthHeightJson());
		json_sb.append(",");

		json_sb.append("\"groups\"").append(":").append("[");
		return json_sb.toString();
	}
	
	private String genCommonQueryJsonBottom() {
		StringBuffer json_sb = new StringBuffer();
		json_sb.append("]");
		json_sb.append("}");
		return json_sb.toString();
	}

	/**
	 * Sizes are fixed and written as quoted strings, with no trailing comma after the last field.
	 */
	private static String buildWidthHeightJson() {
		StringBuffer json_sb = new StringBuffer();

		json_sb.append("\"width\"").append(":").append("\"200\",");
		json_sb.append("\"height\"").append(":").append("\"300\",");
		json_sb.append("\"unitHeight\"").append(":").append("\"10\",");
		json_sb.append("\"unitWidth\"").append(":").append("\"10\"");

		return json_sb.toString();
	}
	
	/**
	 * Prints a sample shaped like getPermissionDatasets output:
	 * --->{"datasets":["1","2","3","4"]}.
	 */
	public static void main(String[] args) {
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		ja.put("1");
		ja.put("2");
		ja.put("3");
		ja.put("4");
		try {
			jo.put("datasets", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		System.out.println("--->" + jo.toString());
	}
}
