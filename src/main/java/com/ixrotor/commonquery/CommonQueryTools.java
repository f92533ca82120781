package com.ixrotor.commonquery;
import com.runqian.base4.util.SQLParser;
import com.runqian.report4.dataset.ColInfoBase;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.runqian.report4.view.ParamsPool;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.log.Logger;
import com.ixrotor.commonquery.utils.ReadFile;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {

	private static int node_id_total = 1;
	private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();
	private static String MODULE = "COMMONQUERYTOOLS";
	private static Map<String, String> nodes_map = new HashMap<String, String>();
	private static Map<String, Group> dataGroupMap = new HashMap<String, Group>();

	/**
	 * 将所有请求参数放到ParamsPool里面
	 * 
	 * @param req
	 * @param paramsId
	 */
	public static void putReqParamsToPool(HttpServletRequest req, String paramsId) {
		Hashtable<String, String> table = ParamsPool.get(paramsId);
		Map<String, String[]> map = req.getParameterMap();
		Set<String> key = map.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String paramName = (String) it.next();
			String paramsValue = map.get(paramName)[0];
			table.put(paramName, paramsValue);
		}
	}

	/**
	 * 根据报表文件和参数计算
	 * 
	 * @param rd
	 *            报表模版
	 * @param cxt
	 *            报表上下文
	 * @param paramsId
	 *            参数ID，用于从ParamsPool中取出请求参数
	 * @return
	 */
	public static IReport calcReport(ReportDefine rd, Context cxt, String paramsId) {
		Hashtable<String, String> table = ParamsPool.get(paramsId);
		if (table != null) {
			if (table.get("$DEFAULT_MACRO") != null) {
				addDefaultMacro(rd);
			}
			setMacroAndParam(cxt, table);
		}
		Engine engine = new Engine(rd, cxt);
		IReport iReport = engine.calc();
		return iReport;
	}

	private static void addDefaultMacro(ReportDefine rd) {
		DataSetMetaData dsmd = rd.getDataSetMetaData();
		DataSetConfig dsc = dsmd.getDataSetConfig(0);
		if (dsc instanceof SQLDataSetConfig) {
			SQLDataSetConfig sdsc = (SQLDataSetConfig) dsc;
			String sql = sdsc.getSQL();
			sql = addDefaultMacroForSql(sql, "$DEFAULT_MACRO");
			sdsc.setSQL(sql);
		} else {
			System.out.println("不支持的数据集类型!" + dsc.getClass());
		}

	}

	/**
	 * 在sql语句的where条件里合并宏字符串
	 * 
	 * @param sql
	 *            sql字符串
	 * @param macroName
	 *            宏名称
	 * @return
	 */
	private static String addDefaultMacroForSql(String sql, String macroName) {
		return SQLParser.mergeWhere(sql, "${" + macroName + "}");
	}

	private static void setMacroAndParam(Context cxt, Hashtable<String, String> table) {
		Set<String> key = table.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String name = it.next();
			if (isMacroName(name) || "$DEFAULT_MACRO".equals(name)) {
				cxt.setMacroValue(getMacroName(name), table.get(name));
			} else {
				cxt.setParamValue(name, table.get(name));
			}
		}
	}

	private static boolean isMacroName(String name) {
		if (name.split("\\.").length == 3)
			return true;
		return false;
	}

	/**
	 * 条件宏名由三段以"."分隔，取中间一段作为真正的宏名
	 * 
	 * @param name
	 * @return
	 */
	private static String getMacroName(String name) {
		String rlt = name;
		String[] s = name.split("\\.");
		if (s.length == 3) {
			rlt = s[1];
		}
		return rlt;
	}

	/**
	 * 解析通用查询比较配置文件
	 * 
	 * @return
	 */
	public static FilterDefine parseCompareZhn() {
		FilterDefine fd = new FilterDefine();
		String json = ReadFile.getFileContent(PathUtils.getAppPhyPath() + NGRPathUtils.getSWFPath() + "custom/" + "Compare_zh-cn.json");
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
			if ("".equals(json) || jo.length() == 0) {
				fd.setFieldfontSize("12");
				fd.setFieldnameWidth("4");
				fd.setWidth("800");
				fd.setHeight("500");
			} else {
				fd.setFieldfontSize(jo.getString("fieldfontSize"));
				fd.setFieldnameWidth(jo.getString("fieldWidth"));
				fd.setWidth(jo.getString("panelWidth"));
				fd.setHeight(jo.getString("panelHeight"));
			}
		} catch (JSONException e) {
			fd.setFieldfontSize("12");
			fd.setFieldnameWidth("4");
			fd.setWidth("800");
			fd.setHeight("500");
			GEZLoggerManager.log("解析通用查询基本配置出错!", GEZLoggerManager.LOGLEVEL_ERROR,
					"错误方法：" + "CommonQueryTools.parseCompareZhn");
		}
		return fd;
	}

	/**
	 * 获取通用查询的基本配置信息
	 * 
	 * @return
	 */
	public static JSONObject getQueryJsonObject() {
		JSONObject rlt = new JSONObject();
		try {
			JSONObject macroObj = new JSONObject(ReadFile.getFileContent(PathUtils.getAppPhyPath() + NGRPathUtils.getCQComparePath()));
			String fieldnameWidth = (macroObj.has("fieldWidth") && macroObj.getString("fieldWidth") != null) ? macroObj.getString("fieldWidth")
					: "8";
			String fieldfontSize = (macroObj.has("fieldfontSize") && macroObj.getString("fieldfontSize") != null) ? macroObj.getString("fieldfontSize")
					: "12";
			String panelWidth = (macroObj.has("panelWidth") && macroObj.getString("panelWidth") != null) ? macroObj.getString("panelWidth") : "200";
			String panelHeight = (macroObj.has("panelHeight") && macroObj.getString("panelHeight") != null) ? macroObj.getString("panelHeight")
					: "300";
			String unitHeight = (macroObj.has("unitHeight") && macroObj.getString("unitHeight") != null) ? macroObj.getString("unitHeight") : "10";
			String unitWidth = (macroObj.has("unitWidth") && macroObj.getString("unitWidth") != null) ? macroObj.getString("unitWidth") : "10";
			rlt.put("fieldnameWidth", fieldnameWidth);
			rlt.put("fieldfontSize", fieldfontSize);
			rlt.put("width", panelWidth);
			rlt.put("height", panelHeight);
			rlt.put("unitHeight", unitHeight);
			rlt.put("unitWidth", unitWidth);
			rlt.put("conditionDefaultWidth", "300");
			rlt.put("conditionDefaultHeight", "30");
			rlt.put("btnGroups", new JSONArray());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * 解析数据集文件内容获取相应的Json格式
	 * 
	 * @param dataSetXmlInfo
	 *            数据集配置文件内容
	 * @param macroInfo
	 *            宏Json内容
	 * @param request
	 * @return
	 */
	public static String getQueryJsonByDataSetXmlInfo(String dataSetXmlInfo, String macroInfo, HttpServletRequest request) {
		JSONObject rlt = getQueryJsonObject();// 得到通用查询的基本配置信息
		InputStream is = null;
		JSONArray jsonArray;
		String errorTip = "";
		try {
			Document doc = getDocument(getStringStream(dataSetXmlInfo));
			Element rootElement = doc.getRootElement();
			String dataSourceName = rootElement.getAttributeValue("datasource");
			String dataSetName = rootElement.getAttributeValue("name");
			String dataSetType = rootElement.getAttributeValue("type");
			if (!"complex_sql".equals(dataSetType) && !"sql".equals(dataSetType)) {
				errorTip += "非SQL类型数据集[" + dataSetName + "]不支持通用查询;";
			} else if ("complex_sql".equals(dataSetType)) {
				IDataWriter writer = IOManagerUtils.getWriter();
				boolean macroFileExist = writer.fileExists(
						NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
				if (!macroFileExist) {
					errorTip += "复杂SQL数据集[" + dataSetName + "]不包含条件宏,不支持通用查询;";
				}
				writer.close();
			}
			if ("".equals(errorTip)) {
				String paramJson = buildDataSetParamAndMacroJson(rootElement.getChildren("parameters"), rootElement.getChildren("macros"), dataSourceName);// 获取数据集的参数和宏
				String jsonArrayStr = buildDataSetJson(rootElement, macroInfo, request);
				if (!"".equals(paramJson))
					jsonArrayStr = paramJson + "," + jsonArrayStr;
				jsonArray = new JSONArray("[" + jsonArrayStr + "]");
				rlt.put("groups", jsonArray);
			}
		} catch (Exception e) {
			Logger.error("根据数据集配置信息获取通用查询内容出错!");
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
		try {
			rlt.put("errorTip", errorTip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt.toString();
	}

	/**
	 * 解析数据集文件内容获取相应的Json格式
	 * 
	 * @param dataSourceName
	 * @param dataSetName
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public static String getQueryJson(String dataSourceName, String dataSetName, HttpServletRequest request) throws IOException {
		String rlt = "";
		try {
			Element rootElement = getRootElement(dataSourceName, dataSetName);
			rlt = getQueryJsonByDataSetXmlInfo(getStringXML(rootElement), "", request);
		} catch (Exception e) {
			Logger.error("根据数据集配置文件获取通用查询内容出错!");
			e.printStackTrace();
		}
		return rlt.toString();
	}

	private static String getStringXML(Object doc) {
		XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		String xmlStr = "";
		try {
			if (doc instanceof Document) {
				xo.output((Document) doc, bo);
			} else {
				xo.output((Element) doc, bo);
			}
			xmlStr = bo.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlStr;
	}

	/**
	 * 解析出数据集配置信息
	 * 
	 * @param rootElement
	 * @param macroInfo
	 *            传递的宏Json
	 * @return
	 */
	public static String buildDataSetJson(Element rootElement, String macroInfo, HttpServletRequest request) {
		StringBuffer rlt = new StringBuffer();
		String dataSourceName = rootElement.getAttributeValue("datasource");
		String dataSetName = rootElement.getAttributeValue("name");
		String dataSetType = rootElement.getAttributeValue("type");
		if ("complex_sql".equals(dataSetType)) {
			// 复杂SQL数据集,按条件宏拼接
			try {
				rlt.append(buildMacroCommonJson(dataSourceName, dataSetName, macroInfo, request));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			rlt.append(buildNormalSQLOrNoMacroCSQLCommonJson(rootElement, request));
		}

		return rlt.toString();
	}

	/**
	 * 根据普通SQL数据集的字段信息，拼接数据集Json
	 * 
	 * @param rootElement
	 * @param request
	 * @return
	 */
	private static String buildNormalSQLOrNoMacroCSQLCommonJson(Element rootElement, HttpServletRequest request) {
		String dataSourceName = rootElement.getAttributeValue("datasource");
		String dataSetName = rootElement.getAttributeValue("name");
		String dataSetTitle = getDataSetAlias(dataSourceName, dataSetName);
		StringBuffer rlt = new StringBuffer();
		rlt.append("{");
		rlt.append("\"dataSource\"").append(":").append("\"").append(dataSourceName).append("\"");
		rlt.append(",");
		rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(dataSourceName)).append("\"");
		rlt.append(",");
		rlt.append("\"name\"").append(":").append("\"").append(dataSetName).append("\"");
		rlt.append(",");
		rlt.append("\"title\"").append(":").append("\"").append(dataSetTitle).append("\"");
		rlt.append(",");
		rlt.append("\"filters\"").append(":").append("[");
		rlt.append(buildFieldJSON(rootElement, request));
		rlt.append("]}");
		return rlt.toString();
	}

	private static String buildFieldJSON(Element rootElement, HttpServletRequest request) {
		StringBuffer rlt = new StringBuffer();
		try {
			String dataSourceName = rootElement.getAttributeValue("datasource");
			String dataSetName = rootElement.getAttributeValue("name");
			// 从数据集文件的字段结构信息中获取别名
			String dataSetStructure = DataSetTools.getDataSetStructure(getStringXML(rootElement));
			Logger.debug("数据集结构信息：" + dataSetStructure);
			if ("".equals(dataSetStructure)) {
				// 没有字段结构信息时，从数据集取字段并读取字段别名
				IAliasManager aliasManager = AliasManagerUtils.newAliasManager();
				String code = AliasManager.getInstance().getDefAlias();
				DataSet ds = DataSetTools.getDataSet(getStringXML(rootElement), request, true);
				int[] colTypes = ds.getColType();
				for (int i = 0; i < ds.getColCount(); i++) {
					String fieldName = null;
					ColInfoBase col = ds.getColInfo(i);
					fieldName = col.getColName();
					int fieldType = Types.getTypeBySQLType(colTypes == null ? col.getDataType() : colTypes[i + 1]);
					// 获取字段别名
					String fieldAlias = aliasManager.getDSFieldAlias(dataSourceName, dataSetName, fieldName, code);
					fieldAlias = "".equals(fieldAlias) ? fieldName : fieldAlias;
					String[] editStyleArray = getEditStyleArray(dataSourceName, dataSetName, fieldName);
					rlt.append(proFilterJSONString(getRealTableColumnName(rootElement, fieldName), fieldName, fieldAlias, fieldType, editStyleArray[0],
							editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
					if (i != ds.getColCount() - 1)
						rlt.append(",");
				}
				aliasManager.release();
			} else {
				Document doc = stringToDocmentForJDOM(dataSetStructure);
				Element root = doc.getRootElement();
				List<Element> fieldStructureList = root.getChildren("fieldStructure");
				if (fieldStructureList != null) {
					for (int i = 0; i < fieldStructureList.size(); i++) {
						Element fieldStructureElement = fieldStructureList.get(i);
						String fieldName = fieldStructureElement.getAttributeValue("field");
						int fieldType = Byte.valueOf(fieldStructureElement.getAttributeValue("dataType"));
						String fieldAlias = fieldStructureElement.getAttributeValue("alias");
						fieldAlias = "".equals(fieldAlias) ? fieldName : fieldAlias;
						String[] editStyleArray = getEditStyleArray(dataSourceName, dataSetName, fieldName);
						rlt.append(proFilterJSONString(getRealTableColumnName(rootElement, fieldName), fieldName, fieldAlias, fieldType, editStyleArray[0],
								editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
						if (i != fieldStructureList.size() - 1)
							rlt.append(",");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt.toString();
	}

	/**
	 * 从sql数据集的select字段设置中获取字段对应的真实表列名
	 * 
	 * @param rootElement
	 *            数据集根节点
	 * @param columnName
	 *            字段名称
	 * @return 真实表列名，找不到时为""
	 */
	private static String getRealTableColumnName(Element rootElement, String columnName) {
		String rlt = "";
		String type = rootElement.getAttributeValue("type");
		if ("sql".equals(type)) {// sql形式的数据集，有select的字段设置
			List tableElementList = rootElement.getChildren("table");
			for (int i = 0; i < tableElementList.size(); i++) {
				Element tableElement = (Element) tableElementList.get(i);
				List<Element> selectList = tableElement.getChildren("select");
				for (int j = 0; j < selectList.size(); j++) {
					Element selectElement = selectList.get(j);
					String field = selectElement.getAttributeValue("field");
					if (field.indexOf("as") != -1 && field.endsWith(columnName)) {
						// 计算表达式的字段名，去掉前缀和空格
						if (field.contains(".")) {
							field = field.split("\\.")[1];
							field = field.split("as")[0].trim();
						} else {
							field = field.split("as")[0].trim();
						}
						rlt = field;
					}
				}
			}
		}
		return rlt;
	}

	public static String buildDataSetJson(String datasourceName, String datasetName, DataSetConfig dsc, HttpServletRequest request) {
		StringBuffer rlt = new StringBuffer();
		String dataSetTitle = getDataSetAlias(datasourceName, datasetName);
		if (dsc instanceof CSQLDataSetConfig) {
			// 如果是复杂数据集，则获取宏的相关属性并显示编辑框
			try {
				rlt.append(buildMacroCommonJson(datasourceName, datasetName, "", request));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			rlt.append("{");
			rlt.append("\"dataSource\"").append(":").append("\"").append(datasourceName).append("\"");
			rlt.append(",");
			rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(datasourceName)).append("\"");
			rlt.append(",");
			rlt.append("\"name\"").append(":").append("\"").append(datasetName).append("\"");
			rlt.append(",");
			rlt.append("\"title\"").append(":").append("\"").append(dataSetTitle).append("\"");
			rlt.append(",");
			rlt.append("\"filters\"").append(":").append("[");
			rlt.append(buildFieldJSON(datasourceName, datasetName, request));
			rlt.append("]}");
		}
		return rlt.toString();
	}
	
	 /**
     * 对查询条件中的参数转换成Like类型的条件
     * 
     * @param conditionExp
     *            条件表达式
     * @return 转换后的表达式
     */
    public static String formatParamToLike(String conditionExp) {
        String rlt = "";
        if(conditionExp.indexOf("and") != -1){
            String[] paramArr = conditionExp.split("and");
            for(int i = 0; i < paramArr.length; i ++){
                paramArr[i] = formatParamOr(paramArr[i]);
                rlt += paramArr[i];
                if(i != paramArr.length - 1){
                    rlt += " and ";
                }
            }
        } else {
            rlt += formatParamOr(conditionExp);
        }
        return rlt;
    }
    
    /**
     * 对通用查询提供的查询条件进行处理，加入报表模版
     * 
     * @param rd
     *            报表定义
     * @param ctx
     *            报表上下文
     * @param json
     *            条件Json
     * @throws Exception 
     */
    public static void procConditions(ReportDefine rd, Context ctx, String json) throws Exception {
        DataSetMetaData dsmd = rd.getDataSetMetaData();
        if(dsmd == null) 
            throw new Exception("配置通用查询条件时出错，报表数据集不存在!");
        DataSetConfig dsc = dsmd.getDataSetConfig(0);
        if(dsc instanceof CSQLDataSetConfig) {
            // 如果是复杂SQL数据集
            procCSQLDataSet((CSQLDataSetConfig) dsc, ctx, json);
        } else if(dsc instanceof SQLDataSetConfig) {
            // 如果是SQL数据集
            procSQLDataSet((SQLDataSetConfig)dsc, ctx, json);
        } else {
            throw new Exception("配置通用查询条件时出错，未知数据集类型");
        }
    }

}
