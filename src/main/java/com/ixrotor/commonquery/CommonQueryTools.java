/*
 * Static helpers for the common query feature. They read dataset XML, macro JSON and stored field
 * metadata to build the filter-panel JSON, and they turn the filled-in filter JSON back into SQL
 * condition strings, report macros and context parameters. Dropdown data is returned as a dom4j
 * "dataset" document of row elements with disp and value attributes, computed from SQL, complex
 * SQL, built-in, referenced or semantic-view datasets. Tree data comes from a recursive per-level
 * grouping that appends TreeNode objects to the static nodes_date list, caches each level's data
 * in dataGroupMap and tracks codes in nodes_map; the synchronized tree entry methods clear this
 * state at the start, and formatNodeId plus getHtmlString turn the list into nested node XML.
 * Further helpers load report definitions and query configurations from storage through
 * IOManagerUtils, and convert older query definitions and semantic views into the newer formats.
 */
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
import com.runqian.report4.dataset.BuiltinDataSetFactory;
import com.runqian.report4.dataset.NullRow;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.dataset.SortDsValue;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.JsonUtil;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.ReferDataSetConfig;
import com.ixrotor.ngr.data.managers.DataSetConfigManager;
import org.dom4j.DocumentHelper;
import com.runqian.report4.semantics.SQLView;
import com.runqian.report4.semantics.TableView;
import com.runqian.report4.semantics.ViewList;
import com.runqian.report4.usermodel.ViewDataSetConfig;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.util.ReportUtils;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.JdomMather;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;
import org.jdom.input.SAXBuilder;
import com.runqian.report4.view.html.HtmlReport;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import org.jdom.JDOMException;
import com.runqian.base4.util.PwdUtils;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.ide.base.RQConnection;
import com.ixrotor.utils.SampleDataReader;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Vector;
import org.xml.sax.InputSource;
import com.runqian.report4.dataset.ViewDataSetFactory;
import com.runqian.report4.usermodel.ProcDataSetConfig;
import java.math.BigDecimal;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import com.runqian.report4.dataset.CustomDataSetFactory;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.ixrotor.flexdesigner.vo.Macro;
import com.runqian.report4.semantics.ColInfo;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportEntry;

/**
 * All members are static. node_id_total, nodes_date, nodes_map and dataGroupMap are scratch state
 * for the tree builders, and every method that reads them is either one of the synchronized tree
 * entry methods or a private walker that only those methods call.
 */
public class CommonQueryTools {

	// 以下节点列表、计数和缓存按请求填充、清空，只在生成树的synchronized入口方法内使用
	private static int node_id_total = 1;
	// 目录树（先从纵向 数据集开始，逐个按照横向值节点顺序整合 树节点）
	private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();
	/**
	 * Module name passed to GEZLoggerManager when generateContext fails.
	 */
	private static String MODULE = "COMMONQUERYTOOLS";
	// 查询树 节点 与 代码节点 的对应关系
	private static Map<String, String> nodes_map = new HashMap<String, String>();
	// 纵向 与 横向 数据集的对照关系
	// 保存 有横向区域 的 纵向数据集
	//按视图名缓存查询到的数据分组
	private static Map<String, Group> dataGroupMap = new HashMap<String, Group>();

	/**
	 * 将所有请求参数放到ParamsPool里面（宏名的参数除外，请求文本不能作为宏拼进SQL）
	 * 
	 * @param req
	 * @param paramsId
	 */
	public static void putReqParamsToPool(HttpServletRequest req, String paramsId) {
		// Only the first value of each request parameter is copied, so ?a=1&a=2 stores a=1. Names
		// with three dot-separated parts and $DEFAULT_MACRO are skipped, so request text is never
		// stored under a macro-shaped name here. The pool must already hold a table for paramsId,
		// otherwise put is called on null.
		Hashtable<String, String> table = ParamsPool.get(paramsId);
		Map<String, String[]> map = req.getParameterMap();
		Set<String> key = map.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String paramName = it.next();
			if (isMacroName(paramName) || "$DEFAULT_MACRO".equals(paramName))
				continue;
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
		// When the pool has no table for paramsId, neither the template nor the context is changed
		// and the engine calculates with cxt as given.
		Hashtable<String, String> table = ParamsPool.get(paramsId);
		if (table != null) {
			// The default macro must be merged into the SQL before the Engine is built from rd.
			// setMacroAndParam then sets a macro literally named $DEFAULT_MACRO, because
			// getMacroName leaves a one-part name unchanged, so the ${$DEFAULT_MACRO} placeholder
			// receives the pooled value.
			if (table.get("$DEFAULT_MACRO") != null) {
				addDefaultMacro(rd);
			}
			setMacroAndParam(cxt, table);
		}
		// Engine.calc runs the template with the parameters and macros that were placed on cxt
		// above.
		Engine engine = new Engine(rd, cxt);
		IReport iReport = engine.calc();
		return iReport;
	}

	private static void addDefaultMacro(ReportDefine rd) {
		// Only the first dataset config of the template is changed. A config of any other type is
		// left as it is, and its class is printed to standard output.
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
		// For macroName "$DEFAULT_MACRO" the merged text is "${$DEFAULT_MACRO}";
		// SQLParser.mergeWhere decides how it is joined to an existing where clause.
		return SQLParser.mergeWhere(sql, "${" + macroName + "}");
	}

	private static void setMacroAndParam(Context cxt, Hashtable<String, String> table) {
		// Each entry is sent to the context as a macro or a parameter by the same three-part rule
		// that putReqParamsToPool uses. For example, key "orders.cond.T" sets macro "cond" and key
		// "region" sets parameter region.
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
		// split drops trailing empty strings, so "a.b.c" and "a..b" have three parts, "a.b." has
		// two and "a.b.c.d" has four; only exactly three counts as a macro name.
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
		// For "orders.cond.T" the result is "cond". A name with any other number of parts is
		// returned unchanged.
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
		// The defaults are font size 12, name width 4 and a panel of 800 by 500. They apply when
		// the file holds an empty object, and also in the catch. Content that is not JSON, or a
		// missing key among the four, makes the constructor or getString throw, and the catch then
		// overwrites all four fields with the defaults.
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
		// Each setting falls back to its own default when its key is absent from the compare file:
		// name width 8, font 12, panel 200 by 300, unit 10 by 10. The output renames fieldWidth to
		// fieldnameWidth and panelWidth/panelHeight to width/height. It always adds the fixed
		// condition size 300 by 30 and an empty btnGroups array.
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

			// A file that cannot be parsed leaves rlt empty, or partly filled if a later put
			// fails; getQueryJsonByDataSetXmlInfo still adds groups and errorTip to it.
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
		// The result is the base configuration from getQueryJsonObject plus "groups" and
		// "errorTip". Only sql and complex_sql datasets are accepted, and complex_sql also needs
		// its macro JSON file. Otherwise errorTip gives the reason and "groups" is left out. On an
		// exception the error is logged, "groups" is missing, and errorTip keeps whatever had been
		// collected.
		JSONObject rlt = getQueryJsonObject();// 得到通用查询的基本配置信息
		InputStream is = null;
		JSONArray jsonArray;
		String errorTip = "";
		try {
			// getStringStream returns null for blank input, so a blank dataSetXmlInfo makes
			// getDocument throw, and the catch below handles it.
			Document doc = getDocument(getStringStream(dataSetXmlInfo));
			Element rootElement = doc.getRootElement();
			String dataSourceName = rootElement.getAttributeValue("datasource");
			String dataSetName = rootElement.getAttributeValue("name");
			String dataSetType = rootElement.getAttributeValue("type");
			if (!"complex_sql".equals(dataSetType) && !"sql".equals(dataSetType)) {
				errorTip += "非SQL类型数据集[" + dataSetName + "]不支持通用查询;";
			} else if ("complex_sql".equals(dataSetType)) {
				IDataWriter writer = IOManagerUtils.getWriter();
				// The macro file is "<dataSource>.<dataSet>.json" in the dataset XML folder;
				// buildMacroCommonJson reads the same name.
				boolean macroFileExist = writer.fileExists(
						NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
				if (!macroFileExist) {
					errorTip += "复杂SQL数据集[" + dataSetName + "]不包含条件宏,不支持通用查询;";
				}
				writer.close();
			}
			if ("".equals(errorTip)) {
				// buildDataSetParamAndMacroJson returns one group object or "", and
				// buildDataSetJson returns comma-separated group objects without brackets. They
				// are joined here and wrapped below, so "{p}" and "{a},{b}" become
				// "[{p},{a},{b}]", with the parameter group always first.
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
			// errorTip is always written; it is "" when the dataset was accepted and no error text
			// was collected.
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
		// The stored file "<dataSource>.<dataSet>.xml" is parsed and then serialized back to text,
		// because getQueryJsonByDataSetXmlInfo takes XML text. The empty macroInfo makes complex
		// SQL datasets read their macros from the JSON file. Any failure is logged and "" is
		// returned.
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
		// The output is pretty-printed UTF-8. A Document is written whole; anything else is cast
		// to Element, so other types throw ClassCastException, which is not caught here. An
		// IOException leaves the result "".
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
		// complex_sql yields one group per macro table from buildMacroCommonJson; an exception
		// there is printed and nothing is appended. Every other type yields a single group that
		// holds the dataset's fields.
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
		// Builds one group object with the data source, its numeric db type, the dataset name, the
		// dataset alias as title, and the field filters. Values are placed inside quotes without
		// escaping, the same way proFilterJSONString does it.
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
		// Fields come from the dataset's stored field structure when DataSetTools has one,
		// otherwise from the columns of the computed dataset. Either way each field becomes a
		// filter object through proFilterJSONString, carrying its edit style and, for sql
		// datasets, the real table column. Any exception is printed and the fields built so far
		// are returned.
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
				// The dataset is computed from the serialized XML and the request; afterwards only
				// its column names and types are read.
				DataSet ds = DataSetTools.getDataSet(getStringXML(rootElement), request, true);
				int[] colTypes = ds.getColType();
				for (int i = 0; i < ds.getColCount(); i++) {
					String fieldName = null;
					ColInfoBase col = ds.getColInfo(i);
					fieldName = col.getColName();
					// colTypes is read at i + 1 while getColInfo uses i, so the type array is
					// offset by one from the column index. Without the array the column's own data
					// type is used. Types.getTypeBySQLType converts the SQL type into the report
					// type code.
					int fieldType = Types.getTypeBySQLType(colTypes == null ? col.getDataType() : colTypes[i + 1]);
					// 获取字段别名
					String fieldAlias = aliasManager.getDSFieldAlias(dataSourceName, dataSetName, fieldName, code);
					// An empty alias falls back to the field name, so an unaliased field still
					// gets a title.
					fieldAlias = "".equals(fieldAlias) ? fieldName : fieldAlias;
					String[] editStyleArray = getEditStyleArray(dataSourceName, dataSetName, fieldName);
					rlt.append(proFilterJSONString(getRealTableColumnName(rootElement, fieldName), fieldName, fieldAlias, fieldType, editStyleArray[0],
							editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
					// Commas go only between objects, because the caller wraps the list in its own
					// brackets.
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
						// dataType must be a number that fits in a byte. Anything else throws, and
						// the catch returns the fields appended before it.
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
		// Only sql datasets have select elements to search. A select field matches when it
		// contains the lowercase word "as" and ends with columnName, and the text before "as" is
		// returned; when the field has a dot, only its second dot-separated part is kept. For
		// example, "t.amount as amt" gives "amount" and "sum(x) as total" gives "sum(x)". When
		// several fields match, the last one wins; with no match the result is "".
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
					if (field.matches("(?s).*\\bas\\b.*") && field.endsWith(columnName)) {
						// 计算表达式的字段名，去掉前缀和空格
						if (field.contains(".")) {
							field = field.split("\\.")[1];
							field = field.split("\\bas\\b")[0].trim();
						} else {
							field = field.split("\\bas\\b")[0].trim();
						}
						rlt = field;
					}
				}
			}
		}
		return rlt;
	}

	public static String buildDataSetJson(String datasourceName, String datasetName, DataSetConfig dsc, HttpServletRequest request) {
		// Same output shape as the Element-based overload, but it starts from a loaded config.
		// Complex SQL configs read their macros from the JSON file (macroInfo is ""); other
		// configs list the fields found by data source and dataset name.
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
        // Rewrites "=" as " like " in each and/or term whose right side holds a "%". The indexOf
        // test finds the text anywhere, but the split uses word boundaries, so "brand=1" stays one
        // term. For example, "a='x%' and b=1" becomes "a like 'x%'  and  b=1", because the spaces
        // around the split word are kept.
        String rlt = "";
        if(conditionExp.indexOf("and") != -1){
            String[] paramArr = conditionExp.split("\\band\\b");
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
        // Only the first dataset of the template is used, and complex SQL is tested before plain
        // SQL. Complex SQL receives the conditions as context macros, and plain SQL gets them
        // merged into its SQL text. Any other type, or a template without datasets, throws.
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


    /**
     * The compare codes are 1 =, 2 <>, 3 >, 4 >=, 5 <, 6 <=, 7 is null, 8 is not null, 9 like, 10
     * not like, 11 open range, 12 closed range, 13 outside the open range, 14 outside the closed
     * range, 15 in and 16 not in; any other code gives "". Values are inserted as given, so
     * getValueByDataType must already have quoted them. For example, compare 12 with "age", "18"
     * and "60" gives "age >= 18 and age <= 60".
     */
    public static String genSqlCondition(int compare, String fieldName,
            String value1, String value2) {
        String rlt = "";
        if (compare == 1) {
            rlt = fieldName + " = " + value1;
        } else if (compare == 2) {
            rlt = fieldName + " <> " + value1;
        } else if (compare == 3) {
            rlt = fieldName + " > " + value1;
        } else if (compare == 4) {
            rlt = fieldName + " >= " + value1;
        } else if (compare == 5) {
            rlt = fieldName + " < " + value1;
        } else if (compare == 6) {
            rlt = fieldName + " <= " + value1;
        } else if (compare == 7) {
            rlt = fieldName + " is null ";
        } else if (compare == 8) {
            rlt = fieldName + " is not null ";
        } else if (compare == 9) {
            // The regex drops lone single quotes but keeps one quote of each doubled pair, and
            // escapeQuote then doubles the quotes again. For example, value1 "'ab''c'" becomes
            // "ab'c", so the condition is name like '%ab''c%' .
            rlt = fieldName + " like " + "'%" + escapeQuote(value1.replaceAll("'('?)", "$1")) + "%' "; // 去掉值的引号，值中的单引号仍双写
        } else if (compare == 10) {
            rlt = fieldName + " not like " + "'%" + escapeQuote(value1.replaceAll("'('?)", "$1")) + "%' ";
        } else if (compare == 11) {
            rlt = fieldName + " > " + value1 + " and " + fieldName + " < "
                    + value2;
        } else if (compare == 12) {
            rlt = fieldName + " >= " + value1 + " and " + fieldName + " <= "
                    + value2;
        } else if (compare == 13) {
            // The outside-range forms are put in parentheses, so the or inside them stays one term
            // when the result is joined with and.
            rlt = "(" + fieldName + " < " + value1 + " or " + fieldName + " > "
                    + value2 + ")";
        } else if (compare == 14) {
            rlt = "(" + fieldName + " <= " + value1 + " or " + fieldName + " >= "
                    + value2 + ")";
        } else if (compare == 15) {
            rlt = fieldName + " in (" + value1 + ") ";
        } else if (compare == 16) {
            rlt = fieldName + " not in (" + value1 + ") ";
        }
        return rlt;
    }

    /**
     * Shortest form, with no SQL condition. It goes through the overloads below, which supply
     * rowCount -1 and empty sort, filter column, default-value expression and configs.
     */
    public static String genSelection(String dataSourceName, String dataset,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request) throws Exception {
        return genSelection(dataSourceName, dataset, dispCol, valueCol,
                reportParams, request, "");
    }

    /**
     * Adds an SQL condition; rowCount -1 and an empty sortInfo are the defaults here.
     */
    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition) throws Exception {

        return genSelection(dataSourceName, dataSetName, dispCol, valueCol,
                reportParams, request, sqlCondition, -1, "");
    }

    /**
     * Adds the row count and sort info; filterCol and configs default to "".
     */
    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition, int rowCount,
            String sortInfo) throws Exception {
        return genSelection(dataSourceName, dataSetName, dispCol, valueCol,
                reportParams, request, sqlCondition, "", rowCount, sortInfo, "");
    }

    /**
     * Adds the macro filter column and configs; filterExp defaults to "".
     */
    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition, String filterCol,
            int rowCount, String sortInfo, String configs) throws Exception {
        return genSelection(dataSourceName, dataSetName, dispCol, valueCol,
                reportParams, request, sqlCondition, filterCol, "", rowCount, sortInfo, configs);
    }

    /**
     * 生成下拉数据源
     *
     * @param dataSourceName 数据源名
     * @param dataSetName    数据集名称
     * @param dispCol        显示列 (可为空)
     * @param valueCol       取值列 (可为空)
     * @param reportParams   参数  (*)
     * @param request        请求
     * @param sqlCondition   过滤
     * @param filterCol      下拉宏编辑器宏
     * @param filterExp      默认值表达式
     * @param rowCount       取数行数
     * @param sortInfo       排序
     * @param configs        数据集配置 (JSON)
     * @return 下拉数据的XML
     * @throws Exception
     */
    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition, String filterCol,
            String filterExp, int rowCount, String sortInfo, String configs) throws Exception {
        // The filled-in query JSON comes from request parameter commonQueryContent, or from
        // jsonStr when that is empty, and is used only to find which macro the condition replaces.
        // The dataset config and context come, in order of preference, from the Base64 xmlInfo
        // request parameter, an xmlInfo inside configs, a local SQL definition in configs, or the
        // stored dataset. The result is an XML "dataset" element with one "row" per entry.
        // Exceptions are printed and the XML built so far is returned.
        String[] conditionArray;
        String condition;
        org.dom4j.Document rlt = null;
        try {
            rlt = DocumentHelper.createDocument();
            org.dom4j.Element dataSetElement = rlt.addElement("dataset");
            String jsonStr = request.getParameter("commonQueryContent");
            if (jsonStr == null || jsonStr.length() == 0) {
                jsonStr = request.getParameter("jsonStr");
            }
            try {
                // Base64 decoding is attempted; if it throws, the raw text is kept.
                jsonStr = Base64Util.Base64Decode(jsonStr);
            } catch (Exception e) {
            }
            // The macro name is "" unless filterCol and the query JSON identify one; see
            // getEditorStyleMacroName.
            String replaceMacroName = getEditorStyleMacroName(filterCol, jsonStr);
            DataSetConfig dsc = null;
            Context ctx = null;
            String xmlInfo = request.getParameter("xmlInfo");
            // A missing parameter, "" and the literal text "null" all mean that no inline dataset
            // XML was sent.
            if (xmlInfo == null || "null".equals(xmlInfo) || "".equals(xmlInfo)) {
                String useLocalDataSet = JsonUtil.getNodeValue(configs, "useLocalDataSet");
                String datasetType = JsonUtil.getNodeValue(configs, "datasetType");
                String dataSetXmlInfo = JsonUtil.getNodeValue(configs, "xmlInfo");
                if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo)) {
                    dataSetXmlInfo = Base64Util.Base64Decode(dataSetXmlInfo);
                    Document doc = CommonQueryTools.getDocument(CommonQueryTools.getStringStream(dataSetXmlInfo));
                    ctx = DataSetTools.getContext(doc, request);
                    dsc = DataSetConfigManager.getDataSetConfig(doc);
                } else {
                    // useLocalDataSet "yes" builds a config only for datasetType "sql"; other
                    // types leave dsc null. The context is still built from the data source and
                    // dataset names.
                    if ("yes".equals(useLocalDataSet)) {
                        if ("sql".equals(datasetType)) {
                            dsc = CommonQueryTools.getNormalSQLDataSetConfig(configs, dataSourceName, dataSetName);
                        }
                    } else {
                        dsc = DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
                    }
                    ctx = DataSetTools.getContext(dataSourceName, dataSetName, request);
                }
            } else {
                xmlInfo = Base64Util.Base64Decode(xmlInfo);
                dsc = DataSetConfigManager.getDataSetConfig(CommonQueryTools.getDocument(CommonQueryTools.getStringStream(xmlInfo)));
                ctx = DataSetTools.getContext(CommonQueryTools.getDocument(CommonQueryTools.getStringStream(xmlInfo)), request);
            }

            // sqlCondition has the form "condition;datasetParams". The part before the first ";"
            // stays an SQL condition, and the part after it goes to addParamsToContext as
            // "@name=value" pairs. For example, "a = 1;@p='x'" gives condition "a = 1" and
            // parameter p = x. Text after a second ";" is ignored.
            condition = sqlCondition.trim();
            conditionArray = condition.split(";");
            String paramCondition = "";
            if (conditionArray.length > 0) {
                sqlCondition = conditionArray[0];
            }
            if (conditionArray.length > 1) {
                paramCondition = conditionArray[1];
            }
            addParamsToContext(reportParams, request, ctx, paramCondition);
            View view = null;
            // A semantic-layer view with the dataset's name takes precedence over the config, and
            // the view path ignores the condition, the row count and the sort.
            SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
            if (sm != null) {
                view = sm.getView(dataSetName);
            }
            if (view == null) {
                if (dsc instanceof SQLDataSetConfig) {
                    {
                        SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dsc;
                        // Rows are fetched from 0 to rowCount - 1, so rowCount 50 gives rows 0 to
                        // 49. The config is changed in place before genDropDataSet adds the
                        // condition.
                        sqlDSC.setBeginRow("0");
                        sqlDSC.setEndRow("" + (rowCount - 1));

                        genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                                sqlDSC, sqlCondition, replaceMacroName, filterExp, sortInfo);
                    }
                } else if (dsc instanceof ReferDataSetConfig) {
                    // A referenced dataset is unwrapped, and it produces rows only when the real
                    // dataset is SQL; any other real type leaves the dataset element empty.
                    ReferDataSetConfig referDSC = (ReferDataSetConfig) dsc;
                    DataSetConfig rds = referDSC.getRealDataset();
                    if (rds instanceof SQLDataSetConfig) {
                        SQLDataSetConfig sqlDSC = (SQLDataSetConfig) rds;
                        sqlDSC.setBeginRow("0");
                        sqlDSC.setEndRow("" + (rowCount - 1));
                        genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                                (SQLDataSetConfig) rds, sqlCondition, replaceMacroName, filterExp, sortInfo);
                    }

                } else {
                    // Other config types are computed whole through DataSetTools. The SQL
                    // condition and the macro name are not applied on this path, only the sort.
                    genSelectionBySql2(dispCol, valueCol, dataSetElement,
                            DataSetTools.getDataSet(dsc, request, true), ctx, sortInfo);
                }
            } else {
                genSelectionByView(dispCol, valueCol, dataSetElement, dsc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rlt.asXML();
    }

    /**
     * Builds an SQL config from the configs keys "sql" and "parameters", where "parameters" is a
     * JSON array of {name, type}. Entries without a name are skipped. type must parse as a byte,
     * otherwise the exception leaves this method.
     */
    private static DataSetConfig getNormalSQLDataSetConfig(String configs,
            String datasourceName, String datasetName) throws Exception {
        String schemaName = JsonUtil.getNodeValue(configs, "schemaName");

        String sql = JsonUtil.getNodeValue(configs, "sql");
        String parameters = JsonUtil.getNodeValue(configs, "parameters");
        SQLDataSetConfig scf = new SQLDataSetConfig();
        scf.setName(datasetName);
        scf.setDataSourceName(datasourceName);
        scf.setSQL(sql);
        if (!"".equals(parameters)) {
            JSONArray parametersArray = new JSONArray(parameters);
            for (int i = 0; i < parametersArray.length(); i++) {
                JSONObject parameter = parametersArray.getJSONObject(i);
                String paramName = parameter.has("name") ? parameter.getString("name") : "";
                String paramType = parameter.has("type") ? parameter.getString("type") : "";
                if (!"".equals(paramName)) {
                    scf.addParam(paramName, Byte.valueOf(paramType));
                }
            }
        }
        return scf;
    }

    /**
     * 生成报表参数下拉数据源
     *
     * @param dataSourceName 数据源名
     * @param dataSetName    数据集名称
     * @param dispCol        显示列 (可为空)
     * @param valueCol       取值列 (可为空)
     * @param filterExp      默认值表达式
     * @param rowCount       取数行数
     * @param sortInfo       排序
     * @return 下拉数据的XML
     * @throws Exception
     */
    public static String genParamFormSelection(IReport report,
            Context reportContext, String dataSourceName, String dataSetName,
            String dispCol, String valueCol, HttpServletRequest request,
            String filterExp, int rowCount, String sortInfo) throws Exception {
        // The default-value expression is simplified before use: every ${name} macro reference
        // becomes '', .toString() calls are removed and "@@" becomes " and ". For example,
        // "a==${m}@@b.toString()==1" becomes "a=='' and b==1".
        filterExp = filterExp.replaceAll("\\$\\{\\w*\\}", "''");
        filterExp = filterExp.replaceAll("\\.toString\\([ ]*\\)", "");
        filterExp = filterExp.replaceAll("@@", " and ");
        IDataSetManager dataSetManager = null;
        org.dom4j.Document rlt = null;
        try {
            rlt = DocumentHelper.createDocument();
            org.dom4j.Element dataSetElement = rlt.addElement("dataset");
            String replaceMacroName = "";
            DataSetConfig dsc = null;
            boolean isPrivateDataSet = false;
            JSONObject tempObj = new JSONObject();
            tempObj.put("isPrivateDataSet", isPrivateDataSet);
            // getCurDataSetInfo reports through tempObj whether the dataset is a private one
            // attached to the report, and the flag is read back on the next line.
            DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(report, dataSourceName, dataSetName, tempObj);
            isPrivateDataSet = tempObj.getBoolean("isPrivateDataSet"); //解析完之后，此处获得是否是私有数据集配置

            DataSetMetaData dsmd = report.getDataSetMetaData();
            boolean hasCalculate = false;
            // The report's datasets are searched for the exact name, or for a three-part name that
            // starts with the dataset's name. If none matches, dsc keeps the last config examined;
            // with no configs it stays null.
            if (dsmd != null) {
                int dsCount = dsmd.getDataSetConfigCount();
                for (int i = 0; i < dsCount; i++) {
                    dsc = dsmd.getDataSetConfig(i);
                    String ds_name = dsc.getName();
                    //dataSetName也可能是 ds_name 加参数值的形式（按"."分为三段）
                    if (ds_name.equals(dataSetName)
                            || (dataSetName.startsWith(ds_name) && dataSetName
                                    .split("\\.").length == 3)) {
                        break;
                    }
                }
            } else {
                // Without report datasets the config is looked up by name, and hasCalculate
                // prevents the second lookup below.
                if (!"".equals(dataSourceName)) {//报表中没有数据集配置时，按数据源和数据集名称取dsc
                    dsc = DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
                    hasCalculate = true;
                }
            }
            // For a non-private dataset, a stored config with the same names replaces the report's
            // config when one exists.
            if (!"".equals(dataSourceName) && hasCalculate == false) {//非私有数据集时优先按数据源和数据集名称取dsc
                DataSetConfig dscTmp = isPrivateDataSet ? null : DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
                dsc = dscTmp != null ? dscTmp : dsc;
            }
            // A new context is used. The dataset's parameters are filled into it below, rather
            // than taken over from the report context.
            Context ctx = new Context();
            String condition = filterExp.trim();
            View view = null;
            SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
            if (sm != null) {
                view = sm.getView(dataSetName);
            }
            if (view == null) {
                //---------获取对应数据集的参数 start---------------
                dataSetManager = DataManagerUtils.newDSManager();
                // Parameters come from the stored dataset, else from curDataSetInfo, else there
                // are none.
                DataSetInfo dataSetInfo = dataSetManager.getDataSet(dsc.getDataSourceName(), dsc.getName());
                List<Param> params = dataSetInfo == null ?
                        (curDataSetInfo != null ? curDataSetInfo.getParams() : new ArrayList<Param>())
                        : dataSetInfo.getParams();
                for (int i = 0; i < params.size(); i++) {
                    Param param = params.get(i);
                    // A non-empty value in the report context wins. Otherwise paramType 0 converts
                    // the stored value to the parameter's data type, 2 reads the session attribute
                    // of the same name, and any other type uses the stored value as it is.
                    if (reportContext != null
                            && reportContext.getParamValue(param.getParamName()) != null
                            && !("").equals(reportContext.getParamValue(param.getParamName()))) {
                        ctx.setParamValue(param.getParamName(), reportContext
                                .getParamValue(param.getParamName()));
                    } else {
                        if (Byte.parseByte(param.getParamType()) == 0) {
                            ctx.setParamValue(param.getParamName(), Types
                                    .getProperData(Byte.parseByte(param
                                                    .getDataType()),
                                            param.getValue()));
                        } else if (Byte.parseByte(param.getParamType()) == 2) {
                            //session参数
                            ctx.setParamValue(param.getParamName(), request
                                    .getSession().getAttribute(
                                            param.getParamName()));
                        } else {
                            ctx.setParamValue(param.getParamName(), param
                                    .getValue());
                        }
                    }
                }
                //---------获取对应数据集的参数 end---------------

                if (dsc instanceof CSQLDataSetConfig) {
                    // The condition is first put in SQL form ("==" becomes "=") for macro
                    // substitution into the clone. After the dataset is computed, every "=" not
                    // preceded by !, < or > is doubled for the report expression, so "a=1 and
                    // b>=2" becomes "a==1 and b>=2".
                    condition = condition.replace("==", "=");
                    SQLDataSetFactory sdsf = new SQLDataSetFactory();
                    // The row limits and the macro substitution are applied to the object returned
                    // by deepClone, not to dsc. replaceMacroName is "" here, and
                    // proMacroDataSetConfig then turns every remaining ${...} into 1=1.
                    CSQLDataSetConfig csql = (CSQLDataSetConfig) dsc.deepClone();
                    csql.setBeginRow("0");
                    csql.setEndRow("" + (rowCount - 1));
                    csql = replaceDynamicMacroValue(ctx, csql, condition, replaceMacroName, null);
                    proMacroDataSetConfig(csql);
                    DataSet dataset = DataSetTools.calcDataSet(ctx, csql, sdsf, true);
                    // The dataset is registered under the config name, so the expression
                    // "name.dselect(valueCol,condition)" can reach it.
                    ctx.setDataSet(dsc.getName(), dataset);
                    condition = condition.replaceAll("(?<![!<>])=", "==");
                    Expression filterExpression = new Expression(dataset, ctx,
                            dsc.getName() + ".dselect(" + valueCol + ","
                                    + condition + ")");
                    Object o = filterExpression.calculate(ctx, true);
                    // dselect yields either a single Row or an ArrayList of rows. A NullRow adds
                    // nothing, and a list is re-sorted with sortInfo before its rows are written.
                    if (o instanceof Row) {
                        Row row = (Row) o;
                        if (!(row instanceof NullRow)) {
                            org.dom4j.Element row_el = dataSetElement.addElement("row");
                            row_el.addAttribute("disp", row.getData(dispCol) + "");
                            row_el.addAttribute("value", row.getData(valueCol) + "");
                        }
                    } else if (o instanceof ArrayList) {
                        List rowList = (ArrayList) o;
                        reSortList(rowList, sortInfo, dataset, ctx);
                        for (int i = 0; i < rowList.size(); i++) {
                            Row row = (Row) rowList.get(i);
                            org.dom4j.Element row_el = dataSetElement.addElement("row");
                            row_el.addAttribute("disp", row.getData(dispCol) + "");
                            row_el.addAttribute("value", row.getData(valueCol) + "");
                        }
                    }
                } else if (dsc instanceof SQLDataSetConfig) {
                    // Plain SQL takes the condition in SQL form: "==" becomes "=" and " && "
                    // becomes " and ". genDropDataSet then appends it to the clone's SQL.
                    condition = condition.replace("==", "=");
                    condition = condition.replace(" && ", " and ");
                    SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dsc.deepClone();
                    sqlDSC.setBeginRow("0");
                    sqlDSC.setEndRow("" + (rowCount - 1));
                    genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                            sqlDSC, condition, replaceMacroName, null, sortInfo);
                } else if (dsc instanceof BuiltinDataSetConfig) {
                    // Built-in data is computed whole, without row limits, and filtered by the
                    // same dselect expression as the complex SQL branch.
                    condition = condition.replace("==", "=");
                    BuiltinDataSetFactory bdsf = new BuiltinDataSetFactory();
                    DataSet dataset = bdsf.createDataSet(ctx, dsc, true);
                    ctx.setDataSet(dsc.getName(), dataset);
                    condition = condition.replaceAll("(?<![!<>])=", "==");
                    Expression filterExpression = new Expression(dataset, ctx,
                            dsc.getName() + ".dselect(" + valueCol + ","
                                    + condition + ")");
                    Object o = filterExpression.calculate(ctx, true);
                    if (o instanceof Row) {
                        Row row = (Row) o;
                        if (!(row instanceof NullRow)) {
                            org.dom4j.Element row_el = dataSetElement.addElement("row");
                            row_el.addAttribute("disp", row.getData(dispCol)
                                    + "");
                            row_el.addAttribute("value", row.getData(valueCol)
                                    + "");
                        }
                    } else if (o instanceof ArrayList) {
                        List rowList = (ArrayList) o;
                        reSortList(rowList, sortInfo, dataset, ctx);
                        for (int i = 0; i < rowList.size(); i++) {
                            Row row = (Row) rowList.get(i);
                            org.dom4j.Element row_el = dataSetElement.addElement("row");
                            row_el.addAttribute("disp", row.getData(dispCol)
                                    + "");
                            row_el.addAttribute("value", row.getData(valueCol)
                                    + "");
                        }
                    }
                } else if (dsc instanceof ReferDataSetConfig) {
                    // For a referenced dataset, only an SQL real dataset is used; it is cloned and
                    // limited the same way as plain SQL.
                    ReferDataSetConfig referDSC = (ReferDataSetConfig) dsc;
                    DataSetConfig rds = referDSC.getRealDataset();
                    if (rds instanceof SQLDataSetConfig) {
                        SQLDataSetConfig sqlDSC = (SQLDataSetConfig) rds.deepClone();
                        sqlDSC.setBeginRow("0");
                        sqlDSC.setEndRow("" + (rowCount - 1));
                        genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                                sqlDSC, condition, replaceMacroName, null, sortInfo);
                    }
                }
            } else {
                genSelectionByView(dispCol, valueCol, dataSetElement, dsc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataSetManager != null) {
                dataSetManager.release();
            }
        }
        return rlt.asXML();
    }

    /**
     * sortInfo has the form "expression[,descending];...", with descending defaulting to "false".
     * For example, "name,true;code" sorts by name descending and then by code ascending. An empty
     * sortInfo leaves the list in its order.
     */
    private static void reSortList(List dataList, String sortInfo, DataSet dataset, Context ctx) {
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
                Expression exp1 = new Expression(dataset, ctx, sortExp);
                Expression exp2 = new Expression(dataset, ctx, sortDesc);
                sortExpList.add(exp1);
                sortDescList.add(exp2);
            }
        }
        if (sortExpList.size() != 0 && sortDescList.size() != 0) {
            SortDsValue.sort(dataList, sortExpList, sortDescList, ctx, dataset, true);
        }
    }

	// 根据过滤字段找到对应的宏名
	private static String getEditorStyleMacroName(String filterCol, String json)
			throws JSONException {
		// Returns "" when the query JSON has no "{" or no "groups", or when filterCol is empty.
		// filterCol is a ";" list, and in each item the part after a comma is used. A three-part
		// item returns its first part at once. Otherwise the groups are searched for a filter
		// whose name (last dot part) or title equals the item, and the second dot part of that
		// group's title is returned. For example, item "amount" matching filter "T.amount" in a
		// group titled "Orders.Cond.T" gives "Cond".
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
		// Each non-parameter group becomes "_ds_<group>|_|(<conditions>);". Filters with condition
		// 0 and incomplete ranges ("fail") are skipped. The rest get their left and right braces
		// and are joined by and (logic 0) or by or. For example, two filters give
		// "_ds_sales|_|(amount > 100 and name like '%a%' );".
		StringBuffer back = new StringBuffer("");
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();
		IDBManager dbMgr = null;
		try {
			dbMgr = DataManagerUtils.newDBManager();
			// One DB manager is shared for all groups and released in finally.
			for (int k = 0; k < groups.size(); k++) {
				com.ixrotor.commonquery.vo.Group group = groups.get(k);
				if (!"参数".equals(group.getName())) {
					int dbType = 0;
					// The db type matters only for date values (dbType 1 uses to_date);
					// "undefined" keeps 0.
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
					// An empty group becomes "1=1". Otherwise the trailing " and " or " or " is
					// removed by cutting from the last space before the final two characters.
					if ("".equals(conditionStr.toString()))
						conditionStr.append("1=1");
					else
						conditionStr.delete(conditionStr.lastIndexOf(" ", conditionStr.length() - 2),
								conditionStr.length());
					back.append(conditionStr.toString());
					back.append(")");
					back.append(";");
				}
			}
			
		} catch (Exception e) {
			Logger.error(e.getMessage());
			// Errors are logged and rethrown unchecked; the DB manager is still released in
			// finally.
			throw new RuntimeException(e);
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
		// filter is a run of JSON objects that is split on "},", so each piece gets its "}" back
		// before parsing; the split assumes that no value contains "},". The result maps each
		// field name to an SQL condition that genSqlCondition builds from the resolved editorArg.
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
				// editorArg is treated as Base64 only when decoding and then re-encoding gives
				// back the same text. Otherwise, or when decoding throws, the raw value is used.
				try {
					decodeValue = Base64Util.Base64Decode(value);
					temp = Base64Util.Base64Encode(decodeValue);
				} catch (Exception e) {
				}

				value = (value.equals(temp)) ? decodeValue:value;
				// The resolved value is stored as a request attribute under the field name before
				// any of the skips below, so skipped fields get it as well.
				request.setAttribute(fieldName, value);
				String value1 = "";
				String value2 = "";
				byte type = Byte.valueOf(dataType);
				// "-_-" separates the two ends of a range. "-_-" alone, or a two-part value with
				// one empty side, is skipped, so "-_-5" is skipped and "10-_-20" gives value1 and
				// value2. "5-_-" keeps only value1, because split drops the trailing empty part.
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
						// A JSON array of objects with more than one element turns = into in (15)
						// and <> into not in (16).
						JSONArray jsonArray = new JSONArray(value);
						if(jsonArray.length()>1){
							compare = (compare==1) ? 15 : ((compare==2) ? 16 : compare);
						}
					}
					// An empty single value produces no entry.
					if ("".equals(value))
						continue;
					value1 = getValueByDataType(type,value,dbType);
				}
				String rlt = genSqlCondition(compare, fieldName, value1, value2);
				// A later filter with the same field name overwrites the earlier one.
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
		// filters maps query fields to targets as "field,target;...". For each condition from
		// getConditionsMap whose field equals a mapped field, "field " is replaced by "target ".
		// Targets that start with "@" go to the dataset-parameter list, all others to the main
		// condition. For example, "customNo,t.cusno;s1,@s" with conditions customNo = 5 and s1 =
		// 'x' gives " t.cusno = 5 and 1=1;@s = 'x'".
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
					
					// An item without a comma leaves both names empty.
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
		// The main part always ends in "1=1", so it stays a complete condition even when nothing
		// matched. Parameters follow after a ";" and are comma-joined, only when there are any.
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

	/**
	 * Maps each group name to a map of filter name to condition. The parameter group, filters with
	 * condition 0 and incomplete ranges are left out; a group with no usable filters still maps to
	 * an empty map.
	 */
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

	/**
	 * Returns 0 when the group's data source is "undefined" or the lookup fails; the manager is
	 * released either way.
	 */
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
	public static synchronized String genTreeWithOutRAQ(String tree, String jsonStr,
			String dataSourceName, HttpServletRequest request, int topN)
			throws Exception {
		// Flow: clear the shared tree state, decode realValue, turn jsonStr into field conditions,
		// build per-level node configs with their dynamic filters, walk the levels under a
		// synthetic root TreeNode, group the collected nodes by parent id, and render them as
		// nested node elements. The shared lists are cleared again before returning. leafOnly,
		// multi and rootTitle are written into the XML as given.
		nodes_date.clear(); // 上次请求出错时留下的节点不带入本次
		nodes_map.clear();
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();

		// realValue is Base64 in the request; dynamic filters read their values from it through
		// clacDynaimicFilterSource.
		String realValue = Base64Util.Base64Decode(request
				.getParameter("realValue"));
		int dbType = CommonQueryTools.getDBType(dataSourceName);
		// filterMap supplies fallback values for dynamic filters when realValue holds none for a
		// field.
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

				// The root takes a fresh id and becomes the parent of every first-level node, so
				// rendering starts from rootId and not from 0.
				rootId = node_id_total++;
				parentNode.setNodeID(rootId);
				parentNode.setValue("根节点");

				dataGroupMap.clear();

				chuliNodeWithOutRAQ(node, nodes, 0, parentNode, dataSourceName,
						jsonobj, request, topN, null, null);

				// formatNodeId groups the collected nodes by parent id for rendering.
				map = CommonQueryTools.formatNodeId(nodes_date);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rendering starts from the children of rootId, so the first-level nodes appear
			// directly inside the rootTitle node.
			CommonQueryTools.getHtmlString(map, sb_table_node, rootId);
		}
		sb_table_node.append("</node></dataset>");

		// The shared lists are emptied so the next call starts clean; node_id_total keeps
		// counting.
		nodes_date.clear();
		nodes_map.clear();
		return sb_table_node.toString();
	}

	/**
	 * Walks the levels, with each level's filter set to the values selected in realValue, and
	 * returns "value,name;value,name" encoded in Base64. nodes_map is cleared only at the start.
	 */
	public static synchronized String getTreeDefaultValue(String tree, String jsonStr,
			String dataSourceName, HttpServletRequest request) throws Exception {
		nodes_date.clear(); // 上次请求出错时留下的节点不带入本次
		nodes_map.clear();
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

				// For example, nodes (A01, North) and (B02, South) give "A01,North;B02,South".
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

	/**
	 * Parses the file with external entities and external DTD loading turned off and returns it
	 * re-serialized; any failure yields "".
	 */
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
		// Each properties entry has the form "report.raq=old definition". The entry text is split
		// at its first "=", and the key without ".raq" names the output file, while the whole
		// entry text is converted. Each result is saved to <main dir>/json/<name>.json and also
		// collected into the returned array.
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
		// For every file in the report main directory, reads the report and, when its first
		// dataset is a view dataset, exports the matching semantic view as
		// "<dataSource>.<view>.xml" in the dataset XML folder. Table views and SQL views get the
		// same XML shape from getTableViewXML and getSQLViewXML; other view types are skipped.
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
				// Only the first dataset config of each report is examined.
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

	/**
	 * Writes the text as UTF-8 through the storage writer. I/O errors are printed, not thrown.
	 */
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
		// Maps every group name, the parameter group included, to its combined enabled conditions
		// from getParamValue; a group without any becomes " 1=1 ". When group names repeat, the
		// last group wins.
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

	/**
	 * Same output shape as genTreeWithOutRAQ, but the data comes from a report file found by raq,
	 * reportType and curMode. Here first-level nodes have no parent, so they are grouped under 0
	 * and rendering starts at 0. Dynamic filters get only realValue, because filterMap is empty.
	 * The header attributes are XML-escaped.
	 */
	public static synchronized String genTree(String raq,String reportType,String tree,String curMode,HttpServletRequest request) throws Exception{
		nodes_date.clear(); // 上次请求出错时留下的节点不带入本次
		nodes_map.clear();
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
			DDViewTreeNode node = nodes.get(0);
			// The report is read before the walk starts, so a missing report file throws out of
			// genTree.
			IReport ireport = getIReportByRAQ(raq, reportType, curMode);
			Map<Integer, List<TreeNode>> map = null;
			try{
				// currentParamStr must be present in the tree JSON. Otherwise getString throws,
				// the exception is printed and no nodes are rendered.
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
	
	/**
	 * Like genTree, but with a report that is already loaded, a cleared dataGroupMap, and at most
	 * topN children per parent.
	 */
	public static synchronized String genParamFormTree(IReport ireport,String tree,HttpServletRequest request,int topN) throws Exception{
		nodes_date.clear(); // 上次请求出错时留下的节点不带入本次
		nodes_map.clear();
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
			DDViewTreeNode node = nodes.get(0);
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
	
	/**
	 * Like getTreeDefaultValue, but realvalue is used as given, without Base64 decoding, and the
	 * caller supplies the report.
	 */
	public static synchronized String genParamTreeDefaultValue(IReport ireport,String tree,HttpServletRequest request,String realvalue,int topN) throws Exception{
		nodes_date.clear(); // 上次请求出错时留下的节点不带入本次
		nodes_map.clear();
		List<DDViewTreeNode> nodes = new ArrayList<DDViewTreeNode>();
		try{
			nodes = getTreeFromDefaultValue(tree,realvalue);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		JSONObject jsonobj = new JSONObject(tree);
		String rlt = "";
		if(nodes.size()>0){
			DDViewTreeNode node = nodes.get(0);
			try{
				dataGroupMap.clear();
				// Level data is regrouped inside the parent's display and code groups as the walk
				// descends.
				getDefaultValueByNodeForParam(node,nodes,0,ireport,"",jsonobj,request,null,null,topN);
				//把值拼接在一起
				for(int i=0;i<nodes_date.size();i++){
					// Pairs are written as "value,name", joined by ";" and then Base64-encoded.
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
		// Builds one level of the parameter tree. The node's filter gets its $n placeholders
		// replaced by ancestor values, the level data is loaded or taken from dataGroupMap, rows
		// are grouped by display value within the parent's group, and up to topN new codes become
		// TreeNodes. Each new node recurses into the next level, or into the last level again when
		// endCycle is 1.
		int endCycle = (treeJson.has("endCycle")?treeJson.getInt("endCycle"):0);
		String treeAdvanceStr =(treeJson.has("treeAdvance")?treeJson.getString("treeAdvance"):"{}");
		
		JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
		// nodesAdditionalProp[i] supplies the data source for level i; levels beyond the end of
		// the array use "".
		JSONArray additionalProps = (treeAdvance.has("nodesAdditionalProp")?treeAdvance.getJSONArray("nodesAdditionalProp"):(new JSONArray()));
		
		String codeName = node.getCodeColName();
		String dispName = node.getDispColName();
		String viewName = node.getViewName();
		// The filter is then completed with ancestor values and put into report expression syntax:
		// "==" is collapsed to "=", then every "=" not after !, < or > is doubled, so "a=1 and
		// b>=2" becomes "a==1 and b>=2".
		String where = node.getWhere();
		where = genTreeNodeFilter(nodes,node_num,parent_node,where);
		where=where.replace("==", "=");
		where=where.replaceAll("(?<![!<>])=", "==");
		
		Group localGroup = null;//查询到本个节点的数据，后面对其进行group
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		View view = null;
		if(sm!=null){
			view = sm.getView(viewName);
		}
		
		String[] viewSplitStrings = viewName.split("\\.");	//视图的全名：数据集名称+"."++视图名称
		// The cache is keyed by view name only, so a deeper level on the same view reuses this
		// data and relies on the filter and the parent group below to narrow it.
		if(dataGroupMap.containsKey(viewName)){
			localGroup = dataGroupMap.get(viewName);
		}else{
			if(view == null){
				DataSetConfig dsc = null;
				DataSetMetaData dsmd = ireport.getDataSetMetaData();
				// node_num can exceed the array when endCycle repeats the last level, and then the
				// data source is "".
				String dataSourceName = (node_num<=((additionalProps.length()-1))?additionalProps.getJSONObject(node_num).getString("dataSource"):"");
				boolean hasCalculate = false;
				//如果视图名带上了数据集名称，则只查找对应的
				if(dsmd!=null){
					// Report datasets are matched by exact name, or by a three-part view name that
					// starts with the dataset name. dsc is reset to null after each miss, so when
					// nothing matches it ends up null.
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
						dsc = null;	//没有对应名称的数据集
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
				// Configs other than built-in ones go through genTreeNodeGroupBySql, which also
				// receives curDataSetInfo.
				if(!(dsc instanceof BuiltinDataSetConfig)){	 //外部数据集
					/**如果是js数据集，dsc就是null，就走默认的sql语句**/
					localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr,request,curDataSetInfo);
				}else{	//内置数据集
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc,  currentParamStr,request);
				}
			}else{
				/*******如果为语义层*******/
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", "", "",null, null,false);//按视图名缓存整个视图，条件在下面分组时过滤
			}
			// Whichever source produced it, the unfiltered group is cached for the rest of the
			// run; for a semantic view it holds the whole view from HtmlReport.view2Group.
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(),new Context(),dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),new Context(),codeName);
		Expression desc = new Expression( new Context(),"false");
		// Rows with a null display value are always excluded, and the level filter is ANDed with
		// that test.
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), (where.equals("")?dispName+"!=null":dispName+"!=null"+" AND "+where));
		// Grouping inside groupDisp, the parent's display group, restricts the children to the
		// parent's rows; the first level groups the whole cached data.
		List<Group> dispColNameValueList = (groupDispTemp!=null?groupDispTemp.group(dispColNameExp,desc,filterExp,null, new Context()):localGroup.group(dispColNameExp,desc,filterExp,null, new Context()));//把查询行按照过滤条件分组
		// A parent that gets no children is marked as a leaf.
		if((dispColNameValueList==null||dispColNameValueList.size()==0)&&parent_node!=null){//假如没有子节点
			parent_node.setLeaf(true);//则将父节点标示为叶子节点
		}
		int dispColNameValueListSize=dispColNameValueList.size();
		int startIndex=0;
		// At most topN groups are used, so 120 groups with topN 100 give 100 nodes.
		int circulatNum = topN>dispColNameValueListSize?dispColNameValueListSize:topN;
		for(int i=startIndex;i<circulatNum;i++){
			Group groupDisp = dispColNameValueList.get(i);
			
			/*************创建一个Node来存放参数值***************/
			TreeNode t1 = new TreeNode();
			// The id is taken before the null and duplicate checks, so skipped groups leave gaps
			// in the ids.
			node_id_total=node_id_total+1;
			t1.setNodeID(node_id_total);
			
			if(groupDisp.getValue(true, true)==null){//当要获得的value是null值时，continue
				continue;
			}else{//否则就要将值遍历到Map里
				Row row = (groupDisp.getRow(0));
				// The first row of the group supplies both the code and the display text.
				String rowValue = "" + row.getData(codeName);
				String rowName = (String)row.getData(dispName);
				// A code already seen anywhere in this tree is skipped, together with the subtree
				// it would have had.
				if(!nodes_map.containsKey(rowValue)){
					nodes_map.put(rowValue, rowName);
				}else{
					continue;
				}
				t1.setValue(rowValue);
				t1.setName(rowName);
				t1.setParentNode(parent_node);	//这里就已经建立了父、子关系
				// A node is a leaf only at the last level with endCycle 0; with endCycle 1 the
				// last-level nodes stay expandable.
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
					// The child level is grouped inside groupDisp.
					chuliNodeForParam(ddvtn,nodes,node_num+1,t1,ireport,currentParamStr,treeJson,request,groupDisp,topN);
				}else{
					if(endCycle == 1){
						// With endCycle 1 the last level's config is applied again below each
						// last-level node. node_num keeps growing past the list, and
						// additionalProps then supplies no data source.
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
		// Collects the selected default values level by level. Unlike in chuliNodeForParam, the
		// filter comes only from getTreeFromDefaultValue and no $n substitution happens. Every "="
		// is doubled by a plain replace, which keeps its str(col)=='v' form intact.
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
						dsc = null;	//没有对应名称的数据集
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
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", "", "",null, null,false);//按视图名缓存整个视图，条件在下面分组时过滤
			}
			dataGroupMap.put(viewName, localGroup);
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(),new Context(),dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(),new Context(),codeName);
		Expression desc = new Expression( new Context(),"false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), (where.equals("")?dispName+"!=null":dispName+"!=null"+" AND "+where));
		List<Group> dispColNameValueList = (groupDispTemp!=null?groupDispTemp.group(dispColNameExp,desc,filterExp,null, new Context()):localGroup.group(dispColNameExp,desc,filterExp,null, new Context()));//把查询行按照过滤条件分组
		// Code groups are computed only to detect an empty level. An empty level passes straight
		// to the next one without a parent group, so the next level searches all of its data.
		List<Group> codeColNameValueList = (groupCodeTemp!=null?groupCodeTemp.group(codeColNameExp,desc,filterExp,dispColNameExp, new Context()):localGroup.group(codeColNameExp,desc,filterExp,dispColNameExp, new Context()));//把查询行按照过滤条件分组
		
		if(codeColNameValueList==null||codeColNameValueList.size()==0){
			if(node_num<nodes.size()-1){	//当前节点不是最后一个节点
				DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(node_num+1);	//取下一层节点的配置
				getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,null,null,topN);
			}else{
				// At the last level, the cycle repeats only if this call was given a parent code
				// group; a call that itself came from an empty level passes null and does not
				// repeat.
				if(endCycle == 1 && groupCodeTemp!=null){	//已是整个最后一层时再取只会重复本次
					DDViewTreeNode ddvtn = (DDViewTreeNode)nodes.get(nodes.size()-1);
					getDefaultValueByNodeForParam(ddvtn,nodes,node_num+1,ireport,currentParamStr,treeJson,request,null,null,topN);		
				}
			}
		}
		
		int dispColNameValueListSize=dispColNameValueList.size();
		int startIndex=0;
		int circulatNum = topN>dispColNameValueListSize?dispColNameValueListSize:topN;
		for(int i=startIndex;i<circulatNum;i++){
			Group groupDisp = dispColNameValueList.get(i);
			// Each display group is expected to carry one code, and the first code group inside it
			// supplies the value.
			Group groupCode = groupDisp.group(codeColNameExp,desc,null,null, new Context()).get(0);//取本显示值组内的代码组，与显示值一一对应
			/*************创建一个Node来存放参数值***************/
			TreeNode t1 = new TreeNode();
			// With endCycle 1, put returns a non-null earlier value for a code already taken, and
			// that group is skipped; with other endCycle values repeated codes are kept.
			if(groupDisp.getValue(true, true)==null||(endCycle==1&&nodes_map.put(groupCode.getValue(true, true).toString(),"")!=null)){//当要获得的value是null值时，或循环时已取过该值（最后一层按同一条件会反复取到），continue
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
		// filters maps query fields to targets as "field,target;...". A target with three dot
		// parts keeps everything after its first dot, so "DEMO.v.col" becomes "v.col". Conditions
		// come from getConditionMap on jsonStr, and "@" targets become dataset parameters. For
		// example, "customNo,tr.cusnumber;s1,@s" gives " tr.cusnumber = 5 and 1=1;@s = 'x'".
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
			Map.Entry<String,String> fentry = fit.next();
			String fildName = fentry.getKey();
			String fildCondition = fentry.getValue();	//返回的是in括号形式(1,3,5)
			// A condition that contains a comma but is not an in list, such as "f = 'a','b'", is
			// replaced by " 1!=1 ", which matches no row. " not in (" also contains " in (", so
			// such a condition is kept.
			fildCondition = (fildCondition.indexOf(",")!=-1&&fildCondition.indexOf(" in (")==-1?" 1!=1 ":fildCondition);
			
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
					
					// Only the mapped target name replaces the field name; alias is always ""
					// here.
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

	/**
	 * Escapes the five XML special characters for use in attribute values, so a<"b" becomes
	 * a&lt;&quot;b&quot;. null is returned as null.
	 */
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

	/**
	 * Non-validating parse with external entities and external DTD loading turned off; the stream
	 * is read as UTF-8. A null stream, which getStringStream returns for blank text, makes the
	 * InputStreamReader constructor throw NullPointerException.
	 */
	private static Document getDocument(final InputStream is) throws UnsupportedEncodingException, JDOMException, IOException {
		final SAXBuilder builder = new SAXBuilder(false);
		//不解析外部实体和外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final Document doc = builder.build(new InputStreamReader(is, "UTF-8"));
		return doc;
	}

  // 输入字符串转输入流，把InputString内容装入新建的ByteArrayInputStream中
	private static InputStream getStringStream(String sInputString) {
		// Null and blank input return null. An encoding failure also ends in null.
		if (sInputString != null && !sInputString.trim().equals("")) {

			// The bytes are encoded as UTF-8, matching the UTF-8 reader in getDocument.
			try {
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
						sInputString.getBytes("UTF-8"));
				return tInputStringStream;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

  /**
   *
   * @param filePath
   *            文件绝对路径
   * @return
   */
  private static String getFileContent(String filePath,boolean isServer) {
    BufferedReader bufReader = null;
    String rlt = "";
    Object o     = null;
    try {
    	if(isServer){
    		o = IOManagerUtils.getReader();
    	}else{
    		o = new SampleDataReader();
    	}

      // The reader comes from IOManagerUtils on the server and from SampleDataReader otherwise. It
      // is closed in finally. Lines are joined without separators, so line breaks are lost.
      bufReader = new BufferedReader(new InputStreamReader(((IDataReader)o).getInputStream(filePath), "UTF-8"));

      String temp = "";

      while ((temp = bufReader.readLine()) != null) {
        rlt += temp;
      }

    } catch (Exception e) {
      // Any read failure yields "{}" so callers that parse JSON get an empty object. The finally
      // block still runs before this return.
      rlt = "{}";
      return rlt;
    } finally {
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      ((IDataReader)o).close();
    }
    return rlt;
  }

  /**
   * 通过JDOM解析数据集、参数、宏
   * @param paramsList
   * @param macrosList
   * @param dataSourceName
   * @return
   */
  public static String buildDataSetParamAndMacroJson(List<Element> paramsList, List<Element> macrosList, String dataSourceName) {
    // The group is named and titled "参数". getConditions, procConditions, getConditionsMap and
    // getGroupType all recognize the parameter group by that name.
    StringBuffer rlt = new StringBuffer();
    String paramsAndMacros = proParamsAndMacrosByList(paramsList, macrosList);

    // When there are no visible parameters or macros, the result is an empty string, not an empty
    // JSON object.
    if (!"".equals(paramsAndMacros)) {
      rlt.append("{");
      rlt.append("\"dataSource\"").append(":").append("\"").append(dataSourceName).append("\"");
      rlt.append(",");
      // getDBType yields 0 for a blank or "undefined" name, or when the lookup fails.
      rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(dataSourceName)).append("\"");
      rlt.append(",");
      rlt.append("\"name\"").append(":").append("\"参数\"");
      rlt.append(",");
      rlt.append("\"title\"").append(":").append("\"参数\"");
      rlt.append(",");
      rlt.append("\"filters\"").append(":").append("[");

      rlt.append(paramsAndMacros);
      rlt.append("]");
      rlt.append("}");
    }

    return rlt.toString();
  }

  /**
   * 参数和宏json信息转换字符串
   *
   * @param paramsList
   * @param macrosList
   * @return
   */
  private static String proParamsAndMacrosByList(List<Element> paramsList, List<Element> macrosList) {
    StringBuffer rlt = new StringBuffer();

    //判断是否有参数，用来结构拼接
    boolean paramUseFlag = false;
    boolean macroUseFlag = false;

    //参数拼接
    if (paramsList != null && paramsList.size() > 0) {
      for (int j = 0; j < paramsList.size(); j++) {
        Element paramsElement = paramsList.get(j);
        List<Element> paramList = paramsElement.getChildren("parameter");
        for (int i = 0; i < paramList.size(); i++) {
          Element paramElement = paramList.get(i);
          if (paramElement.getAttribute("showInCommonQuery") != null && "false".equals(paramElement.getAttributeValue("showInCommonQuery"))) {
            continue;
          }

          String paramName = paramElement.getText();
          // The first character of the parameter text is dropped, so a 5-character text yields its
          // last 4 characters. The text must be at least one character long, or substring throws.
          paramName = paramName.substring(1, paramName.length());
          String defaultValue = paramElement.getAttributeValue("defaultValue");

          // The desc attribute becomes the title; without it the name, with its first character
          // dropped, is used.
          String paramAlias = paramElement.getAttributeValue("desc");
          if (paramAlias == null || "".equals(paramAlias)) {
            paramAlias = paramName;
          }

          // type is the report data type code, which is carried into the filter JSON as dataType.
          String dataType = paramElement.getAttributeValue("type");
          String editStyle = paramElement.getAttributeValue("editStyle");

          String editor = "";
          String editArg = defaultValue;
          String editorConfig = "";
          String editorConfigArg = "";

          if (editStyle == null || "".equals(editStyle) || "null".equalsIgnoreCase(editStyle)) {
            //不处理
          } else {
            editStyle = Base64Util.Base64Decode(editStyle);
            // The decoded style is editor, arg, config and configArg joined by "-_-". Fewer than
            // four parts leave the editor empty and editArg at defaultValue. An empty second part
            // also falls back to defaultValue.
            String[] editStyles = editStyle.split("-_-");

            if (editStyles.length > 3) {
              editor = editStyles[0];
              editArg = "".equals(editStyles[1]) ? defaultValue : editStyles[1];
              editorConfig = editStyles[2];
              editorConfigArg = editStyles[3];
              // Quotes are escaped because this value is placed inside a JSON string built by hand
              // in proFilterJSONString.
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }
          }

          // The type attribute must be an integer string. A null or non-numeric value throws
          // NumberFormatException out of this method.
          rlt.append(proFilterJSONString("", paramName, paramAlias, Integer.valueOf(dataType).intValue()
              , editor, editArg, editorConfig, editorConfigArg, ""));
          rlt.append(",");

          paramUseFlag = true;
        }
      }

      // This removes the comma after the last parameter object. It is guarded because with no
      // visible parameters the buffer is still empty, and deleteCharAt would throw.
      if(paramUseFlag){
        rlt.deleteCharAt(rlt.length() - 1);
      }
    }

    //宏拼接
    if (macrosList != null && macrosList.size() > 0) {
      for (int j = 0; j < macrosList.size(); j++) {
        Element macrosElement = macrosList.get(j);

        List<Element> macroList = macrosElement.getChildren("macro");
        for (int i = 0; i < macroList.size(); i++) {
          Element macroElement = macroList.get(i);
          // Only macros whose macroType is exactly "0" are listed. A missing attribute is skipped
          // as well, because null never equals "0".
          if(!"0".equals(macroElement.getAttributeValue("macroType"))){
          	 continue;
          }

          if (macroElement.getAttribute("showInCommonQuery") != null && "false".equals(macroElement.getAttributeValue("showInCommonQuery"))) {
            continue;
          }

          // A macro's name is its element text unchanged, unlike a parameter's, which loses its
          // first character.
          String macroName = macroElement.getText();
          String defaultValue = macroElement.getAttributeValue("defaultValue");

          String editStyle = macroElement.getAttributeValue("editStyle");

          String editor = "";
          String editArg = defaultValue;
          String editorConfig = "";
          String editorConfigArg = "";

          if (editStyle == null || "".equals(editStyle) || "null".equalsIgnoreCase(editStyle)) {
            //不处理
          } else {
            editStyle = Base64Util.Base64Decode(editStyle);
            String[] editStyles = editStyle.split("-_-");

            if (editStyles.length > 3) {
              editor = editStyles[0];
              editArg = "".equals(editStyles[1]) ? defaultValue : editStyles[1];
              editorConfig = editStyles[2];
              editorConfigArg = editStyles[3];
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }
          }

          // The parameter loop has already removed its trailing comma, so one comma is written
          // here before the first macro to join the two lists. The flag is cleared so this happens
          // only once; for example "{p1},{p2}" plus one macro becomes "{p1},{p2},{m1}".
          if(paramUseFlag){
          	rlt.append(",");
          	paramUseFlag = false;
          }
          // Macros always get data type 11, and their title is their own name.
          rlt.append(proFilterJSONString("", macroName, macroName, 11
              , editor, editArg, editorConfig, editorConfigArg, ""));
          rlt.append(",");
          macroUseFlag = true;
        }
      }

      // This removes the comma after the last macro object, so the result never ends with a comma.
      if(macroUseFlag){
        rlt.deleteCharAt(rlt.length() - 1);
      }
    }

    return rlt.toString();
  }

  /**
   * 获取数据集字段编辑样式
   *
   * @param dataSourceName
   * @param dataSetName
   * @param fieldName
   * @return
   */
  private static String[] getEditStyleArray(String dataSourceName, String dataSetName, String fieldName) {
    //editor@editorArg@editorConfig@editorConfigArg
    String[] rlt = {"", "", "", ""};
    String editStyle = "";

    // For a qualified name only the part after the first dot is used, so "t.c.d" becomes "c".
    if (fieldName.indexOf(".") != -1) {
      fieldName = fieldName.split("\\.")[1];
    }

    IDataSetManager ids = null;
    try {
      ids = DataManagerUtils.newDSManager();
      editStyle = ids.getEditStyle(dataSourceName, dataSetName, fieldName);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ids.release();
    }

    // The stored style has the form editor@editorArg@editorConfig@editorConfigArg. A string made
    // only of "@" splits to length 0 and is skipped here.
    if (!"".equals(editStyle) && editStyle.split("@").length > 0) {
      // The indexing below needs at least four parts. split drops trailing empty parts, so a style
      // such as "a@b@@" has only two, and strings[2] then throws. A part holding the literal
      // "null" becomes "", and quotes in the last part are escaped for the hand-built JSON.
      String[] strings = editStyle.split("@");

      //处理null值，防止拼接json串后报错
      rlt[0] = "null".equals(strings[0]) ? "" : strings[0];
      rlt[1] = "null".equals(strings[1]) ? "" : strings[1];
      rlt[2] = "null".equals(strings[2]) ? "" : strings[2];
      rlt[3] = "null".equals(strings[3]) ? "" : strings[3];
      rlt[3] = rlt[3].replace("\"", "\\\"");
    }

    return rlt;
  }

  /**
   * 生成查询字段json串 用于跟报表交互
   *
   * @param tableColumnName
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
  private static String proFilterJSONString(String tableColumnName, String fieldName, String fieldTitle, int fieldType
      , String editor, String editorArg, String editorConfig, String editorConfigArg, String similarFields) {
    // Every value is inserted between quotes without escaping. Callers escape quotes only in
    // editorConfigArg, so other arguments must not contain double quotes or backslashes. The
    // remaining keys get fixed defaults.
    StringBuffer rlt = new StringBuffer();

    rlt.append("{");
    rlt.append("\"fieldName\"").append(":").append("\"").append(tableColumnName).append("\"");
    rlt.append(",");
    rlt.append("\"name\"").append(":").append("\"").append(fieldName).append("\"");
    rlt.append(",");
    rlt.append("\"title\"").append(":").append("\"").append(fieldTitle).append("\"");
    rlt.append(",");
    // Every filter starts with compare 1 (=) and condition "0", and getConditions,
    // getConditionsMap and getFilters skip condition 0, so a field adds nothing until its
    // condition is changed. row, col, width and height are fixed at -1 and required at "0".
    rlt.append("\"compare\"").append(":").append("\"1\"");
    rlt.append(",");
    rlt.append("\"dataType\"").append(":").append("\"").append(fieldType).append("\"");
    rlt.append(",");
    rlt.append("\"editor\"").append(":").append("\"").append(editor).append("\"");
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
   * 获取数据源类型
   *
   * @return
   */
  public static int getDBType(String dataSourceName) {
    IDBManager idb = null;
    DataSource ds = null;
    int dbType = 0;

    // A blank name or the literal "undefined" means no data source, so 0 is returned without
    // creating a DB manager.
    if (dataSourceName == null || "".equals(dataSourceName) || "undefined".equals(dataSourceName)) {
      return dbType;
    }
    try {
      idb = DataManagerUtils.newDBManager();
      ds = idb.getDataSource(dataSourceName);
      // Any exception here, including one caused by an unknown data source, leaves the result at 0
      // and is only logged.
      dbType = ds.getDBType();
    } catch (Exception e) {
      Logger.error("通用查询：获取数据库类型失败!");
    } finally {
      if (idb != null) {
        idb.release();
      }
    }

    return dbType;
  }

  /**
   * The expected macro JSON is
   * {"macros":[{"macro","macroAlias","tables":[{"source","schema","tableAlias","table","fields"}]}]}.
   * One group object is written per macro table and named dataSet.macro.table; getGroupType treats
   * such three-part names as macro groups, and putMacroMetaData and getMacros take the macro from
   * the middle part. For example, dataset "orders", macro "cond" and table "T_ORDER" give
   * "orders.cond.T_ORDER".
   */
  private static String buildMacroCommonJson(String dataSourceName, String dataSetName, String macroInfo, HttpServletRequest request) throws Exception {
    StringBuffer rlt = new StringBuffer();

    // Macros come from macroInfo when it is non-empty, otherwise from
    // "<dataSource>.<dataSet>.json" under the dataset XML path. When neither exists, the error is
    // only logged and an empty string is returned.
    if (!isMacroFileExist(dataSourceName, dataSetName) && "".equals(macroInfo)) {
      Logger.error("复杂数据集宏配置文件不存在!");
    } else {
      if ("".equals(macroInfo)) {
        //获取数据集宏信息
        macroInfo = ReadFile.getFileContent(PathUtils.getAppPhyPath() + NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
      }

      JSONObject macroObj = new JSONObject(macroInfo);
      // An empty JSON object yields no macro entries. Otherwise the "macros" key is required.
      JSONArray macroArray = macroObj.length() == 0 ? new JSONArray() : macroObj.getJSONArray("macros");
      for (int i = 0; i < macroArray.length(); i++) {
        // Missing keys among macro, macroAlias, tables, source, schema, tableAlias and table make
        // getString or getJSONArray throw out of this method; only fields is optional.
        JSONObject subObject = (JSONObject) macroArray.get(i);
        //宏名称
        String macroName = subObject.getString("macro");
        //宏别名
        String macroAlias = subObject.getString("macroAlias");
        //宏表列表
        JSONArray tableArray = subObject.getJSONArray("tables");
        for (int j = 0; j < tableArray.length(); j++) {
          JSONObject tableObject = (JSONObject) tableArray.get(j);

          //宏数据源
          String dataSourceNameInMacro = tableObject.getString("source");
          // A blank source falls back to the data set's own data source.
          if (dataSourceNameInMacro == null || "".equals(dataSourceNameInMacro)) {
            dataSourceNameInMacro = dataSourceName;
          }

          //宏schema
          String schemaNameInMacro = tableObject.getString("schema");

          //宏表别名
          String tableAliasInMacro = tableObject.getString("tableAlias");
          //宏表名
          String tableNameInMacro = tableObject.getString("table");
          //宏表字段串
          String fieldNamesInMacro = "";
          if (tableObject.has("fields")) {
            fieldNamesInMacro = tableObject.getString("fields");
            fieldNamesInMacro = fieldNamesInMacro == null ? "" : fieldNamesInMacro;
          }

          rlt.append("{");
          rlt.append("\"dataSource\"").append(":").append("\"").append(dataSourceNameInMacro).append("\"");
          rlt.append(",");
          //数据库类型
          rlt.append("\"dbType\"").append(":").append("\"").append(getDBType(dataSourceNameInMacro)).append("\"");
          rlt.append(",");
          // The name is dataSet.macro.table, and the title joins the data set alias, macro alias
          // and table alias in the same order.
          rlt.append("\"name\"").append(":").append("\"").append(dataSetName).append(".").append(macroName).append(".").append(tableNameInMacro).append("\"");
          rlt.append(",");
          rlt.append("\"title\"").append(":").append("\"").append(getDataSetAlias(dataSourceName, dataSetName)).append(".").append(macroAlias).append(".").append(tableAliasInMacro).append("\"");
          rlt.append(",");
          rlt.append("\"filters\"").append(":").append("[");

          //宏表字段拼接
          rlt.append(buildFieldJsonForMacro(dataSourceNameInMacro, schemaNameInMacro, tableNameInMacro, tableAliasInMacro, fieldNamesInMacro));
          rlt.append("]");
          rlt.append("}");

          // Commas are placed only between entries, so the caller wraps the result in its own
          // brackets.
          if (j != tableArray.length() - 1) {
            rlt.append(",");
          }
        }

        if (i != macroArray.length() - 1) {
          rlt.append(",");
        }
      }
    }

    return rlt.toString();
  }

  /**
   * 为宏表拼接字段
   *
   * @param dataSourceName
   * @param schemaName
   * @param tableName
   * @param tableAliasName
   * @param fieldStrs
   * @return
   */
  private static String buildFieldJsonForMacro(String dataSourceName, String schemaName, String tableName, String tableAliasName, String fieldStrs) {
    // Lists the table's columns through a direct connection and writes a filter for each column
    // named in fieldStrs, named table.field and titled tableAlias.fieldAlias. A null or OLAP data
    // source yields "". Any Throwable is printed and the fields built so far are returned.
    StringBuffer rlt = new StringBuffer();

    IDBManager dbMgr = null;
    IAliasManager aliasManager = null;
    try {
      dbMgr = DataManagerUtils.newDBManager();
      DataSource dataSource = dbMgr.getDataSource(dataSourceName);

      // The default alias language is used for every field alias lookup below.
      String lang = AliasManager.getInstance().getDefAlias();

      if (dataSource != null && !dataSource.isOLAP()) {
        // The password is passed through PwdUtils.encrypt before getARQConnect is called;
        // generateContext does the same before it registers a data source.
        dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
        RQConnection localRQConnection = dataSource.getARQConnect();

        // get field info
        Vector<String> columnVector = null;
        Vector<String> columnInfo = null;
        // "全部" or an empty schema means no schema restriction, so null is passed.
        if (!"全部".equals(schemaName) && !"".equals(schemaName)) {
          columnVector = localRQConnection.listColumnNames(tableName, schemaName);
          // columnInfo is read by the same index as columnVector. Each entry must be an integer
          // string holding a SQL type, which Types.getTypeBySQLType maps.
          columnInfo = localRQConnection.listColumnInfo(tableName, 5, schemaName);
        } else {
          columnVector = localRQConnection.listColumnNames(tableName, null);
          columnInfo = localRQConnection.listColumnInfo(tableName, 5, null);
        }

        aliasManager = AliasManagerUtils.newAliasManager();
        List<String> filterColumnsLowerCaseList = getFilterColumnLowerCaseList(fieldStrs);

        String fieldAlias = "";
        // Columns keep the database's order, and the name at index i is paired with the SQL type
        // at the same index of columnInfo.
        for (int i = 0; i < columnVector.size(); i++) {
          String fieldName = columnVector.get(i);
          String fieldType = columnInfo.get(i);
          String lowerFieldName = fieldName.toLowerCase();

          // Matching is case-insensitive against the configured field list. An empty list means no
          // columns are emitted.
          if (filterColumnsLowerCaseList.contains(lowerFieldName)) {
            // The alias lookup receives the schema name as configured, "全部" included.
            fieldAlias = aliasManager.getDBFieldAlias(dataSourceName, schemaName, tableName, fieldName, lang);

            //获取字段编辑样式
            String columnEditStyle = getTableColumnEditStyle(dataSourceName, schemaName, tableName, fieldName);

            String editor = "";
            String editorArg = "";
            String editorConfig = "";
            String editorConfigArg = "";

            // The stored edit style is a JSON object whose four values are Base64-encoded. An
            // empty string leaves all four editor values empty.
            if (!"".equals(columnEditStyle)) {
              JSONObject jsonObject = new JSONObject(columnEditStyle);
              editor = jsonObject.getString("editor");
              editor = Base64Util.Base64Decode(editor);

              editorArg = jsonObject.getString("editorArg");
              editorArg = Base64Util.Base64Decode(editorArg);

              editorConfig = jsonObject.getString("editorConfig");
              editorConfig = Base64Util.Base64Decode(editorConfig);

              editorConfigArg = jsonObject.getString("editorConfigArg");
              editorConfigArg = Base64Util.Base64Decode(editorConfigArg);
              editorConfigArg = editorConfigArg.replace("\"", "\\\"");
            }

            // The filter is named table.field rather than dataSet.field, so getConditionStr can
            // later replace the table prefix with the macro table name.
            rlt.append(proFilterJSONString("", tableName + "." + fieldName, tableAliasName + "." + fieldAlias
                , Types.getTypeBySQLType(Integer.valueOf(fieldType).intValue()), editor, editorArg, editorConfig, editorConfigArg, ""));
            rlt.append(",");
          }
        }

        // This strips the comma after the last field object.
        if (rlt.toString().endsWith(",")) {
          String tempString = rlt.substring(0, rlt.length() - 1);

          rlt.delete(0, rlt.length());
          rlt.append(tempString);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (aliasManager != null) {
        aliasManager.release();
      }
      if (dbMgr != null) {
        dbMgr.release();
      }
    }

    return rlt.toString();
  }

  /**
   * 获取表字段编辑样式
   *
   * @param dataSourceName
   * @param schemaName
   * @param tableName
   * @param columnName
   * @return
   */
  private static String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName, String columnName) {
    // Returns the stored edit-style JSON for the column, or "" when the manager cannot be created
    // or the lookup throws.
    String rlt = "";

    IDBManager idm = null;
    try {
      idm = DataManagerUtils.newDBManager();

      if (idm != null) {
        rlt = idm.getTableColumnEditStyle(dataSourceName, schemaName, tableName, columnName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (idm != null) {
        idm.release();
      }
    }

    return rlt;
  }

  /**
   * 获取需要过滤的字段列表(字段名全部转成小写，便于不分大小写比较)
   *
   * @param fieldNames
   * @return
   */
  private static List<String> getFilterColumnLowerCaseList(String fieldNames) {
    List<String> rlt = new ArrayList<String>();

    // An empty string gives an empty list. Names are trimmed and lower-cased, so "a, B" becomes
    // ["a", "b"].
    if (!"".equals(fieldNames)) {
      String[] fieldNameArray = fieldNames.split(",");

      for (String fieldName : fieldNameArray) {
        rlt.add(fieldName.trim().toLowerCase());
      }
    }

    return rlt;
  }

  /**
   * 判断宏配置文件是否存在
   * @param dataSourceName
   * @param dataSetName
   * @return
   */
  private static boolean isMacroFileExist(String dataSourceName, String dataSetName) {
    IDataWriter writer = IOManagerUtils.getWriter();
    // The existence check uses the path relative to the writer, without the application physical
    // path prefix.
    boolean macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
    writer.close();

    return macroFileExist;
  }

  /**
   * 获取数据集的别名 根据默认语言从aliasManager中获取
   *
   * @param dataSourceName
   * @param dataSetName
   * @return
   */
  private static String getDataSetAlias(String dataSourceName, String dataSetName) {
    // Alias in the default alias language, or "" when the lookup throws. The result goes into
    // group titles without escaping.
    String datasetTitle = "";

    IAliasManager iam = null;
    try {
      String lang = AliasManager.getInstance().getDefAlias();
      iam = AliasManagerUtils.newAliasManager();
      datasetTitle = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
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
   * HTML String转JDOM Document
   *
   * @param docStr
   * @return
   */
  private static Document stringToDocmentForJDOM(String docStr) {
    Document rlt = null;

    StringReader sr = new StringReader(docStr);
    InputSource is = new InputSource(sr);

    try {
      SAXBuilder builder = new SAXBuilder();
      // 禁止加载外部实体和外部DTD
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // The result stays null when parsing fails.
      rlt = builder.build(is);
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return rlt;
  }

	/**
	 * 构造生成对应的过滤条件字段
	 * 
	 * @param datasourceName
	 * @param datasetName
	 * @param request
	 * @return
	 */
	private static String buildFieldJSON(String datasourceName, String datasetName, HttpServletRequest request) {
		// Like the Element-based buildFieldJSON, but both the structure and the config XML are
		// loaded by data source and dataset name. The config root is used so that
		// getRealTableColumnName can map the fields of sql datasets.
		StringBuffer rlt = new StringBuffer();
		try {
			String dataSetStructure = DataSetTools.getDataSetStructure(datasourceName, datasetName);
			Logger.debug("数据集结构信息：" + dataSetStructure);
			Element rootElement = getDocument(getStringStream(DataSetTools.getDataSetConfigContent(datasourceName, datasetName))).getRootElement();
			if ((!"".equals(dataSetStructure))) {
				Document doc = stringToDocmentForJDOM(dataSetStructure);
				Element root = doc.getRootElement();
				List<Element> fieldStructureList = root.getChildren("fieldStructure");
				if (fieldStructureList != null) {
					for (int i = 0; i < fieldStructureList.size(); i++) {
						Element fieldStructureElement = fieldStructureList.get(i);
						String fieldName = fieldStructureElement.getAttributeValue("field");
						int fieldType = Byte.valueOf(fieldStructureElement.getAttributeValue("dataType")).byteValue();
						String fieldAlias = fieldStructureElement.getAttributeValue("alias");
						fieldAlias = "".equals(fieldAlias) ? fieldName : fieldAlias;
						String[] editStyleArray = getEditStyleArray(datasourceName, datasetName, fieldName);
						rlt.append(proFilterJSONString(getRealTableColumnName(rootElement, fieldName), fieldName, fieldAlias, fieldType, editStyleArray[0], editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
						if (i != fieldStructureList.size() - 1) {
							rlt.append(",");
						}
					}
				}
			} else {
				IAliasManager aliasManager = AliasManagerUtils.newAliasManager();
				String code = AliasManager.getInstance().getDefAlias();
				// Without a stored structure, the dataset is computed with row bounds "0" and "1",
				// and only its column metadata is read.
				DataSet ds = DataSetTools.getDataSet(datasourceName, datasetName, request, true, "0", "1");
				int[] colTypes = ds.getColType();
				for (int i = 0; i < ds.getColCount(); i++) {
					ColInfoBase col = ds.getColInfo(i);
					String fieldName = col.getColName();
					int fieldType = Types.getTypeBySQLType(colTypes == null ? col.getDataType() : colTypes[i + 1]);
					String fieldAlias = aliasManager.getDSFieldAlias(datasourceName, datasetName, fieldName, code);
					fieldAlias = "".equals(fieldAlias) ? fieldName : fieldAlias;
					String[] editStyleArray = getEditStyleArray(datasourceName, datasetName, fieldName);
					rlt.append(proFilterJSONString(getRealTableColumnName(rootElement, fieldName), fieldName, fieldAlias, fieldType, editStyleArray[0], editStyleArray[1], editStyleArray[2], editStyleArray[3], ""));
					if (i != ds.getColCount() - 1) {
						rlt.append(",");
					}
				}
				aliasManager.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt.toString();
	}

	/**
	 * 格式化参数
	 * 
	 * @param conditionExp
	 * @return
	 */
	private static String formatParamOr(String conditionExp) {
		// Splits on the word "or", passes each piece to formatParam and joins them again with " or
		// "; text without "or" is formatted as a whole.
		String resultStr = "";
		if (conditionExp.indexOf("or") != -1) {
			String[] paramArr = conditionExp.split("\\bor\\b");
			for (int i = 0; i < paramArr.length; i++) {
				paramArr[i] = formatParam(paramArr[i]);
				resultStr += paramArr[i];
				if (i != paramArr.length - 1) {
					resultStr += " or ";
				}
			}
		} else {
			resultStr += formatParam(conditionExp);
		}
		return resultStr;
	}

	/**
	 * Only a term that splits into exactly two parts at "=", with a "%" on the right, is
	 * rewritten, so "name='a%'" becomes "name like 'a%'". "a=='x%'" splits into three parts and is
	 * left unchanged.
	 */
	private static String formatParam(String param) {
		if (param.indexOf("=") != -1) {
			String[] tempArray = param.split("=");
			if (tempArray.length == 2 && tempArray[1].indexOf("%") != -1) {
				param = param.replace("=", " like ");
			}
		}
		return param;
	}

	/**
	 * 拼接综合查询的宏 组
	 * 
	 * @param dsc
	 * @param ctx
	 * @param json
	 */
	private static void procCSQLDataSet(CSQLDataSetConfig dsc, Context ctx, String json) {
		// The "参数" group sets context parameters. Every other group becomes one macro value on the
		// context, named by the middle part of the group name.
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			com.ixrotor.commonquery.vo.Group group = groups.get(i);
			if ("参数".equals(group.getName())) {
				putParamMetaData(group, ctx);
			} else {
				putMacroMetaData(group, ctx);
			}
		}
	}

	/**
	 * SQL数据集传入参数
	 * 
	 * @param dsc
	 * @param ctx
	 * @param json
	 */
	private static void procSQLDataSet(SQLDataSetConfig dsc, Context ctx, String json) {
		// The "参数" group sets context parameters. Each other group's conditions are merged into
		// the config's SQL where clause, one group at a time.
		FilterDefine fd = new FilterDefine();
		fd.fromJson(json);
		List<com.ixrotor.commonquery.vo.Group> groups = fd.getGroups();

		for (int i = 0; i < groups.size(); i++) {
			com.ixrotor.commonquery.vo.Group group = groups.get(i);
			if ("参数".equals(group.getName())) {
				putParamMetaData(group, ctx);
			} else {
				appendParam2SQL(group, dsc);
			}
		}
	}

	/**
	 * 把综合查询中的参数加入到context中
	 * 
	 * @param group
	 * @param ctx
	 */
	private static void putParamMetaData(com.ixrotor.commonquery.vo.Group group, Context ctx) {
		List<Filter> filters = group.getFilters();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = filters.get(i);
			// Only enabled filters (condition "1") are passed on, and the raw editorArg becomes
			// the parameter value.
			if ("1".equals(filter.getCondition())) {
				ctx.setParamValue(filter.getName(), filter.getEditorArg());
			}
		}

	}

	/**
	 * 把综合查询条件定义中的非参数变量加入context的宏中
	 */
	private static void putMacroMetaData(com.ixrotor.commonquery.vo.Group group, Context ctx) {
		int dbType = getDBType(group.getDataSource());
		StringBuffer conditions = new StringBuffer();
		List<Filter> filters = group.getFilters();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = filters.get(i);
			// Enabled filters are joined with and, whatever their logic and brace settings;
			// incomplete ranges are dropped.
			String temp = "1".equals(filter.getCondition()) ? getCondition(filter, dbType) : "fail";
			if (!"fail".equals(temp)) {// 区间缺一端的条件不加入
				conditions.append(" and ");
				conditions.append(temp);
			}
		}
		// delete(0, 4) removes " and" from the front and leaves one leading space, so " and a = 1
		// and b > 2" becomes " a = 1 and b > 2". With no conditions the macro is set to "".
		if (conditions.length() != 0) {
			conditions.delete(0, 4);
		}
		// The group name needs at least two dot parts; "orders.cond.T_ORDER" sets macro "cond".
		String macroName = group.getName().split("\\.")[1];
		ctx.setMacroValue(macroName, conditions.toString());
	}

	/**
	 * 把参数添加到sql中。
	 * 
	 * @param group
	 * @param dsc
	 */
	private static void appendParam2SQL(com.ixrotor.commonquery.vo.Group group, SQLDataSetConfig dsc) {
		int dbType = getDBType(group.getDataSource());
		List<Filter> filters = group.getFilters();
		StringBuffer conditions = new StringBuffer();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = filters.get(i);
			String temp = "1".equals(filter.getCondition()) ? getCondition(filter, dbType) : "fail";
			if (!"fail".equals(temp)) {// 区间缺一端的条件不加入
				conditions.append(" and ");
				conditions.append(temp);
			}
		}
		String sql = dsc.getSQL();
		// substring(5) removes the whole leading " and ", so " and a = 1 and b = 2" merges "a = 1
		// and b = 2".
		sql = SQLParser.mergeWhere(sql, conditions.length() == 0 ? "" : conditions.substring(5));
		dsc.setSQL(sql);

	}

	/**
	 * 根据过滤条件，返回sql语句的where条件
	 * 
	 * @param filter
	 * @param dbType
	 * @return
	 */
	public static String getCondition(Filter filter, int dbType) {
		// A value containing "-_-" is a range. split with -1 keeps empty ends, so "10-_-" and
		// "-_-" both return "fail", which callers treat as no condition. A single value is
		// converted by data type and passed as value1; an empty one stays "", and genSqlCondition
		// still builds the comparison.
		String rlt = "";
		int compare = filter.getCompare();
		String fieldName = filter.getName();
		String value = filter.getEditorArg();
		String value1 = "";
		String value2 = "";
		byte dataType = (byte) filter.getDataType();
		if (value.contains("-_-")) {// 区间查询，截取前，后两个值分别处理
			String[] tempValues = value.split("-_-", -1);
			if ("-_-".equals(value)) {
				return "fail";
			} else if ("".equals(tempValues[0]) || "".equals(tempValues[1])) {
				return "fail";
			} else {
				value1 = getValueByDataType(dataType, tempValues[0], dbType);
				value2 = getValueByDataType(dataType, tempValues[1], dbType);
			}
		} else {
			if (!"".equals(value)) {
				value1 = getValueByDataType(dataType, value, dbType);
			}
		}
		rlt = genSqlCondition(compare, fieldName, value1, value2);
		return rlt;
	}

	/**
	 * 根据数据类型返回处理后的value字符串
	 * 
	 * @param dataType
	 * @param value
	 * @param dbType
	 * @return
	 */
	private static String getValueByDataType(byte dataType, String value, int dbType) {
		// Values in square brackets are read as a JSON array, others as a comma list. Type 11
		// quotes each item and doubles its single quotes, so "a,b'c" gives 'a','b''c'. Types 8, 9
		// and 10 are quoted, or wrapped in to_date when dbType is 1. Every other type is a number
		// list checked by toNumberList, and "" gives "0". Any exception is printed, and "" or the
		// text built so far is returned.
		String tempValue = "";
		JSONArray jsonArray = new JSONArray();
		try {

			if (value.indexOf("[") == 0 && value.indexOf("]") == value.length() - 1) {
				jsonArray = new JSONArray(value);
			}
			if (dataType == 11) {// 按照逗号隔开，每个字段两边添加单引号。
				for (int i = 0; i < jsonArray.length(); i++) {
					tempValue += "'" + escapeQuote(jsonArray.getString(i)) + "'" + ",";
				}
				if (jsonArray.length() == 0) {
					String[] values = value.split(",");
					for (int i = 0; i < values.length; i++) {
						tempValue += "'" + escapeQuote(values[i]) + "'" + ",";
					}
				}
				if (tempValue.length() > 0) {
					tempValue = tempValue.substring(0, tempValue.length() - 1);
				}
			} else if (dataType == 8 || dataType == 9 || dataType == 10) {
				String[] values = value.split(",");
				if (1 == dbType) {// oracle需要处理时间类型
					for (int i = 0; i < jsonArray.length(); i++) {
						String realvalue = jsonArray.getString(i);
						// A 10-character value gets the date-only pattern; a value of any other
						// length gets the date-and-time pattern.
						if (realvalue.length() == 10) {
							tempValue += "to_date('" + escapeQuote(realvalue) + "','yyyy-mm-dd')" + ",";
						} else {
							tempValue += "to_date('" + escapeQuote(realvalue) + "','yyyy-mm-dd hh24:mi:ss')" + ",";
						}
					}
					if (jsonArray.length() == 0) {
						for (int i = 0; i < values.length; i++) {
							if (values[i].length() == 10) {
								tempValue += "to_date('" + escapeQuote(values[i]) + "','yyyy-mm-dd')" + ",";
							} else {
								tempValue += "to_date('" + escapeQuote(values[i]) + "','yyyy-mm-dd hh24:mi:ss')" + ",";
							}
						}
					}
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						tempValue += "'" + escapeQuote(jsonArray.getString(i)) + "'" + ",";
					}
					if (jsonArray.length() == 0) {
						for (int i = 0; i < values.length; i++) {
							tempValue += "'" + escapeQuote(values[i]) + "'" + ",";
						}
					}
				}
				if (tempValue.endsWith(",")) {
					tempValue = tempValue.substring(0, tempValue.length() - 1);
				}
			} else {
				if ("".equals(value)) {
					tempValue = "0";
				} else {
					// A non-numeric item makes toNumberList throw before tempValue is assigned, so
					// the result is "".
					tempValue = toNumberList(jsonArray, value);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempValue;
	}

	/**
	 * 把值中的单引号双写，使其在SQL字符串常量中保持原样
	 */
	private static String escapeQuote(String value) {
		// For example, "it's" becomes "it''s".
		return value.replace("'", "''");
	}

	/**
	 * 把数值（逗号隔开或JSON数组）逐个按数字解析后重新用逗号拼接
	 */
	private static String toNumberList(JSONArray jsonArray, String value) throws JSONException {
		// Each item is trimmed and parsed as a BigDecimal only to reject non-numbers; the trimmed
		// text itself is kept, so "1, 2.5" gives "1,2.5". A non-numeric item throws
		// NumberFormatException.
		StringBuffer numbers = new StringBuffer();
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.getString(i).trim();
				new BigDecimal(item);
				numbers.append(item).append(",");
			}
		} else {
			String[] values = value.split(",");
			for (int i = 0; i < values.length; i++) {
				String item = values[i].trim();
				new BigDecimal(item);
				numbers.append(item).append(",");
			}
		}
		if (numbers.length() > 0) {
			numbers.setLength(numbers.length() - 1);
		}
		return numbers.toString();
	}

	/**
	 * @param dataSourceName
	 * @param dataSetName
	 * @return 根节点元素
	 */
	private static Element getRootElement(String dataSourceName, String dataSetName) {
		// Reads "<dataSource>.<dataSet>.xml" from the dataset XML folder as UTF-8 and returns its
		// root element, or null when reading or parsing fails. The stream and the reader are
		// closed in finally.
		Element rlt = null;
		InputStream is = null;
		IDataReader reader = IOManagerUtils.getReader();
		Document doc = null;
		try {
			is = reader.getInputStream(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".xml");
			doc = new SAXBuilder().build(new InputStreamReader(is, "UTF-8"));
			rlt = doc.getRootElement();
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
			return rlt;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader.close();
		}
		return rlt;
	}

	/**
	 * 生成下拉框中使用的dataset
	 * 
	 * @param dispCol
	 *            显示列
	 * @param valueCol
	 *            值列
	 * @param dataset_el
	 *            用来存放下拉框数据的节点
	 * @param dsc
	 *            数据集结构
	 */
	private static void genSelectionByView(String dispCol, String valueCol, org.dom4j.Element dataset_el, DataSetConfig dsc) {
		// Fills rows from a semantic view. Both column names first lose everything up to their
		// first dot. The first column whose title contains valueCol becomes the value column, and
		// a later title containing dispCol the display column. A column already taken for the
		// value cannot also be taken for display, which is why identical names need the fallback
		// below. Row data is indexed one past the column index.
		ViewDataSetFactory vdsf = new ViewDataSetFactory();
		DataSet viewdataset = vdsf.createDataSet(new Context(), dsc, true);
		int rowCount = viewdataset.getRowCount();
		int colCount = viewdataset.getColCount();

		int valueConIndex = -1;
		if ((valueConIndex = valueCol.indexOf(".")) != -1) {
			valueCol = valueCol.substring(valueConIndex + 1);
		}

		int dispConIndex = -1;
		if ((dispConIndex = dispCol.indexOf(".")) != -1) {
			dispCol = dispCol.substring(dispConIndex + 1);
		}

		int disp_col = -1;
		int code_col = -1;

		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			ColInfoBase colInfo = viewdataset.getColInfo(colIndex);
			String colTitle_now = colInfo.getColTitle();
			if (code_col == -1 && colTitle_now.indexOf(valueCol) != -1) {
				code_col = colIndex;
			} else if (disp_col == -1 && colTitle_now.indexOf(dispCol) != -1) {// 放置显示列的标题
				disp_col = colIndex;
			}
			if (code_col != -1 && disp_col != -1) {
				break;
			}
		}
		if (disp_col == -1 && dispCol.equals(valueCol)) {// 显示列与值列为同一列
			disp_col = code_col;
		}

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			Object[] rowData = viewdataset.getRowData(rowIndex);
			org.dom4j.Element row_el = dataset_el.addElement("row");
			// A column that was not matched stays at -1, so index 0 of the row array is read for
			// it.
			row_el.addAttribute("disp", rowData[disp_col + 1] + "");
			row_el.addAttribute("value", rowData[code_col + 1] + "");
		}
	}

	/**
	 * 根据不同的request和ctx设置对象，设置对应的参数
	 * 
	 * @param reportParams
	 * @param request
	 * @param ctx
	 * @param dsParam
	 */
	private static void addParamsToContext(String reportParams, HttpServletRequest request, Context ctx, String dsParam) {
		// 表间参数联动
		String[] pa = null;
		// Three sources are applied in order, later ones overwriting earlier ones: reportParams
		// such as "a:1;b:2"; the Base64 currentParamStr request parameter in the same form; and
		// dsParam such as "@rq=sysdate,@mm = '8'", which gives rq = sysdate and mm = 8. Only the
		// text before a second ":" or "=" is used as the value.
		if (reportParams != null) {
			pa = reportParams.split(";");
		}
		for (int j = 0; pa != null && j < pa.length; j++) {
			String[] ta = pa[j].split(":");
			if (ta != null && ta.length > 1) {
				ctx.setParamValue(ta[0], ta[1]);
			}
		}

		String currentParam = "";
		// 下拉框参数联动
		if (request != null)
			currentParam = Base64Util.Base64Decode(request.getParameter("currentParamStr"));// 作为参数传入的部分
		// Pairs with an empty value are skipped, which leaves any earlier value in place.
		if (!"".equals(currentParam)) {
			String[] paramsArr = currentParam.split(";");

			for (int i = 0; i < paramsArr.length; i++) {
				String[] tempArray = paramsArr[i].split(":");
				if (tempArray.length > 1 && tempArray[1] != null && !"".equals(tempArray[1])) {
					ctx.setParamValue(tempArray[0], tempArray[1]);
				}
			}
		}
		// 数据集参数添加到context中
		if (!"".equals(dsParam)) { // 数据集参数，如
									// "@rq=sysdate,@mm = '8'"
			if (dsParam.indexOf(",") == -1) { // 单个参数
				String argName = dsParam.split("=")[0].trim(); // 参数名
				String argValue = dsParam.split("=")[1].trim(); // 参数值
				// A leading "@" is dropped from the name, and a value that starts with a quote
				// loses its first and last characters.
				if (argName.indexOf("@") == 0) {
					argName = argName.substring(1, argName.length());
				}
				if (argValue.indexOf("'") == 0) {
					argValue = argValue.substring(1, argValue.length() - 1);
				}
				ctx.setParamValue(argName, argValue);
			} else {// 多个参数
				// Several parameters are split on ","; each one must contain "=", or tempArray[1]
				// throws.
				String[] paramsArray = dsParam.split(",");
				for (int i = 0; i < paramsArray.length; i++) {
					String[] tempArray = paramsArray[i].split("=");
					String argName = tempArray[0].trim(); // 参数名
					String argValue = tempArray[1].trim(); // 参数值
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
	}

	/**
	 * 使用sql形式生产select下拉框的数据集
	 * 
	 * @param dispCol
	 *            显示列列名
	 * @param valueCol
	 *            值列列名
	 * @param context
	 *            上下文
	 * @param datasetElement
	 *            存放数据集的父节点
	 * @param sqlDSC
	 *            SQL数据集配置
	 * @param sqlCondition
	 *            sql条件
	 * @param replaceMacroName
	 *            替换宏名称
	 */
	private static void genDropDataSet(String dispCol, String valueCol, Context context, org.dom4j.Element datasetElement, SQLDataSetConfig sqlDSC, String sqlCondition, String replaceMacroName, String filterExp, String sortInfo) {
		// Complex SQL gets its macros filled by replaceDynamicMacroValue, and any left over become
		// 1=1. Plain SQL gets the condition spliced into its SQL text by getSqlWithCondition. Both
		// paths change sqlDSC itself; genSelectionBySql2 then writes the computed rows.
		sqlCondition = sqlCondition.trim();
		DataSet ds = null;
		SQLDataSetFactory sdsf = new SQLDataSetFactory();
		if (sqlDSC instanceof CSQLDataSetConfig) {
			CSQLDataSetConfig csql = (CSQLDataSetConfig) sqlDSC;
			csql = replaceDynamicMacroValue(context, csql, sqlCondition, replaceMacroName, filterExp);
			proMacroDataSetConfig(csql);
			ds = DataSetTools.calcDataSet(context, csql, sdsf, true); // 执行该数据集
		} else if (sqlDSC instanceof SQLDataSetConfig) {
			String sql = sqlDSC.getSQL();
			if (!"".equals(sqlCondition) && sqlCondition != null)
				sql = getSqlWithCondition(sql, sqlCondition);
			sqlDSC.setSQL(sql);
			ds = DataSetTools.calcDataSet(context, sqlDSC, sdsf, true); // 执行该数据集
		}
		if (ds != null) {
			genSelectionBySql2(dispCol, valueCol, datasetElement, ds, context, sortInfo);
		}
	}

	/**
	 * 对数据集进行解析处理，替换数据中的宏
	 * 
	 * @param dsConfig
	 */
	private static void proMacroDataSetConfig(DataSetConfig dsConfig) {
		if (dsConfig instanceof CSQLDataSetConfig) {
			String sql = ((CSQLDataSetConfig) dsConfig).getSQL();
			((CSQLDataSetConfig) dsConfig).setSQL(replaceMacroForSQL(sql));
		} else if (dsConfig instanceof ProcDataSetConfig) {
			String sql = ((ProcDataSetConfig) dsConfig).getSQL();
			((ProcDataSetConfig) dsConfig).setSQL(replaceMacroForSQL(sql));
		}

	}

	/**
	 * 把sql中的宏替换为1=1
	 * 
	 * @param sql
	 * @return
	 */
	private static String replaceMacroForSQL(String sql) {
		// For example, "where ${cond} and x=1" becomes "where 1=1 and x=1".
		sql = sql.replaceAll("\\$\\{[^\\}]*\\}", "1=1");
		return sql;
	}

	/**
	 * 把参数的值替换到sql中的宏的值替换掉。
	 */
	private static CSQLDataSetConfig replaceDynamicMacroValue(Context ctx, DataSetConfig dsc, String sqlCondition, String replaceMacroName, String filterExp) {
		// Substitution order: first each key of the filterExp JSON replaces its ${key}; then
		// ${replaceMacroName} becomes the whole sqlCondition; then every macro already on the
		// context is replaced by the sqlCondition term on the same field, or else by its own
		// value. For example, macro m = "t.a = 1" with condition "t.a like '5%' and t.b = 2" puts
		// "t.a like '5%'" into ${m}. Without context macros, the condition is appended to the SQL
		// instead.
		CSQLDataSetConfig temp = (CSQLDataSetConfig) dsc;
		String sql = temp.getSQL();
		/*
		 * 判断是否有过滤表达式 如果有过滤表达式 把分组过滤器的表达式应用在动态数据集上
		 * ${XXX}==>${XXX}的值==>realValue
		 * ${YYY}==>${YYY}的值==>realValue
		 */
		if (filterExp != null && !"".equals(filterExp)) {
			// A filterExp that is not valid JSON is ignored.
			try {
				JSONObject jo = new JSONObject(filterExp);
				Iterator<String> it = jo.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = jo.getString(key);
					sql = sql.replace("${" + key + "}", value);
				}
			} catch (JSONException e) {
			}
		}
		// 替换动态数据集中的当前值，qlqsdm ==>qldm.qlqsdm like ’12009%‘
		sql = sql.replace("${" + replaceMacroName + "}", sqlCondition);
		Map<String, String> macroMap = ctx.getMacroMap(false);
		if (macroMap != null) {
			Iterator iter = macroMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry) iter.next();
				String key = entry.getKey();
				String value = macroMap.get(key);
				String newValue = value;// key等于该变量
				String[] sqlConditionArray = sqlCondition.split("\\band\\b|\\bor\\b");
				for (String condition : sqlConditionArray) {
					condition = condition.trim();
					// 符号
					String reg = "=|<>|>|>=|<|<=|\\blike\\b|\\bnot like\\b|\\bin\\b|\\bnot in\\b";
					// The field name is the text before the leftmost operator found by the split,
					// so "t.a like '5%'" gives "t.a".
					String conditionName = condition.split(reg)[0].trim();
					String valueName = value.split(reg)[0].trim();
					if (conditionName.equals(valueName)) {
						newValue = condition;
						break;
					}
				}
				sql = sql.replaceAll("\\$\\{" + key + "\\}", newValue);
			}
		} else {
			if (!"".equals(sqlCondition)) {
				sql = getSqlWithCondition(sql, sqlCondition);
			}
		}

		temp.setSQL(sql);
		return temp;
	}





	/**
	 * 将条件拼接到sql的where部分（含having或子查询时不处理）
	 */
	private static String getSqlWithCondition(String sql, String condition) {
		// The condition is added only when the SQL has no having keyword and at most one select.
		// With a where clause it is ANDed before group by (or before order by when there is no
		// group by), or at the end; without one, a where clause is inserted at the same place. For
		// example, "select * from t order by a" with "x=1" gives "select * from t where x=1 order
		// by a".
		String result = "";
		if (!"".equals(condition) && !hasHaving(sql.toLowerCase()) && getSelectCount(sql.toLowerCase()) <= 1) {
			String sqlTemp = sql.toLowerCase();
			if (keywordIsExist(sqlTemp, "where")) {
				if (keywordIsExist(sqlTemp, "order") && !keywordIsExist(sqlTemp, "group")) {
					// If the lowercase keyword occurs in the original text, the split uses it.
					// Otherwise the keyword is in upper or mixed case, the split ignores case, and
					// uppercase keywords are written.
					if (keywordIsExist(sql, "order")) {
						String[] sqlArr = sql.split("\\sorder\\s", 2);
						result = sqlArr[0] + " and " + condition + " order " + sqlArr[1];
					} else {// 大写或大小写混写的关键字
						String[] sqlArr = sql.split("(?i)\\sorder\\s", 2);
						result = sqlArr[0] + " AND " + condition + " ORDER " + sqlArr[1];
					}
				} else if (keywordIsExist(sqlTemp, "group") && !keywordIsExist(sqlTemp, "order")
						|| keywordIsExist(sqlTemp, "order") && keywordIsExist(sqlTemp, "group")) {
					if (keywordIsExist(sql, "group")) {
						String[] sqlArr = sql.split("\\sgroup\\s", 2);
						result = sqlArr[0] + " and " + condition + " group " + sqlArr[1];
					} else {// 大写或大小写混写的关键字
						String[] sqlArr = sql.split("(?i)\\sgroup\\s", 2);
						result = sqlArr[0] + " AND " + condition + " GROUP " + sqlArr[1];
					}
				} else {
					result = sql + " and " + condition;
				}
			} else if (keywordIsExist(sqlTemp, "order") && !keywordIsExist(sqlTemp, "group")) {
				if (keywordIsExist(sql, "order")) {
					String[] sqlArr = sql.split("\\sorder\\s", 2);
					result = sqlArr[0] + " where " + condition + " order " + sqlArr[1];
				} else {// 大写或大小写混写的关键字
					String[] sqlArr = sql.split("(?i)\\sorder\\s", 2);
					result = sqlArr[0] + " WHERE " + condition + " ORDER " + sqlArr[1];
				}
			} else if (keywordIsExist(sqlTemp, "group") && !keywordIsExist(sqlTemp, "order")
					|| keywordIsExist(sqlTemp, "order") && keywordIsExist(sqlTemp, "group")) {
				if (keywordIsExist(sql, "group")) {
					String[] sqlArr = sql.split("\\sgroup\\s", 2);
					result = sqlArr[0] + " where " + condition + " group " + sqlArr[1];
				} else {// 大写或大小写混写的关键字
					String[] sqlArr = sql.split("(?i)\\sgroup\\s", 2);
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
		// Only the first "having" is tested. The start and end of the text count as separators,
		// and a space or newline must stand on both sides.
		String prefix = j == 0 ? " " : sql.substring(j - 1, j); // sql的首尾也算分隔
		String suffix = j + 7 > sql.length() ? " " : sql.substring(j + 6, j + 7);
		return (" ".equals(prefix) || "\n".equals(prefix)) && (" ".equals(suffix) || "\n".equals(suffix));
	}

	/**
	 * 统计sql中select关键字的个数
	 */
	private static int getSelectCount(String sql) {
		// Counts "select" at the very start of the text, or after a space, "(" or newline, when it
		// is followed by a space, a newline or the end. For example, "select a from (select b from
		// t)" gives 2.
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
			String suffix = j + 7 > sql.length() ? " " : sql.substring(j + 6, j + 7); // sql的末尾也算分隔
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
		// Sorts the root group by sortInfo ("expression[,descending];..."), keeps only the last
		// dot part of both column names, and writes one row per distinct display text. For
		// example, rows (A,1), (A,2), (B,3) give A/1 and B/3.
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
		// Builds a tree level without a report. Names are reduced with matchRQV4Dataset: the code
		// and display names keep their second dot part, the view its first. The data comes from
		// dataGroupMap, from Base64 dataset XML stored on the matching tree node, from the stored
		// dataset of that name, or from a semantic view, in that order. The same display grouping
		// and topN limit as in chuliNodeForParam then apply, but without the duplicate check.
		String currentParamStr = treeJson.has("currentParamStr") ? treeJson.getString("currentParamStr") : "";
		int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0;
		String codeName = matchRQV4Dataset(node.getCodeColName(), 1);
		String dispName = matchRQV4Dataset(node.getDispColName(), 1);
		String viewName = matchRQV4Dataset(node.getViewName(), 0);
		String where = node.getWhere();
		where = genTreeNodeFilter(nodes, node_num, parent_node, where);
		String dataSetXmlInfo = "";
		// The data source is taken from the node at index node_num, and the dataset XML from the
		// first node whose value equals codeName. The scan stops at that match, so node_num's data
		// source is read only if its index comes first.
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
		// Data for a view name is loaded once per run; later levels reuse it and are narrowed by
		// grouping inside the parent's groups.
		if (dataGroupMap.containsKey(viewName)) {
			localGroup = dataGroupMap.get(viewName);
		} else {
			if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo)) {
				dataSetXmlInfo = Base64Util.Base64Decode(dataSetXmlInfo);
				dataSetInfo = DataSetFacotry.importXML(getStringStream(dataSetXmlInfo));
				ctx = DataSetTools.getContext(getDocument(getStringStream(dataSetXmlInfo)), request);
				dsc = DataSetConfigManager.getDataSetConfig(getDocument(getStringStream(dataSetXmlInfo)));
				if (!(dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else if (view == null) {
				// Without inline XML or a semantic view, the stored dataset is looked up by the
				// level's data source and view name.
				dataSetInfo = dataSetManager.getDataSet(dataSourceName, viewName);
				ctx = DataSetTools.getContext(dataSourceName, viewName, request);
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				if (!(dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else {
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", "", "", null, null, // 按视图名缓存整个视图，条件在下面分组时过滤
						false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		if (localGroup == null) { // 数据集名与视图名不一致时没有本层数据
			return;
		}
		Expression dispColNameExp = new Expression(localGroup.getDataSet(), new Context(), dispName);
		Expression codeColNameExp = new Expression(localGroup.getDataSet(), new Context(), codeName);
		Expression desc = new Expression(new Context(), "false");
		Expression filterExp = new Expression(localGroup.getDataSet(), new Context(),
				where.equals("") ? dispName + "!=null" : dispName + "!=null AND " + where);
		List<Group> dispColNameValueList = groupDispTemp != null
				? groupDispTemp.group(dispColNameExp, desc, filterExp, null, new Context())
				: localGroup.group(dispColNameExp, desc, filterExp, null, new Context());
		int dispColNameValueListSize = dispColNameValueList.size();
		int startIndex = 0;
		int circulatNum = topN > dispColNameValueListSize ? dispColNameValueListSize : topN;
		for (int i = startIndex; i < circulatNum; i++) {
			Group groupDisp = dispColNameValueList.get(i);
			// The first code group inside each display group supplies the node's value, and the
			// display group supplies its name.
			Group groupCode = groupDisp.group(codeColNameExp, desc, null, null, new Context()).get(0);
			TreeNode t1 = new TreeNode();
			// Ids advance even for display groups that turn out null.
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
		// The caller's manager is released first. A group is built only when the dataset found by
		// the caller has the level's view name; otherwise null is returned and the level stays
		// empty.
		Group localGroup = null;
		dataSetManager.release();
		DataSetConfig dscc = dataSetInfo == null ? null : dataSetInfo.getConfig(); // 数据源下没有该数据集时也没有本层数据
		String ds_name = dscc == null ? null : dscc.getName();
		if (viewName.equals(ds_name)) {
			localGroup = genTreeNodeGroupBySqlWithOutRAQ(dispName, codeName, dataSetInfo, currentParamStr, request, ctx,
					dsc);
		}
		return localGroup;
	}

	/**
	 * 判断节点值是否在父节点值列表中，以及是否为最后一个（当前父节点）
	 */
	private static JSONObject inParentNode(String parentsValue, String nodeValue) throws JSONException {
		// Returns {"inParents", "isCurParent"}: whether nodeValue is one of the comma-separated
		// parents, and whether it is the last of them. For example, "1,5,9" with "9" gives
		// true,true, with "5" it gives true,false, and a null nodeValue gives false,false.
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
		// Default-value counterpart of chuliNodeWithOutRAQ, with the same name reduction and data
		// sources. The filter is used as getTreeFromDefaultValue built it, an empty level passes
		// through to the next one, and all display groups are read without a topN limit.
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
				if (!(dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else if (view == null) {
				dataSetInfo = dataSetManager.getDataSet(dataSourceName, viewName);
				ctx = DataSetTools.getContext(dataSourceName, viewName, request);
				dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
				if (!(dsc instanceof BuiltinDataSetConfig)) {
					localGroup = getLocalGroup(request, currentParamStr, codeName, dispName, viewName, dataSetInfo,
							dataSetManager, ctx, dsc);
				} else {
					localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
				}
			} else {
				localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", "", "", null, null, // 按视图名缓存整个视图，条件在下面分组时过滤
						false);
			}
			dataGroupMap.put(viewName, localGroup);
		}
		if (localGroup == null) { // 数据集名与视图名不一致时没有本层数据
			return;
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
			} else if (endCycle == 1 && groupCodeTemp != null) { // 已是整个最后一层时再取只会重复本次
				DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(nodes.size() - 1);
				getDefaultValueByNode(ddvtn, nodes, node_num + 1, dataSourceName, treeJson, request, null, null);
			}
		}
		for (int i = 0; i < dispColNameValueList.size(); i++) {
			Group groupDisp = dispColNameValueList.get(i);
			Group groupCode = groupDisp.group(codeColNameExp, desc, null, null, new Context()).get(0);
			TreeNode t1 = new TreeNode();
			// With endCycle 1 each code is taken only once, through nodes_map; with other endCycle
			// values repeated codes are kept.
			if (groupDisp.getValue(true, true) != null // 循环时每个值只取一次，否则最后一层按同一条件反复取到本值
					&& (endCycle != 1 || nodes_map.put(groupCode.getValue(true, true).toString(), "") == null)) {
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


	/**
	 * 得到数据集名称
	 * 
	 * @param name
	 * @param pos
	 * @return
	 */
	private static String matchRQV4Dataset(String name, int pos) {
		// pos 0 takes the first dot part and pos 1 the second, so "orders.amount.x" with pos 1
		// gives "amount". Names without a dot are returned unchanged.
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
		// For complex SQL, each dataset macro is written into both the SQL and the context. Type
		// "1" macros are expressions evaluated on ctx, and a null result leaves their placeholder
		// for the 1=1 replacement; other types use the stored value literally. Custom datasets are
		// created by CustomDataSetFactory, all others by SQLDataSetFactory. Every row with a
		// display value is then added to the root group as a Row, with a null value cell written
		// as "null".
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
							if (result1 == null) {
								continue; // 无值时宏留给下面的系统宏替换（1=1）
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
			// Row numbers run from 1 to getRowCount() inclusive.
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
		// A Context stored in the session under the name from the contextName request parameter is
		// reused and modified; otherwise a new one is made. Its connection factory for the
		// config's data source is registered. Parameters are then set in order, later ones
		// overwriting: the dataset's own parameters, reportParams such as "a:1;b:2",
		// currentParamStr in the same form with empty values skipped, and dsParam such as
		// "@name='x',@sex='y'". Errors are logged under MODULE, and the context is returned as far
		// as it was filled.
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

				// paramType 0 converts the stored value to the parameter's data type, 2 reads the
				// session attribute with the parameter's name, and other types use the stored
				// value.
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
				// These are the parent node values passed down the tree, so they override the
				// dataset defaults and reportParams set above.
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
			// A failure here stops the remaining parameter steps, but the context is still
			// returned.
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
		// $1 is replaced by the parent's value, $2 by the grandparent's and so on, up to
		// $(nodes.size() - 1). Each placeholder is taken as two characters, so $12 reads as $1
		// followed by 2. For example, "pcode=='$1'" under a parent valued "A01" becomes
		// "pcode=='A01'". Level 0, a missing parent or an empty filter return the filter
		// unchanged, and a placeholder with no ancestor that high is left in place.
		if (where == null) {
			where = "";
		}
		if (node_num == 0 || parent_node == null || "".equals(where))
			return where;

		TreeNode now_parent = parent_node;
		for (int i = 1; i < nodes.size(); i++) {
			int j = i;
			now_parent = parent_node;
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
		// Groups the nodes by parent id, in nodes_date order, using 0 for nodes without a parent;
		// getHtmlString then walks the map from a chosen id.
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
		// Each element of "nodes" must have dataset, disp, value and filter. Dynamic filters are
		// applied first from the node itself and then from nodesAdditionalProp[i], which is used
		// only when that array has one entry per node.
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
		// Every level lists the same selected values against its own value column: realValue "a,b"
		// gives " str(col)=='a' or str(col)=='b' ", with the leading "or" trimmed off.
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
		// dynamicFilters is a JSON array of {filterSource, filterExp}. For each entry the value is
		// taken from realValue's sql entries, or else from the right side of "=" in filterMap's
		// condition for that field. When a value is found, " AND " (or " " for an empty filter),
		// the value and filterExp are appended. For example, filter "lvl==1", value "5" and
		// filterExp "==pid" give "lvl==1 AND 5==pid".
		try {
			JSONArray dynamicFiltersArray = new JSONArray(dynamicFilters);
			for(int i=0;i< dynamicFiltersArray.length();i++) {
				String filterSource = dynamicFiltersArray.getJSONObject(i).getString("filterSource");
				String filterExp = dynamicFiltersArray.getJSONObject(i).getString("filterExp");
				String sourceValue = realValue!=null&&!"".equals(realValue)?clacDynaimicFilterSource(realValue,filterSource):null;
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
		// The configured expression is appended exactly as written.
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
		// realValue is JSON of the form {"sql":[{"value":...}]}. The first entry whose value
		// contains filterSource is cut from that name up to the next " and ", then up to the next
		// " or ", and everything up to the first "=" is dropped. For example, "a=1 and region='N'
		// or b=2" with "region" gives "'N'". The result is null when no entry matches.
		JSONObject values = new JSONObject(realValue);
		JSONArray sql = values.getJSONArray("sql");
		for(int i=0;i<sql.length();i++) {
			String value = sql.getJSONObject(i).getString("value");
			if(value.indexOf(filterSource)>-1) {
				value = value.substring(value.indexOf(filterSource));
				if(value.indexOf(" and ")>-1) {
					value=value.substring(0,value.indexOf(" and "));
				}
				if(value.indexOf(" or ")>-1) {
					value=value.substring(0,value.indexOf(" or "));
				}
				value=value.substring(value.indexOf("=")+1);
				return value;
			}
		}
		return null;
	}

	/**
	 * Writes each child of parent_id as <node state="unchecked" disp value>, with that child's own
	 * children nested inside before its closing tag, in depth-first order.
	 */
	private static void getHtmlString(Map<Integer, List<TreeNode>> nodes, StringBuffer sb_table_node, int parent_id) {
		if (nodes.get(new Integer(parent_id)) != null) {
			List<TreeNode> list_curr = nodes.get(new Integer(parent_id));
			for (int j = 0; j < list_curr.size(); j++) {
				TreeNode tn = list_curr.get(j);
				int curr_node_id = tn.getNodeID();
				String value_disp = tn.getName();
				String value_code = tn.getValue();
				sb_table_node.append("<node state=\"unchecked\" disp=\"" + escapeXmlAttr(value_disp) + "\" value=\"" + escapeXmlAttr(value_code) + "\">");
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
		// Wraps the converted groups with fixed sizes 200 by 300 and units 10 by 10. The text must
		// contain exactly one "#", with the conditions after it.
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
		
		// Conditions are separated by ";", and each one is a comma list kept with its empty parts,
		// needing at least nine: 0 ends in "no" to enable it, 1 is the group name, 2 the left
		// braces, 3 the field (after its first dot), 4 "type_operator", 5 and 6 the two values, 7
		// the right braces, and 8 "or" for logic 1. Brace counts are string lengths, so "((" gives
		// 2, and the values become "v1-_-v2" when the second one is non-empty.
		String[] conditions = qryStrs[1].split(";");
		Context ctx = new Context();
		int length = conditions.length;
		for (int i = 0; i < length; i++) {
			JSONObject condiJson = new JSONObject();
			String[] condition = conditions[i].split(",", -1);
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
			String valParam = condition[5] + ("".equals(condition[6]) ? "" : "-_-" + condition[6]);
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

	/**
	 * Maps the first byte of the type option to a data type. Only three byte values are
	 * recognized, giving 1, 9 or 11; anything else gives -1.
	 */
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

	/**
	 * Operator codes 9 to 12 are remapped by the type byte: for the first two recognized bytes
	 * they become 11 to 14, for the third they stay 9 to 12, and an unrecognized byte gives -1.
	 * Any other operator code is kept as it is.
	 */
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


    // start 根据常用查询构造请求参数
    private static String getTableViewXML(TableView view) {
        // Produces sql dataset XML with one table named after the view and one select per column,
        // using the column title as alias, a fixed width of 99 and the column's data type. Names
        // and titles are inserted without escaping.
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<dataset name=\"").append(view.getViewName()).append("\" datasource=\"")
                .append(view.getDataSourceName()).append("\" type=\"").append("sql")
                .append("\" version=\"1.0\">");
        sb.append("<table name=\"").append(view.getViewName()).append("\" macro=\"\">");
        List<ColInfo> colInfos = view.getColInfoArray();
        for (int i = 0; i < colInfos.size(); i++) {
            ColInfo colInfo = colInfos.get(i);
            sb.append("<select field=\"").append(colInfo.getColName()).append("\" alias=\"")
                    .append(colInfo.getColTitle()).append("\" width=\"99\" dataType=\"").append(colInfo.getDataType())
                    .append("\"/>");
        }
        sb.append("</table>");
        sb.append("</dataset>");
        return sb.toString();
    }

    /**
     * Same XML shape as getTableViewXML, for an SQL view.
     */
    private static String getSQLViewXML(SQLView view) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<dataset name=\"").append(view.getViewName()).append("\" datasource=\"")
                .append(view.getDataSourceName()).append("\" type=\"").append("sql")
                .append("\" version=\"1.0\">");
        sb.append("<table name=\"").append(view.getViewName()).append("\" macro=\"\">");
        List<ColInfo> colInfos = view.getColInfoArray();
        for (int i = 0; i < colInfos.size(); i++) {
            ColInfo colInfo = colInfos.get(i);
            sb.append("<select field=\"").append(colInfo.getColName()).append("\" alias=\"")
                    .append(colInfo.getColTitle()).append("\" width=\"99\" dataType=\"").append(colInfo.getDataType())
                    .append("\"/>");
        }
        sb.append("</table>");
        sb.append("</dataset>");
        return sb.toString();
    }

    private static String getParamName(com.ixrotor.commonquery.vo.Group group) {
        return group.getName();
    }

    /**
     * Enabled filters (condition "1") become conditions wrapped in their braces and joined by and
     * (logic 0) or by or. Incomplete ranges are dropped, and the trailing connector is cut as in
     * getConditions. For example, "(a = 1" with logic or followed by "b > 2)" gives "(a = 1 or b >
     * 2)".
     */
    private static String getParamValue(com.ixrotor.commonquery.vo.Group group) {
        StringBuffer conditions = new StringBuffer();
        int dbType = getDBType(group.getDataSource());

        List<Filter> filters = group.getFilters();
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            if ("1".equals(filter.getCondition())) {
                String temp = getCondition(filter, dbType);
                if (!"fail".equals(temp)) {
                    for (int j = 0; j < filter.getLeftBrace(); j++)
                        conditions.append("(");
                    conditions.append(temp);
                    for (int j = 0; j < filter.getRightBrace(); j++)
                        conditions.append(")");

                    if (filter.getLogic() == 0)
                        conditions.append(" and ");
                    else
                        conditions.append(" or ");
                }
            }
        }

        if (conditions.length() > 0) {
            conditions.delete(conditions.lastIndexOf(" ", conditions.length() - 2), conditions.length());
        }
        return conditions.toString();
    }
    // end 根据常用查询构造请求参数

    //处理树节点
    private static void chuliNode(DDViewTreeNode node, List nodes, int node_num, TreeNode parent_node, IReport ireport,
                                  JSONObject treeJson, String currentParamStr, HttpServletRequest request) throws Exception {
        // Builds a tree level from a report. Datasets are matched as in chuliNodeForParam, but
        // without dataGroupMap; every display group becomes a node, with no topN limit and no
        // duplicate check, and the display value serves as both node value and name.
        int endCycle = treeJson.has("endCycle") ? treeJson.getInt("endCycle") : 0; //判断是否循环到最后一级节点
        String treeAdvanceStr = treeJson.has("treeAdvance") ? treeJson.getString("treeAdvance") : "{}";
        JSONObject treeAdvance = new JSONObject(treeAdvanceStr);
        JSONArray additionalProps = treeAdvance.has("nodesAdditionalProp") ? treeAdvance.getJSONArray("nodesAdditionalProp") : new JSONArray();
        String codeName = node.getCodeColName(); //树节点码栏位名
        String dispName = node.getDispColName();
        String viewName = node.getViewName();    //数据集名
        String where = node.getWhere();                // 获取表达式
        where = genTreeNodeFilter(nodes, node_num, parent_node, where);
        Group localGroup = null;
        SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
        View view = null;
        if (sm != null) {
            view = sm.getView(viewName);
        }
        String[] viewSplitStrings = viewName.split("\\.");
        if (view == null) {
            DataSetConfig dsc = null;
            DataSetMetaData dsmd = ireport.getDataSetMetaData();
            String dataSourceName = node_num <= additionalProps.length() - 1 ? additionalProps.getJSONObject(node_num).getString("dataSource") : "";
            boolean hasCalculate = false;
            if (dsmd != null) {
                int dsCount = dsmd.getDataSetConfigCount();
                for (int i = 0; i < dsCount; i++) {
                    dsc = dsmd.getDataSetConfig(i);
                    String ds_name = dsc.getName();
                    if (ds_name.equals(viewName) || (viewName.startsWith(ds_name) && viewSplitStrings.length == 3)) {//以数据集组的数掺进去的为模块名.报表名.数据集名
                        break;        // 找到此数据集
                    }
                    dsc = null;    // 没有对应名称的数据集
                }
            } else if (!"".equals(dataSourceName)) {        //复杂报表查询
                // Without report datasets, a stored config is used, and hasCalculate skips the
                // second lookup.
                dsc = DataSetTools.getDataSetConfig(dataSourceName, viewName);
                hasCalculate = true;    //以后从数据集管理器中不再取
            }
            boolean isPrivateDataSet = false;
            JSONObject tempObj = new JSONObject();
            tempObj.put("isPrivateDataSet", isPrivateDataSet);
            DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(ireport, dataSourceName, viewName, tempObj);
            isPrivateDataSet = tempObj.getBoolean("isPrivateDataSet");
            if (!"".equals(dataSourceName) && !hasCalculate) {
                DataSetConfig dscTmp = isPrivateDataSet ? null : DataSetTools.getDataSetConfig(dataSourceName, viewName);
                dsc = dscTmp != null ? dscTmp : dsc;
            }
            if (dsc instanceof BuiltinDataSetConfig) {
                localGroup = genTreeNodeGroupByBulitIn(dispName, codeName, dsc, currentParamStr, request);
            } else {
                localGroup = genTreeNodeGroupBySql(dispName, codeName, dsc, currentParamStr, request, curDataSetInfo);
            }
        } else {
            // For a semantic view, the level filter is passed to view2Group and is also used in
            // the grouping below.
            localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "", null, null, false);
        }
        Expression selectExp = new Expression(localGroup.getDataSet(), new Context(), dispName);
        Expression desc = new Expression(new Context(), "false");
        Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), where.equals("") ? dispName + "!=null" : dispName + "!=null AND " + where);
        // All display groups are used on this path.
        List list = localGroup.group(selectExp, desc, filterExp, null, new Context());
        for (int i = 0; i < list.size(); i++) {
            Group group = (Group) list.get(i);
            TreeNode t1 = new TreeNode();
            node_id_total++;
            t1.setNodeID(node_id_total);
            // A null display group still uses up an id but adds no node.
            if (group.getValue(true, true) != null) {
                t1.setValue(group.getValue(true, true).toString());
                t1.setName(group.getValue(true, true).toString());// 设置树名和显示值为节点名
                t1.setParentNode(parent_node);
                if (node_num < nodes.size() - 1) {
                    t1.setLeaf(false);
                } else if (endCycle == 0) {
                    t1.setLeaf(true);//默认是叶子节点
                } else {//循环延续，不设为叶子节点
                    t1.setLeaf(false);
                }
                nodes_date.add(t1);
                // 下钻到底
                if (node_num < nodes.size() - 1) {
                    DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(node_num + 1);
                    chuliNode(ddvtn, nodes, node_num + 1, t1, ireport, treeJson, currentParamStr, request);
                } else if (endCycle == 1) {
                    DDViewTreeNode ddvtn = (DDViewTreeNode) nodes.get(nodes.size() - 1);
                    chuliNode(ddvtn, nodes, node_num + 1, t1, ireport, treeJson, currentParamStr, request);
                }
            }
        }
    }

    private static Group genTreeNodeGroupBySql(String dispCol, String valueCol, DataSetConfig dsc, String currentParamStr, HttpServletRequest request, DataSetInfo curDataSetInfo) {
        // Builds the level's rows from an SQL config. The dataset info comes from the caller or
        // from the manager, the context comes from generateContext with the level's parent values,
        // and every macro of a complex SQL config becomes 1=1. Rows with a display value are added
        // to the root group, with both cells as strings and a null value written as "null".
        // Failures are printed, and the result may then be null.
        SQLDataSetFactory sdsf = new SQLDataSetFactory();
        IDataSetManager dataSetManager = null;
        Group group = null;
        try {
            dataSetManager = DataManagerUtils.newDSManager();
            // 未传入数据集信息时，从数据集管理器中根据数据源和数据集名称获取
            DataSetInfo dataSetInfo = curDataSetInfo == null ? dataSetManager.getDataSet(dsc.getDataSourceName(), dsc.getName()) : curDataSetInfo;
            Context ctx = generateContext(dsc, "", dataSetInfo, currentParamStr, request);
            if (dsc instanceof CSQLDataSetConfig) {
                CSQLDataSetConfig cDataSetConfig = (CSQLDataSetConfig) dsc;
                cDataSetConfig.setSQL(replaceMacroForSQL(cDataSetConfig.getSQL()));
            }
            DataSet datasetArr = sdsf.createDataSet(ctx, dsc, true);
            group = datasetArr.getRootGroup();
            for (int i = 1; i <= datasetArr.getRowCount(); i++) {
                if (datasetArr.getData(i, datasetArr.getColNo(dispCol)) != null) {
                    Row row = new Row(datasetArr, i);
                    int indexDispCol = datasetArr.getColNo(dispCol);
                    int indexValueCol = datasetArr.getColNo(valueCol);
                    String dispValue = datasetArr.getData(i, indexDispCol).toString();
                    String str1 = "" + (datasetArr.getData(i, indexValueCol) == null ? "null" : datasetArr.getData(i, indexValueCol));
                    String str2 = "" + (dispValue == null ? "null" : dispValue);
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

    private static Group genTreeNodeGroupByBulitIn(String dispCol, String valueCol, DataSetConfig dsc, String currentParamStr, HttpServletRequest request) {
        // Computes the built-in dataset with a new Context and returns its root group, or null
        // when that fails.
        BuiltinDataSetFactory bdsf = new BuiltinDataSetFactory();
        Group group = null;
        try {
            Context ctx = new Context();
            DataSet datasetArr = bdsf.createDataSet(ctx, dsc, true);
            group = datasetArr.getRootGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 根据报表名，获取对应的报表配置信息
     *
     * @param raq_name
     * @param reportType
     * @param curMode
     * @return
     * @throws Exception
     */
    private static IReport getIReportByRAQ(String raq_name, String reportType, String curMode) throws Exception {
        // ".raq" is appended when missing. fast and pivot reports have their own folders; anything
        // else is a complex report in the freedom/complex folder plus curMode, so raq "sales"
        // gives <folder><curMode>/sales.raq. Read errors propagate after the stream and the reader
        // are closed.
        IReport report_obj = null;
        if (raq_name.lastIndexOf(".raq") == -1) {
            raq_name = raq_name + ".raq";
        }
        String reportHome = "";
        if ("fast".equals(reportType)) {
            reportHome = NGRPathUtils.getFastReportRaqFilePath();
        } else if ("pivot".equals(reportType)) {
            reportHome = NGRPathUtils.getPivotReportRaqFilePath();
        } else {//复杂报表
            reportHome = NGRPathUtils.getFreedomOrComplexRaqArgFilePath() + curMode;
        }

        IDataReader reader = IOManagerUtils.getReader();
        InputStream iStream = null;
        try {
            iStream = reader.getInputStream(reportHome + "/" + raq_name);
            report_obj = ReportUtils.read(iStream);
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            reader.close();
        }
        return report_obj;
    }

    /**
     * Reads a report from the given storage path; the result is null when reading fails.
     */
    public static IReport getReportDefineByPath(String raq_path) {
        IReport report_obj = null;
        IDataReader reader = IOManagerUtils.getReader();
        InputStream iStream = null;
        try {
            iStream = reader.getInputStream(raq_path);
            report_obj = ReportUtils.read(iStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            reader.close();
        }
        return report_obj;
    }
    /*
     * 根据resourceID获取快速/复杂/分析填报/单元格报表xml中的常用查询配置串json
     * */
    public static String getCommonQueryJSONByResourceID(String resID) throws IOException {
        // Looks up the resource and returns null when it is not in the cache. Types 18 and 13 read
        // the report file and take its custom property "commonQuery". Types 12 and 14 read
        // "<resID>.xml" next to the resource and Base64-decode the text of its <querys> element.
        // If that yields nothing, "<resID>_arg.json" next to the resource is read line by line.
        ResourceCacheOperator operator = new ResourceCacheOperator();
        ResourceInfo resourceInfo = operator.getResource(resID);
        String commonQueryJSON = null;
        if (resourceInfo == null) {
            Logger.warn("缓存中没有resID为 " + resID + " 的资源！");
            return commonQueryJSON;
        }
        String resServerPath = resourceInfo.getResServerPath();
        if (resServerPath != null && resServerPath.trim().length() > 0) {
            int resType = resourceInfo.getResType();//资源类型 18: 复杂报表; 13:单元格报表   12: 快速报表; 14:软件包报表
            if (resType == 18 || resType == 13) {//复杂报表/单元格报表
                Object report = null;
                IDataReader idr = null;
                InputStream is = null;
                try {
                    idr = IOManagerUtils.getReader();
                    is = idr.getInputStream(resServerPath);
                    // Three path forms are tried in turn: the path as stored, the path prefixed
                    // with the application physical path, and the path with that prefix removed.
                    if (is == null) {
                        is = idr.getInputStream(PathUtils.getAppPhyPath() + "/" + resServerPath);
                    }
                    if (is == null) {
                        is = idr.getInputStream(resServerPath.replace(PathUtils.getAppPhyPath(), ""));
                    }
                    if (is != null) {
                        report = ReportUtils.read(is);
                        if (report instanceof IReport) {
                            IReport ireport = (IReport) report;
                            if (ireport != null && ireport.getCustomProperties() != null) {
                                String commonQuery = (String) ireport.getCustomProperties().get("commonQuery");
                                if (commonQuery != null && !"".equals(commonQuery.toString())) {
                                    commonQueryJSON = commonQuery;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (idr != null) {
                        idr.close();
                    }
                }
            } else if (resType == 12 || resType == 14) {//快速报表  软件包报表，需要到资源的xml文件中读取json串
                SAXBuilder sb = new SAXBuilder();
                IDataReader idr = null;
                InputStream is = null;
                try {
                    idr = IOManagerUtils.getReader();
                    // The xml file sits in the resource's folder, so path "/a/b/r.raq" and resID
                    // "42" give "/a/b/42.xml"; a path without "/" gives just "42.xml".
                    String xmlPath = resServerPath.substring(0, resServerPath.lastIndexOf("/") + 1) + resID + ".xml";
                    is = idr.getInputStream(xmlPath);
                    if (is != null) {
                        Document doc = sb.build(is);
                        Element root = doc.getRootElement();
                        String querys = root.getChildTextTrim("querys");
                        if (querys != null) {
                            commonQueryJSON = Base64Util.Base64Decode(querys);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (idr != null) {
                        idr.close();
                    }
                }
            }

            if (commonQueryJSON == null || commonQueryJSON.trim().length() <= 0) {//也支持_arg.json格式的配置，若commonQueryJSON为空的话，才能到此
                String jsonFilePath = resServerPath.substring(0, resServerPath.lastIndexOf("/") + 1) + resID + "_arg.json";
                IDataReader idr = null;
                InputStream is = null;
                BufferedReader br = null;
                try {
                    idr = IOManagerUtils.getReader();
                    is = idr.getInputStream(jsonFilePath);
                    if (is == null) {
                        is = idr.getInputStream(PathUtils.getAppPhyPath() + "/" + jsonFilePath);
                    }
                    if (is == null) {
                        is = idr.getInputStream(jsonFilePath.replace(PathUtils.getAppPhyPath(), ""));
                    }
                    if (is != null) {
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line = null;
                        // Lines are joined without separators.
                        while ((line = br.readLine()) != null) {
                            commonQueryJSON = (commonQueryJSON == null ? "" : commonQueryJSON) + line;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (idr != null) {
                        idr.close();
                    }
                }
            }
        }
        return commonQueryJSON;
    }

    /**
     * filter is a JSON array of {name, editorArg}, and each entry overwrites editorArg in every
     * filter with that name, in every group of jsonStr. An empty or null filter returns jsonStr
     * unchanged. An unparsable jsonStr returns null, and a later JSON error returns the text as
     * updated so far.
     */
    public static String getJSONFromFilterValue(String jsonStr, String filter) {
        if (!"".equals(filter) && filter != null) {
            JSONObject obj = null;
            JSONArray configArray = null;
            try {
                obj = new JSONObject(jsonStr);
                configArray = new JSONArray(filter);
                JSONArray groupArr = obj.getJSONArray("groups");
                for (int i = 0; i < groupArr.length(); i++) {
                    JSONArray fieldArr = groupArr.getJSONObject(i).getJSONArray("filters");
                    for (int j = 0; j < fieldArr.length(); j++) {
                        JSONObject temp_field = fieldArr.getJSONObject(j);
                        JSONObject temp_config = null;
                        for (int k = 0; k < configArray.length(); k++) {
                            JSONObject config = configArray.getJSONObject(k);
                            if (config.getString("name").equals(temp_field.getString("name"))) {
                                if (config.has("editorArg")) {
                                    String val = config.getString("editorArg");
                                    temp_field.put("editorArg", val);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj == null) {
                return null;
            }
            return obj.toString();
        } else {
            return jsonStr;
        }
    }


    /**
     * Groups are sorted by their name: "参数" adds its conditions to args, a three-part name adds
     * {macroName: condition} to macros, and any other name adds {dsName, value} to sql. queryMode
     * selects the normal (0) or the advanced joining in getFiltersForQuery. The db type is looked
     * up for every group, so each group needs a dataSource key.
     */
    public static String commonQueryToJSON(String json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        initMap(map);

        JSONObject jsonObject = new JSONObject(json);
        int queryMode = jsonObject.getInt("queryMode");
        boolean iqs = false;
        String iqsValues = "";

        JSONArray groups = jsonObject.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String name = group.getString("name");
            String groupType = getGroupType(name);
            int dbType = getDbType(group);
            if ("args".equals(groupType)) {
                ((StringBuffer) map.get("args")).append(getArgs(group));
            } else if ("macros".equals(groupType)) {
                ((List) map.get("macros")).add(getMacros(group, iqs, iqsValues, queryMode, dbType));
            } else if ("sql".equals(groupType)) {
                ((List) map.get("sql")).add(getSql(group, iqs, iqsValues, queryMode, dbType));
            }
        }

        return new JSONObject(map).toString();
    }


	/**
	 * Flattens every filter of every group into a map of name to editorArg. A later filter with
	 * the same name overwrites an earlier one, and both values must be JSON strings, because they
	 * are cast to String.
	 */
	public static Map<String, String> commonQueryToParamMap(String json)
			throws JSONException {

		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject(json);
		JSONArray groups = jsonObject.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject eachGroup = (JSONObject) groups.get(i);
			JSONArray filters = eachGroup.getJSONArray("filters");
			for (int j = 0; j < filters.length(); j++) {
				JSONObject filter = (JSONObject) filters.get(j);
				map.put((String) filter.get("name"), (String) filter.get("editorArg"));
			}
		}
		return map;
	}

	public static JSONObject commonQueryToParamJSON(String json)
			throws JSONException {
		Map<String, String> map = commonQueryToParamMap(json);
		return new JSONObject(map);
	}

	/**
	 * Joins the map as "name=value&name=value" in HashMap order, without URL encoding.
	 */
	public static String commonQueryToParamString(String json)
			throws JSONException {

		Map<String, String> map = commonQueryToParamMap(json);
		StringBuffer result = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, String> entry = iterator.next();
			result.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		if(result.length()!=0){
			result.deleteCharAt(result.length()-1);
		}
		return result.toString();
	}

	private static Object getSql(JSONObject object, boolean isQuickQuery,
			String iqsValues, int queryMode, int dbType)
			throws JSONException {
		Map<String, Object> result = new HashMap<String, Object>();
		String dsName = object.getString("name");
		Object filterCondtion = getFiltersForQuery("", object
				.getJSONArray("filters"), "sql", isQuickQuery, iqsValues,
				queryMode, dbType);
		result.put("dsName", dsName);
		result.put("value", filterCondtion);
		return result;
	}

	/**
	 * The macro name is the middle part of the group name, and the macro table name is the third
	 * part of the title, which buildMacroCommonJson sets to the table alias. getConditionStr uses
	 * that name to replace the field's table prefix.
	 */
	private static Object getMacros(JSONObject object, boolean isQuickQuery,
			String iqsValue, int queryMode, int dbType) throws JSONException {
		Map<String, Object> result = new HashMap<String, Object>();
		String reportMacroName = object.getString("name").split("\\.")[1];// 得到宏名称
		String reportMacroForm = "";// 宏表名

		String remind[] = object.getString("title").split("\\.");
		if (remind.length == 3) {
			reportMacroForm = remind[2];// 宏表名
		}
		Object condition = getFiltersForQuery(reportMacroForm, object
				.getJSONArray("filters"), "macros", isQuickQuery, iqsValue,
				queryMode, dbType);
		result.put(reportMacroName, condition);
		return result;
	}

	/**
	 * 根据过滤器的JSONArray对象生成过滤条件
	 * 
	 * @param form
	 *            宏表名
	 * @param condiJSONArray
	 *            此标签下所有过滤器的JSONArry对象
	 * @param isQuickQuery
	 *            是否快速查询是为true 否为false
	 * @param iqsValue
	 *            快速查询参数的值
	 * @param queryMode
	 *            0=普通查询 其他=高级查询
	 * @param category
	 *            参数、sql、宏
	 * @param dbType
	 *            数据源的类型
	 * @return
	 * @throws JSONException
	 */
	private static Object getFiltersForQuery(String form,
			JSONArray condiJSONArray, String category, boolean isQuickQuery,
			String iqsValue, int queryMode, int dbType) throws JSONException {
		// Disabled filters are skipped. In quick-query mode, non-empty terms are joined by or when
		// a later enabled quick-query filter exists, and by and otherwise. In normal mode (0)
		// terms are joined by and. In advanced mode an empty term becomes " 1=1 ", braces are
		// added, and logic 1 joins by or while 0 joins by and. For example, in advanced mode "a=1"
		// with one left brace and logic 1, then "b=2" with one right brace, give "(a=1 or b=2)".
		StringBuffer condition = new StringBuffer();
		for (int i = 0; i < condiJSONArray.length(); i++) {
			JSONObject condiJSONObject = condiJSONArray.getJSONObject(i);
			if ("0".equals(condiJSONObject.getString("condition"))) { // 过滤条件是否可用
				continue;
			}
			String temp = getCondition(form, condiJSONObject, category,
					isQuickQuery, iqsValue, dbType);
			if (isQuickQuery) {
				if (!"".equals(temp)) {
					condition.append(temp);
					if (isQuickQuery) {
						if (i + 1 < condiJSONArray.length()) {
							Object nextCondtionObjcet = getNextFilter(i,
									condiJSONArray);
							if (nextCondtionObjcet != null) {
								condition.append(" or ");
							} else {
								condition.append(" and ");
							}
						}
					} else {
						condition.append(" and ");
					}
				}
			} else {
				if (queryMode == 0) {
					if (!"".equals(temp)) {
						condition.append(temp);
						if (isQuickQuery) {
							if (i + 1 < condiJSONArray.length()) {
								Object nextCondtionObjcet = getNextFilter(i,
										condiJSONArray);
								if (nextCondtionObjcet != null) {
									condition.append(" or ");
								} else {
									condition.append(" and ");
								}
							}
						} else {
							condition.append(" and ");
						}
					}
				} else {
					if (temp == null || "".equals(temp)) {
						temp = " 1=1 ";
					}
					for (int j = 0; j < condiJSONObject.getInt("leftBrace"); j++) {
						condition.append("(");
					}
					condition.append(temp);
					for (int j = 0; j < condiJSONObject.getInt("rightBrace"); j++) {
						condition.append(")");
					}
					int type = condiJSONObject.getInt("logic");
					if (type == 1) { // 条件之间的关系
						condition.append(" or ");
					} else if (type == 0) {
						condition.append(" and ");
					}
				}
			}
		}
		// A trailing " and " or " or " is cut, and an empty result becomes "1=1" for every
		// category.
		String result = condition.toString();
		if (!"".equals(result)) {
			if (result.lastIndexOf(" and ") == result.length() - 5) {
				result = result.substring(0, result.lastIndexOf(" and "));
			}
			if (result.lastIndexOf(" or ") == result.length() - 4) {
				result = result.substring(0, result.lastIndexOf(" or "));
			}
		} else {
			if ("macros".equals(category)) {
				result = "1=1";
			} else {
				result = "1=1";
			}
		}
		return result;
	}

	/**
	 * 查找下一个可用且参与快速查询的过滤条件
	 */
	private static Object getNextFilter(int i, JSONArray condiJSONArray) throws JSONException{
		// Returns the next filter after i that is enabled and has quickQuery "1", or null if there
		// is none.
		for (int j = i+1; j < condiJSONArray.length(); j++) {
			JSONObject nextCondtionObjcet = condiJSONArray.getJSONObject(j);
			String condition = nextCondtionObjcet.getString("condition");
			String quickQuery = nextCondtionObjcet.getString("quickQuery");
			if (!"0".equals(condition) && "1".equals(quickQuery)) {
				return nextCondtionObjcet;
			}
		}
		return null;
	}
	/**
	 * 获得数据源类型
	 * @param eachGroup
	 * @return
	 * @throws JSONException
	 */
	private static int getDbType(JSONObject eachGroup) throws JSONException {
		String dsName = eachGroup.getString("dataSource");  //获得数据源名称
		return getDBType(dsName);
	}

	/**
	 * 获得json串中参数字符串
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	private static Object getArgs(JSONObject jsonObject)
			throws JSONException {
		// Parameter conditions joined by ";".
		Object result = getFilters(jsonObject.getJSONArray("filters"), ";",
				"args");
		return result;
	}

	/**
	 * 根据过滤器的JSONArray对象生成过滤条件
	 * 
	 * @param condiJSONArray
	 *            此标签下所有过滤器的JSONArry对象
	 * @param divider
	 *            生成多个过滤器之间的分隔符
	 * @return 过滤器之间由分隔符分开
	 * @throws JSONException
	 */
	private static String getFilters(JSONArray condiJSONArray, String divider,
			String category) throws JSONException {
		String result = "";
		for (int i = 0; i < condiJSONArray.length(); i++) {
			JSONObject condiJSONObject = condiJSONArray.getJSONObject(i);
			if ("0".equals(condiJSONObject.getString("condition"))) { // 过滤条件是否可用
				continue;
			}
			String temp = getCondition("", condiJSONObject, category, false,
					null, 0);
			if (!"".equals(temp)) {
				result += temp;
				result += divider;
			}
		}
		if (!"".equals(result)) {
			result = result.substring(0, result.lastIndexOf(divider));
		} else {
			if ("macros".equals(category)) {
				result = "1=1";
			}
		}
		return result;
	}

	/**
	 * 根据json串中一个过滤条件的JSONObject对象,生成过滤条件
	 * 
	 * @param form
	 *            宏表名
	 * @param condiJSONObject
	 *            过滤条件的JSONObject对象
	 * @param category
	 *            参数 sql 宏
	 * @param isQuickQuery
	 *            快速查询
	 * @param iqsValue
	 *            快速查询值
	 * @param dbType
	 *            数据源的类型
	 * @return
	 * @throws JSONException
	 */
	private static String getCondition(String form, JSONObject condiJSONObject,
			String category, boolean isQuickQuery, String iqsValue, int dbType)
			throws JSONException {
		String quickQuery = condiJSONObject.getString("quickQuery");// 判断使用快速查询
		if (isQuickQuery) {
			if(!"1".equals(quickQuery)){
				return "";
			}
		}
		String values = condiJSONObject.getString("editorArg");
		String valu[] = new String[2];
		if (!"".equals(values)) {
			valu = values.split("-_-");
		}
		valu[0] = (isQuickQuery && "1".equals(quickQuery)) ? iqsValue : valu[0];
		String value1 = getValueStrByRaqType(valu[0], condiJSONObject
				.getInt("dataType"), category, dbType);
		if (value1 != null && !"".equals(value1)) {
			String value = "";
			if (valu.length == 2) { // 区间条件的第二个值
				valu[1] = (isQuickQuery && "1".equals(quickQuery)) ? iqsValue
						: valu[1];
				value = getValueStrByRaqType(valu[1], condiJSONObject
						.getInt("dataType"), category, dbType);
			}
			int compare = condiJSONObject.getInt("compare");
			if ((compare == 11 || compare == 12 || compare == 13 || compare == 14)) {
				if (value == null || "".equals(value)) {
					return "";
				}
			}
			String conidtionStr = getConditionStr(form, condiJSONObject
					.getString("name"), compare, value1, value);
			
			if (("macros".equals(category) || "sql".equals(category))
					&& condiJSONObject.has("similarFields")) {
				String similarFields = condiJSONObject
						.getString("similarFields");
				if (similarFields != null && !"".equals(similarFields)) {
					String similarFiledsTemp[] = similarFields.split(",");
					String tempCondition;
					for (int i = 0; i < similarFiledsTemp.length; i++) {
						tempCondition = getConditionStr(form, similarFiledsTemp[i],
								compare, value1, value);
						conidtionStr += (" or " + tempCondition);
					}
					// 加上外层括号
					conidtionStr = "(" + conidtionStr + ")";
				}
			}
			return conidtionStr;
		} else {
			return "";
		}
	}

	/**
	 * 
	 * @param form
	 *            宏表名
	 * @param fildName
	 *            过滤字段名
	 * @param compare
	 *            运算符
	 * @param valu1
	 *            值1
	 * @param valu2
	 *            值2
	 * @return 返回过滤条件，当不在范围内的时候即括号成组
	 */
	private static String getConditionStr(String form, String fildName,
			int compare, String valu1, String valu2) {
		String result = fildName;
		switch (compare) {
		case 1: // =
			result += "=" + valu1;
			break;
		case 2: // <>
			result += "<>" + valu1;
			break;
		case 3: // >
			result += ">" + valu1;
			break;
		case 4: // >=
			result += ">=" + valu1;
			break;
		case 5: // <
			result += "<" + valu1;
			break;
		case 6: // <=
			result += "<=" + valu1;
			break;
		case 7: // is null
			result += " is null";
			break;
		case 8: // is not null
			result += " is not null";
			break;
		case 9: // like
			result += " like " +"'%" + filterStr(valu1) +"%\'";
			break;
		case 10: // not like
			result += " not like " + "'%" +  filterStr(valu1) + "%\'";
			break;
		case 11: // between and
			result += ">" + valu1 + " and " + fildName + "<" + valu2;
			break;
		case 12: // between and 包含
			result += ">=" + valu1 + " and " + fildName + "<=" + valu2;
			break;
		case 13: // not between and
			result += "<" + valu1 + " or " + fildName + ">" + valu2;
			result = "(" + result + ")";
			break;
		case 14: // not between and 包含
			result += "<=" + valu1 + " or " + fildName + ">=" + valu2;
			result = "(" + result + ")";
			break;
		case 15: // in
			result += " in (" + valu1 + ")";
			break;
		case 16: // not in
			result += " not in (" + valu1 + ")";
			break;
		}
		if (fildName.lastIndexOf(".") != -1) { // 判断为sql过滤条件
			String[] test = fildName.split("\\.");
			if (test.length == 2 && !"".equals(form)) { // 但为宏过滤条件，添加宏标题
				result = result.replace(test[0] + ".", form + ".");
			}
		}
		return result;
	}

	/**
	 * 比如将 '2000和 2000'转换为2000
	 * @param string
	 * @return
	 */
	private static String filterStr(String string){
		if(string.charAt(0)=='\''){ //去掉第一个单引号
			string=string.substring(1);
		}
		if(string.charAt(string.length()-1)=='\''){ //去掉最后一个单引号
			string = string.substring(0, string.length()-1);
		}
		return string;
	}

	/**
	 * 根据raq报表中的类型生成条件值，日期类型加引号或用to_date转换
	 * 
	 * @param type
	 * @return
	 * */
	private static String getValueStrByRaqType(String value, int type,
			String category, int dbType) {
		if (value == null || "".equals(value)) {
			return "";
		}
		String result = "";
		if (type == 11) { // 数组类型
			if ("args".equals(category)) {
				result = value;
			} else {
				String temp[] = value.split(",");
				for (int i = 0; i < temp.length; i++) {
					result += (i > 0 ? "," : "") + "'" + escapeQuote(temp[i]) + "'";
				}
			}
		} else if (type == 8 || type == 9 || type == 10) { // 为日期类型 日期格式转换
			if (dbType != 1) {
				result = "'" + escapeQuote(value) + "'";
			} else {
				String format = "YYYY/MM/dd hh24:mi:ss";
				result = "to_date('" + escapeQuote(value) + "','"+format+"')";
			}
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * 判断此标签时参数标签，SQL标签 或者宏标签
	 * 
	 * @param summary
	 * @return
	 */
	private static String getGroupType(String summary) {
		if ("参数".equals(summary)) {
			return "args";
		} else if (summary.split("\\.").length == 3) {
			return "macros";
		} else {
			return "sql";
		}
	}

	private static void initMap(Map<String, Object> Map) {
		Map.put("args", new StringBuffer());
		Map.put("macros", new ArrayList<Map<String, Object>>());
		Map.put("sql", new ArrayList<Map<String, Object>>());
	}

	/**
	 * 计算表达式，这里用于生成常用查询语句
	 * 
	 * @param request
	 * @param sb
	 * @param reportName
	 * @param cacheId
	 * @param ddreq
	 * @param dataSet
	 * @param dataSetName
	 * @param showCol
	 * @param valueCol
	 * @param sortExp
	 * @param sortDesc
	 * @param filterExp
	 * @param num
	 * @param lenNum
	 * @param ctx
	 * @throws Exception
	 */
	public static void calcExp(HttpServletRequest request, StringBuffer sb,
			String reportName, String cacheId, String ddreq, DataSet dataSet,
			String dataSetName, String showCol, String valueCol,
			String sortExp, String sortDesc, String filterExp, int num,
			int lenNum, Context ctx)throws Exception {

		Expression e = null;

		if (sortExp != null && !"".equals(sortExp)) {
			String[] strs = sortExp.split(",");
			String[] descs = sortDesc.split(",");
			String temp = "";
			for (int i = 0; i < strs.length; i++) {
				if (i < descs.length) {
					temp += "\"" + strs[i] + "," + descs[i] + "\";";
				} else {
					temp += "\"" + strs[i] + "," + false + "\";";
				}
			}
			e = new Expression(ctx, dataSetName + ".selectEx(" + valueCol
					+ "," + filterExp + "," + temp.substring(0, temp.length() - 1)
					+ ",1==1)");

		} else {
			e = new Expression(ctx, dataSetName + ".selectEx(" + valueCol + "," + filterExp + ",,1==1)");
		}

		Object o = e.calculate(ctx, false);
		try {
			List<Object> list = new ArrayList<Object>();
			List<Row> r = (ArrayList<Row>) o;
			for (int i = 0; i < r.size() && num < lenNum; i++) {
				num = filterResult(sb, ddreq, showCol, valueCol, num, list,
						r.get(i));
			}
		} catch (Exception ee) {
			// 结果不是列表时按单行处理
			num = calcExpException(sb, showCol, valueCol, num, o);
		}

	}

	private static int calcExpException(StringBuffer sb, String showCol,
			String valueCol, int num, Object o) {
		Row r = (Row) o;
		num++;
		if (r instanceof NullRow) {
			sb.append("[\"\",\"\"]");
		} else {
			String value = r.getData(valueCol).toString();
			String showValue = r.getData(showCol).toString();
			if (value.indexOf(",")>=0 && showValue.indexOf(",") >= 0) {
				String valueArr[] = value.split(",");
				String showValueArr[] = showValue.split(",");
				List<Object> list = new ArrayList<Object>();
				for (int j = 0; j < valueArr.length
						&& j < showValueArr.length; j++) {
					if (!list.contains(valueArr[j])) {
						num++;
						sb.append("[\"" + valueArr[j] + "\",\""
								+ showValueArr[j] + "\"]");
						if (j < valueArr.length - 1
								&& j < showValueArr.length - 1) {
							sb.append(",");
						}
						list.add(valueArr[j]);
					}
				}
				if (sb.charAt(sb.length() - 1) == ',') {// 跳过的值不留下逗号
					sb.deleteCharAt(sb.length() - 1);
				}
			} else {
				sb.append("[\"" + value + "\",\"" + showValue + "\"]");
			}
		}
		return num;
	}

	/**
	 * 搜索条件中包含有宏或者参数的时候使用
	 * 
	 * @param sb
	 * @param ddreq
	 * @param ds
	 * @param dataSetName
	 * @param showCol
	 * @param valueCol
	 * @param sortExp
	 * @param sortDesc
	 * @param filterExp
	 * @param dsc
	 * @param num
	 * @param ctx
	 * @throws JSONException
	 */
	public static void calcMacroAndArg(StringBuffer sb, String ddreq,
			DataSet ds, String dataSetName, String showCol, String valueCol,
			String sortExp, String sortDesc, String filterExp, DataSetConfig dsc,
			int num, Context ctx) throws JSONException {
		clearMacroAndArg(ctx);
		filterExp = filterExp.replaceAll("\\^", "\"");
		JSONObject jsonObject = new JSONObject(filterExp);
		JSONArray macros = jsonObject.has("macros") ? jsonObject
				.getJSONArray("macros") : new JSONArray();
		setContextMacrosOrArgs(ctx, macros, "macro");
		JSONArray args = jsonObject.has("args") ? jsonObject
				.getJSONArray("args") : new JSONArray();
		setContextMacrosOrArgs(ctx, args, "arg");
		DataSet datasetArr = null;
		View view = null;
		SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
		if (sm != null) {
			view = sm.getView(dataSetName);
		}
		if (view == null) {
			SQLDataSetFactory sdsf = new SQLDataSetFactory();
			datasetArr = DataSetTools.calcDataSet(ctx, dsc,sdsf,true);			
		} else {
			ViewDataSetFactory vdsf = new ViewDataSetFactory();
			datasetArr = vdsf.createDataSet(ctx, dsc, true);
		}
		if (datasetArr != null && datasetArr.getRowCount() != 0) {
			getDataSetData(sb, ddreq, showCol, valueCol, sortExp, sortDesc,
					num, ctx, datasetArr);
		}
	}

	private static void clearMacroAndArg(Context ctx) {
		Map mapMacro = ctx.getMacroMap(false);
		if (mapMacro != null) {
			Set<String> set = mapMacro.keySet();
			for (String key : set) {
				ctx.setMacroValue(key, "1=1");
			}
		}
		Map mapParam = ctx.getParamMap(false);
		if (mapParam != null) {
			Set<String> set = mapParam.keySet();
			for (String key : set) {
				ctx.setParamValue(key, "");
			}
		}
	}

	private static void getDataSetData(StringBuffer sb, String ddreq,
			String showCol, String valueCol, String sortExp, String sortDesc,
			int num, Context ctx, DataSet datasetArr) {

		Group group = datasetArr.getRootGroup();
		List sortExpList = new ArrayList();
		List sortDescList = new ArrayList();
		Expression exp1 = new Expression(datasetArr, ctx, sortExp);
		Expression exp2 = new Expression(datasetArr, ctx, sortDesc);
		sortExpList.add(exp1);
		sortDescList.add(exp2);
		group = group.sort(sortExpList, sortDescList, ctx);
		int rowCount = group.getRowCount();
		// 显示字段和同步字段可能带有表名或数据集名前缀，比如t.f_hth，
		// 这里只保留最后一段字段名。
		if (showCol.indexOf(".") != -1) {
			String[] tempArray = showCol.split("\\.");
			showCol = tempArray[tempArray.length - 1];
		}

		if (valueCol.indexOf(".") != -1) {
			String[] tempArray = valueCol.split("\\.");
			valueCol = tempArray[tempArray.length - 1];
		}
		List<Object> list = new ArrayList<Object>();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			Row row = group.getRow(rowIndex);
			num = filterResult(sb, ddreq, showCol, valueCol, num, list, row);
		}
	}

	private static void setContextMacrosOrArgs(Context ctx,
			JSONArray macrosOrArgs, String type) throws JSONException {
		for (int i = 0; i < macrosOrArgs.length(); i++) {
			JSONObject macroOrArg = macrosOrArgs.getJSONObject(i);
			Iterator it = macroOrArg.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = macroOrArg.getString(key);
				if ("macro".equals(type)) {
					ctx.setMacroValue(key, value);
				} else if ("arg".equals(type)) {
					ctx.setParamValue(key, value);
				}
			}
		}

	}


	/**
	 * 把一行的值和显示值追加到结果中，已出现的值不再重复追加
	 * 
	 * @param sb
	 * @param ddreq
	 * @param showCol
	 * @param valueCol
	 * @param num
	 * @param list
	 * @param row
	 * @return
	 */
	public static int filterResult(StringBuffer sb, String ddreq,
			String showCol, String valueCol, int num, List<Object> list, Row row) {

		Object valueObj = row.getData(valueCol);
		String value = (valueObj == null) ? "null" : valueObj.toString();
		Object showValueObj = row.getData(showCol);
		String showValue = (showValueObj == null) ? "null" : showValueObj
				.toString();

		if (!list.contains(value)) {
			if (ddreq != null) {
				Object temp = showValueObj;
				if (temp != null && !temp.toString().contains(ddreq)) {
					return num;
				}
			}

			if (num != 0) {
				sb.append(",");
			}
			num++;
			if (value.indexOf(",") >= 0 && showValue.indexOf(",") >= 0) {
				String valueArr[] = value.split(",");
				String showValueArr[] = showValue.split(",");
				for (int j = 0; j < valueArr.length && j < showValueArr.length; j++) {
					if (!list.contains(valueArr[j])) {
						num++;
						sb.append("[\"" + valueArr[j] + "\",\""
								+ showValueArr[j] + "\"]");
						if (j < valueArr.length - 1
								&& j < showValueArr.length - 1) {
							sb.append(",");
						}
						list.add(valueArr[j]);
					}
				}
				if (sb.charAt(sb.length() - 1) == ',') {// 跳过的值不留下逗号
					sb.deleteCharAt(sb.length() - 1);
				}
			} else {
				sb.append("[\"" + value + "\",\"" + showValue + "\"]");
				list.add(value);
			}
		}
		return num;
	}

	/**
	 * 读取报表定义并放入缓存
	 * 
	 * @param reportName
	 * @param argReport
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public static ReportEntry getReportEntry(String reportName, String argReport)
			throws Exception, IOException {

		IDataReader dr = null;
		InputStream is = null;
		dr = IOManagerUtils.getReader();
		String serverPath = Context.getMainDir() + "/" + argReport;
		serverPath = serverPath.replace("///", "/");
		serverPath = serverPath.replace("//", "/");
		is = dr.getInputStream(serverPath);
		if (is == null) {
			is = dr
					.getInputStream(PathUtils.getAppPhyPath() + "/"
							+ serverPath);
		}
		if (is == null) {
			is = dr.getInputStream(serverPath.replace(PathUtils.getAppPhyPath(), ""));
		}
		ReportDefine rd = (ReportDefine) ReportUtils.read(is);
		CacheManager cm = CacheManager.getInstance();
		ReportEntry entry = null;
		try {
			entry = cm.cacheReportDefine(argReport, rd);
		} catch (Exception e) {
			entry = cm.getReportEntry(argReport);
		}

		if (is != null) {
			is.close();
		}
		if (dr != null) {
			dr.close();
		}
		return entry;
	}
}
