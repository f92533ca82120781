/*
 * Builds and processes the JSON description of a common query panel that goes with a report
 * definition. getPanelJsonByRaq reads a report file, runs each SQL data set through a Context
 * filled with the report's parameter and macro defaults, and emits one group per data set with one
 * filter per result column. Request-side helpers fill filter values (editorArg) from request
 * parameters or a config JSON, and evaluate "="-prefixed expressions and relative date limits.
 * getFilterJSONFromParams turns a filled panel into an args string, macro values and SQL
 * where-clauses: getCondition builds each predicate through getValueStrByRaqType and
 * getConditionStr, and getFiltersForQuery joins the predicates. The only shared state is the
 * static DATETYPE map, which initDateType rebuilds on each call.
 */
package com.ixrotor.commonquery.utils;

import com.runqian.base4.util.SQLParser;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.runqian.report4.util.ReportUtils;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.model.DataSetFacotry;
import com.ixrotor.utils.IDataReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QryUtil {
	/**
	 * Maps the panel's date format notation to a SimpleDateFormat pattern; it is null until
	 * initDateType first runs and is replaced by a new map on every call.
	 */
	private static Map<String, String> DATETYPE;
	/**
	 * Range type codes compared with an editor config's limitValueRangeType in parseExp2Value;
	 * BCT, BCTNB, ACT and ACTNB fill in a date bound only when minDate and maxDate are both empty.
	 */
	private static String RANGETYPE_CI = "CI"; // custom range
	private static String RANGETYPE_BCT = "BCT"; // max date is the current date
	private static String RANGETYPE_BCTNB = "BCTNB"; // max date is the day before the current date
	private static String RANGETYPE_ACT = "ACT"; // min date is the current date
	private static String RANGETYPE_ACTNB = "ACTNB"; // min date is the day after the current date

	/**
	 * 把下拉框控件框的JSON字符串转到编辑器需要的字符串格式
	 * 
	 * @param configs 形如{"items":[{"disp":"启用","value":"E"},{"disp":"停用","value":"S"}],"selectIndex":0,
	 *            "editable":false}
	 * @return 形如selectIndex,1;启用,E;停用,S 的字符串 转码编码为UTF-8的字符串，以保证在request取该参数的时候不乱码
	 */
	public static String getDropDownListInfo(String configs) {
		// On a JSON error the stack trace is printed and whatever was appended so far is returned
		// without URL encoding.
		String rlt = "";
		try {
			JSONObject obj = new JSONObject(configs);
			int selectIndex = obj.getInt("selectIndex");
			// Example:
			// {"items":[{"disp":"A","value":"E"},{"disp":"B","value":"S"}],"selectIndex":0} gives
			// "selectIndex,0;A,E;B,S" before encoding; the check below leaves no trailing
			// semicolon.
			rlt += "selectIndex" + "," + selectIndex + ";";
			JSONArray arr = obj.getJSONArray("items");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject itemObj = arr.getJSONObject(i);
				String disp = itemObj.getString("disp");
				String value = itemObj.getString("value");
				rlt += disp + "," + value;
				if (i != arr.length() - 1) {
					rlt += ";";
				}
			}
			// URLEncoder also escapes the separators (comma becomes %2C, semicolon %3B), so the
			// receiver has to decode before splitting.
			rlt = URLEncoder.encode(rlt, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * 将复选框JSON串按编辑器所需格式转换
	 * 
	 * @param config 形如：{"on":"启用","off":"停用","title":"状态","align":"right"}的JSON串
	 * @return 形如：on,启用;off,停用;align,right;title,状态 的字符串（UTF-8编码）
	 */
	public static String getCheckBoxInfo(String config) {
		// Keys are written in the fixed order on, off, align, title whatever their order in the
		// input; each of the four is required, and a missing one leaves the partial, unencoded
		// string as the result.
		String rlt = "";
		try {
			JSONObject obj = new JSONObject(config);
			String onVal = obj.getString("on");
			rlt += "on,"+onVal+";";
			String offVal = obj.getString("off");
			rlt += "off,"+offVal+";";
			String alignVal = obj.getString("align");
			rlt += "align,"+alignVal+";";
			String titleVal = obj.getString("title");
			rlt += "title,"+titleVal;
			rlt = URLEncoder.encode(rlt, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * 为通用查询面板的默认值赋值，面板json串从请求参数中取得。
	 * 
	 * @param req
	 * @param jsonParamName 面板json串所在的请求参数名
	 * @return 返回通用查询面板的json串
	 */
	public static String procDefaultValue(HttpServletRequest req, String jsonParamName) {
		// A missing request parameter gives null, which procDefaultValueByJson turns into a null
		// result after logging to stderr.
		String jsonStr = req.getParameter(jsonParamName);
		return QryUtil.procDefaultValueByJson(req, jsonStr);
	}

	/**
	 * 为通用查询面板的默认值赋值
	 * 
	 * @param req
	 * @param jsonStr 通用查询面板的json串
	 * @return 返回通用查询面板的json串
	 */
	public static String procDefaultValueByJson(HttpServletRequest req, String jsonStr) {
		if (jsonStr == null || "".equals(jsonStr)) {
			System.err.println("通用查询面板 json 串错误");
			return null;
		}
		// Parameter map values are String arrays; setDefaultValue uses only the first element of
		// each.
		Map params = req.getParameterMap();
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
			// If the text parses but lacks groups, filters or name, the trace is printed and the
			// partly updated panel is still returned, because obj is already set.
			QryUtil.setDefaultValue(params, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj == null)
			return null;
		return obj.toString();
	}

	/**
	 * 用同名请求参数（Base64解码后）设置过滤字段的默认值
	 * 
	 * @param params
	 * @param obj
	 * @throws JSONException
	 */
	private static void setDefaultValue(Map params, JSONObject obj) throws JSONException {
		// Walks groups[*].filters[*]; a filter whose name matches a request parameter gets that
		// parameter's Base64-decoded first value as editorArg. Filters with no matching parameter
		// keep their current editorArg.
		JSONArray groupArr = obj.getJSONArray("groups");
		for (int i = 0; i < groupArr.length(); i++) {
			JSONArray fieldArr = groupArr.getJSONObject(i).getJSONArray("filters");
			for (int j = 0; j < fieldArr.length(); j++) {
				JSONObject o = fieldArr.getJSONObject(j);
				String temp = o.getString("name");
				if (params.containsKey(temp)) {
					String value = Base64Util.Base64Decode(((String[]) params.get(temp))[0]);
					o.put("editorArg", value);
				}
			}
		}
	}

	/*
	 * 形如:{"permissionParam1":{"value":"o-t-11"},"busiEntity":{"edit":false},"voucherType":{"edit":false,"value":"ZYD-ZYD"}, "bailType":{"edit":true,"value":"o-t-1"}}
	 */
	public static String procDefaultValueAndLock(String jsonStr, String filter) {
		// filter is a JSON object keyed by filter name; an entry's "value" becomes editorArg and
		// its "edit" is merged into the editorConfigArg JSON string. An empty or null filter
		// returns jsonStr untouched.
		if ("".equals(filter) || filter == null)
			return jsonStr;

		JSONObject obj = null;
		JSONObject config = null;
		try {
			obj = new JSONObject(jsonStr);
			config = new JSONObject(filter);
			JSONArray groupArr = obj.getJSONArray("groups");

			for (int i = 0; i < groupArr.length(); i++) {
				JSONArray fieldArr = groupArr.getJSONObject(i).getJSONArray("filters");

				for (int j = 0; j < fieldArr.length(); j++) {
					JSONObject temp_field = fieldArr.getJSONObject(j);
					JSONObject temp_config = null;
					// Filters not named in the config are left as they are, and config keys that
					// match no filter are ignored.
					if (config.has(temp_field.getString("name"))) {
						temp_config = config.getJSONObject(temp_field.getString("name"));
						if (temp_config.has("value")) {
							String val = temp_config.getString("value");
							temp_field.put("editorArg", val);
						}
						if (temp_config.has("edit")) {
							String edit = temp_config.getString("edit");
							String s=temp_field.getString("editorConfigArg");
							JSONObject o=null;
							// The filter must carry editorConfigArg, or getString throws. When it
							// is empty, a new object is built by splicing edit into JSON text, so
							// edit has to be a JSON literal such as true or false; otherwise the
							// existing config is parsed and its edit entry overwritten.
							if("".equals(s)){
								o = new JSONObject("{\"edit\":"+edit+"}");
							}else{
								o = new JSONObject(s);
								o.put("edit", edit);
							}
							// Stored back as a JSON string rather than a nested object, the same
							// form parseExp2Value reads.
							temp_field.put("editorConfigArg", o.toString());
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// obj is null only when jsonStr itself fails to parse; a later JSON error still yields the
		// partly modified panel.
		if (obj == null)
			return null;

		return obj.toString();
	}
	
	/**
	 * 根据swf模板及flashVar获取load swf的HTML代码
	 * 
	 * @param swfPath
	 *            swf模板的绝对路径
	 * @param flashVars
	 *            传递参数串
	 * @return 返回加载swf的HTML代码
	 */
	public static String getLoadSwfJS(String swfPath, String flashVars) {
		// Returns an HTML object element that embeds a Flash movie at a fixed 900 by 80 pixels.
		// swfPath and flashVars are placed inside double-quoted attribute values as given, so a
		// double quote in either would end the attribute.
		StringBuffer buf = new StringBuffer();
		buf.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\"");
		buf.append("id=\"TestJS\" width=\"900px\" height=\"80px\" ");
		buf.append("codebase=\"http://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab\">");
		buf.append("<param name=\"movie\" value=\"" + swfPath + "\" />");
		buf.append("<param name=\"quality\" value=\"high\" />");
		buf.append("<param name=\"units\" value=\"pixels\" />");
		buf.append("<param name=\"loop\" value=\"false\" />");
		buf.append("<param name=\"wmode\" value=\"window\" />");
		buf.append("<param name=\"bgcolor\" value=\"#ffffff\" />");
		buf.append("<param name=\"allowFullScreen\" value=\"true\" />");
		buf.append("<param name=\"allowScriptAccess\" value=\"sameDomain\" />");
		buf.append("<param name=\"FlashVars\" value=\"" + flashVars + "\" />");
		buf.append("</object>");
		return buf.toString();
	}

	/**
	 * 通过报表，来获取通用查询面板的JSON串
	 * 
	 * @param raqPath 报表存放路径
	 * @return 返回通用查询面板的JSON串
	 */
	public static String getPanelJsonByRaq(String raqPath) {
		// The layout values are fixed; only groups depends on the report. If reading the report
		// fails, the exception is printed and the panel is returned without a groups key.
		JSONObject panel = new JSONObject();
		try {
			panel.put("unitHeight", 10);
			panel.put("unitWidth", 10);
			panel.put("height", 500);
			panel.put("width", 800);
			panel.put("fieldnameWidth", 8);
			panel.put("fieldfontSize", 12);
			panel.put("groups", getGroups(raqPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return panel.toString();
	}

	/**
	 * 获取condition组的java描述
	 * 
	 * @param raqPath 报表相对于报表主目录的路径
	 * @return condition组的java描述
	 */
	private static JSONArray getGroups(String raqPath) throws Exception {
		JSONArray groups = new JSONArray();

		IDataReader dr = IOManagerUtils.getReader();
		// The report path is resolved under the report main directory, Context.getMainDir() plus
		// "/" plus raqPath, and opened through the data reader from IOManagerUtils.
		InputStream is = dr.getInputStream(Context.getMainDir() + "/" + raqPath);

		ReportDefine rd;
		try {
			rd = (ReportDefine) ReportUtils.read(is);
		} finally {
			// The stream is closed in finally, so it is released even when ReportUtils.read
			// throws.
			if (is != null)
				is.close();
		}
		// getDSGroup returns a new array, whose entries are copied one by one into groups.
		JSONArray groupArr = QryUtil.getDSGroup(rd);
		if (groupArr != null) {
			for (int i = 0; i < groupArr.length(); i++) {
				groups.put(groupArr.get(i));
			}
		}
		dr.close();
		return groups;
	}

	/**
	 * 根据报表中的数据集生成条件组及其过滤集。
	 * 
	 * @param rd raq报表对象
	 * @return 返回数据源的描述中过滤集的json数组
	 */
	private static JSONArray getDSGroup(ReportDefine rd) throws Exception {
		JSONArray groups = new JSONArray();

		// A fresh Context gets the report's parameter and macro defaults so that each data set's
		// SQL can be run to learn its columns.
		Context cxt = new Context();
		confParams(cxt, rd);
		confMacros(cxt, rd);

		DataSetMetaData dsmd = rd.getDataSetMetaData();
		MacroMetaData mmd = rd.getMacroMetaData();
		for (int i = 0; i < dsmd.getDataSetConfigCount(); i++) {
			JSONObject group = new JSONObject();

			DataSetConfig dsc = dsmd.getDataSetConfig(i);
			String dataSourceName = dsc.getDataSourceName();

			// A data set with no data source name takes the context default; this changes the
			// config in the report definition, and later lines read the name back from it.
			if ("".equals(dataSourceName) || dataSourceName == null)
				dsc.setDataSourceName(cxt.getDefDataSourceName());

			// A data set that is not SQL-based aborts the whole panel build; getPanelJsonByRaq
			// catches the exception.
			if (!(dsc instanceof SQLDataSetConfig)) {
				throw new Exception("数据集类型不是SQLDataSetConfig");
			}
			// The group name encodes the type that getGroupType later reads: "$DEFAULT_MACRO" has
			// no dots and becomes an sql group, while "source.macro.dataSet" has three parts and
			// becomes a macros group. When several macros occur in the SQL, the last one in macro
			// order wins; e.g. source "ds", data set "d1" and SQL containing ${m1} give
			// "ds.m1.d1".
			String title = "$DEFAULT_MACRO";
			// 条件组取数据集SQL中用到的宏，没有宏时为$DEFAULT_MACRO
			for (int m = 0; mmd != null && m < mmd.getMacroCount(); m++) {
				if (((SQLDataSetConfig) dsc).getSQL().indexOf("${" + mmd.getMacro(m).getMacroName() + "}") != -1) {
					title = dsc.getDataSourceName() + "." + mmd.getMacro(m).getMacroName() + "." + dsc.getName();
				}
			}
			group.put("name", title);
			group.put("title", title);
			group.put("dataSource", dsc.getDataSourceName());

			group.put("filters", getFilters(cxt, (SQLDataSetConfig) dsc));
			groups.put(group);
		}
		return groups;
	}

	/**
	 * 将报表中设计的参数设定到待读取的数据集中
	 * 
	 * @param cxt 上下文对象
	 * @param rd 重新读取的报表对象
	 */
	private static void confParams(Context cxt, ReportDefine rd) {
		// Copies each designed parameter value into the context under its parameter name; with no
		// parameter metadata the context is left unchanged.
		String paramOrMocrName = "";
		String paramOrMocrValue = "";

		ParamMetaData pmd = rd.getParamMetaData();
		if (pmd != null) {
			int count = pmd.getParamCount();
			for (int i = 0; i < count; i++) {
				paramOrMocrName = pmd.getParam(i).getParamName();
				paramOrMocrValue = pmd.getParam(i).getValue();

				cxt.setParamValue(paramOrMocrName, paramOrMocrValue);
			}
		}
	}

	/**
	 * 将报表中设计的宏设定到待读取的数据集中
	 * 
	 * @param cxt 上下文对象
	 * @param rd 重新读取的报表对象
	 */
	private static void confMacros(Context cxt, ReportDefine rd) {
		// A macro without a value gets "1=1", so that ${name} placed in a where clause still gives
		// valid SQL that is true for every row while the columns are read.
		String paramOrMocrName = "";
		String paramOrMocrValue = "";

		MacroMetaData mmd = rd.getMacroMetaData();
		if (mmd != null) {
			for (int i = 0; i < mmd.getMacroCount(); i++) {
				paramOrMocrName = mmd.getMacro(i).getMacroName();
				paramOrMocrValue = mmd.getMacro(i).getMacroValue();

				if (paramOrMocrValue == null)
					paramOrMocrValue = "1=1";
				cxt.setMacroValue(paramOrMocrName, paramOrMocrValue);
			}
		}
	}

	/**
	 * 封装过滤集合。
	 * 
	 * @param cxt
	 * @param sdsc
	 * @return
	 */
	private static JSONArray getFilters(Context cxt, SQLDataSetConfig sdsc) throws Exception {
		JSONArray filters = new JSONArray();
		// The context default data source is switched to this data set's source before the data
		// set is created; the same Context is shared by every data set in getDSGroup.
		cxt.setDefDataSourceName(sdsc.getDataSourceName());
		SQLDataSetFactory sdf = new SQLDataSetFactory();
		DataSet dataset = sdf.createDataSet(cxt, sdsc, true);

		IAliasManager aliasMgr = AliasManagerUtils.newAliasManager();
		if (dataset != null) {
			int[] types = dataset.getColType();
			String[] names = dataset.getColNames();
			AliasManager aliasManager = AliasManager.getInstance();
			String lang = aliasManager.getDefAlias();
			// Columns are read from index 1, so position 0 of getColNames and getColType is
			// skipped; getFieldName, dispCounter and isOverlap use the same 1-based positions.
			for (int j = 1; j < names.length; j++) {
				JSONObject obj = new JSONObject();

				String name = getFieldName(j, names, sdsc);
				// The display title is looked up by data source, data set name and raw column
				// name, in the default alias language from AliasManager.
				String alias = aliasMgr.getDSFieldAlias(sdsc.getDataSourceName(), dataset.getDataSetName(), names[j],
						lang);

				obj.put("name", name); // 字段名称
				obj.put("title", alias); // 字段名称的显示名称
				obj.put("compare", 1); // 比较关系的相关序号，默认为1 想下文有描述
				obj.put("dataType", Types.getTypeBySQLType(types[j])); // 字段的数据类型对应的数值
				obj.put("editor", ""); // 字段编辑器的类型，默认为空
				obj.put("editorConfig", "");// 字段编辑器的配置信息，默认为空
				// Filters stay out of query building while condition is 0, because
				// setCondition2Group and the filter-joining methods skip condition "0".
				obj.put("condition", 0); // 该字段是否设定到与之相关的数据源的描述的归集，默认为否
				obj.put("quickQuery", 0); // 该字段是否快速查询的归集，默认为否
				obj.put("similarFields", "");// 相似字段，比较关系参考该字段
				obj.put("editorArg", ""); // 查询时，字段的值
				obj.put("editorConfigArg", ""); // 查询时，字段编辑器的配置信息
				obj.put("leftBrace", 0); // 左括号的数量
				obj.put("rightBrace", 0); // 右括号的数量
				obj.put("logic", 0); // 逻辑关系的数值，如and对应0，or对应1
				obj.put("row", -1); // 字段显示所在的行，默认为-1
				obj.put("col", -1); // 字段显示所在的列，默认为-1
				filters.put(obj);
			}
		}
		return filters;
	}

	/**
	 * 解决字段同名问题
	 * 
	 * @param j
	 * @param name
	 * @param sdsc
	 * @return 返回字段名称，有可能带表名前缀
	 */
	private static String getFieldName(int j, String[] name, SQLDataSetConfig sdsc) {
		// A column name that occurs more than once is prefixed with one comma-separated entry from
		// clause 1 of the SQL (as returned by SQLParser.getClause), chosen by how many earlier
		// columns share the name. Example: names [x, id, name, id] and clause "t1, t2" turn column
		// 1 into "t1.id" (count 0) and column 3 into "t2.id" (count 1).
		String rlt = name[j];
		if (QryUtil.isOverlap(j, name)) {
			String sql = sdsc.getSQL();
			String clause = SQLParser.getClause(sql, 1);
			// 获取到的clause应如xx.xt_use t,xx.a xt
			int count = QryUtil.dispCounter(j, name);
			String tableName = clause.split(",")[count];
			tableName = tableName.trim();
			rlt = tableName + "." + rlt;
		}
		return rlt;
	}

	/**
	 * 统计pos之前与其同名的字段个数
	 * 
	 * @param pos
	 * @param name
	 * @return
	 */
	private static int dispCounter(int pos, String[] name) {
		// Positions outside 1..length-1 give 0; counting starts at index 1 to match the skipped
		// column 0. Example: ["", "a", "b", "a", "a"] with pos 4 gives 2.
		if (pos < 1 || pos >= name.length)
			return 0;
		int counter = 0;
		for (int i = 1; i < pos; i++) {
			if (name[i].equals(name[pos]))
				counter++;
		}
		return counter;
	}

	/**
	 * 判断列名是否重复
	 * 
	 * @param j
	 * @param name
	 * @return
	 */
	private static boolean isOverlap(int j, String[] name) {
		// True when any other column from index 1 on has the same name; index 0 is not compared,
		// and the comparison is the case-sensitive String.equals.
		boolean rlt = false;
		for (int i = 1; i < name.length; i++) {
			if (i == j)
				continue;
			if (name[i].equals(name[j])) {
				rlt = true;
				break;
			}
		}
		return rlt;
	}

	/*
	 * 功 能: 表达式转换为日期字符串, 并计算值
	 */
	public static String parseExp2Value(String jsonContent) {
		// Only filters with condition 1 change. editorArg and editorArgDisp are split on the "-_-"
		// range separator, each part starting with "=" is evaluated as a report expression, and
		// the parts are joined again with "-_-". A date editor with limitValueRange may also get a
		// bound computed from today.
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			JSONArray groups = jsonObject.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				JSONArray filters = group.getJSONArray("filters");
				for (int j = 0; j < filters.length(); j++) {
					JSONObject filter = filters.getJSONObject(j);
					// The value is unused; its only effect is that a filter without a name raises
					// JSONException, which ends the conversion.
					filter.getString("name");
					int condition = filter.getInt("condition");
					if (condition == 1) {
						String editorArg = filter.has("editorArg") ? filter.getString("editorArg") : "";
						String editorArgDisp = filter.has("editorArgDisp") ? filter.getString("editorArgDisp") : "";
						String[] editorArgArr = editorArg.split("-_-");
						// A value of exactly "-_-" splits into an empty array and is kept as it
						// is; an empty value splits into one empty part and stays empty.
						String editorArgTemp = "-_-".equals(editorArg) && editorArgArr.length == 0 ? editorArg
								: (editorArgArr[0].indexOf("=") == 0 ? getCalcExpValue("a" + editorArgArr[0])
										: editorArgArr[0]);
						filter.put("editorArg", editorArgTemp);
						// Only a two-part value keeps a second part; with three or more parts only
						// the first is kept. Example: "=x-_-b" becomes the value of x, then
						// "-_-b".
						if (editorArgArr.length == 2) {
							editorArgTemp += "-_-"
									+ (editorArgArr[1].indexOf("=") == 0 ? getCalcExpValue("a" + editorArgArr[1])
											: editorArgArr[1]);
							filter.put("editorArg", editorArgTemp);
						}
						
						String[] editorArgDispArr = editorArgDisp.split("-_-");
						String editorArgDispTemp = "-_-".equals(editorArgDisp) && editorArgDispArr.length == 0 ? editorArgDisp
								: (editorArgDispArr[0].indexOf("=") == 0 ? getCalcExpValue("a" + editorArgDispArr[0])
										: editorArgDispArr[0]);
						filter.put("editorArgDisp", editorArgDispTemp);
						if (editorArgDispArr.length == 2) {
							editorArgDispTemp += "-_-"
									+ (editorArgDispArr[1].indexOf("=") == 0 ? getCalcExpValue("a" + editorArgDispArr[1])
											: editorArgDispArr[1]);
							filter.put("editorArgDisp", editorArgDispTemp);
						}

						// editorConfigArg holds JSON as a string; dates are filled in only when
						// limitValueRange is true and a format is set.
						if (filter.has("editorConfigArg")) {
							String editorConfigArgStr = filter.getString("editorConfigArg");
							if (!"".equals(editorConfigArgStr)) {
								JSONObject editorConfigArg = new JSONObject(editorConfigArgStr);
								boolean limitValueRange = editorConfigArg.has("limitValueRange") ? editorConfigArg
										.getBoolean("limitValueRange") : false;
								if (limitValueRange) {
									String format = editorConfigArg.has("format") ? editorConfigArg.getString("format")
											: "";
									String minDate = editorConfigArg.has("minDate") ? editorConfigArg
											.getString("minDate") : "";
									String maxDate = editorConfigArg.has("maxDate") ? editorConfigArg
											.getString("maxDate") : "";
									String limitValueRangeType = editorConfigArg.has("limitValueRangeType") ? editorConfigArg
											.getString("limitValueRangeType") : "";
									if (!"".equals(format)) {
										if (RANGETYPE_CI.equals(limitValueRangeType)) {// 自定义
											initDateType();
											format = DATETYPE.get(format);
											if (minDate.indexOf("=") == 0) {
											}
											if (maxDate.indexOf("=") == 0) {
											}
										} else if (RANGETYPE_BCT.equals(limitValueRangeType) && "".equals(minDate)
												&& "".equals(maxDate)) {
											editorConfigArg.put("maxDate", getCurDate());
										} else if (RANGETYPE_BCTNB.equals(limitValueRangeType) && "".equals(minDate)
												&& "".equals(maxDate)) {
											editorConfigArg.put("maxDate", getPreDate());
										} else if (RANGETYPE_ACT.equals(limitValueRangeType) && "".equals(minDate)
												&& "".equals(maxDate)) {
											editorConfigArg.put("minDate", getCurDate());
										} else if (RANGETYPE_ACTNB.equals(limitValueRangeType) && "".equals(minDate)
												&& "".equals(maxDate)) {
											editorConfigArg.put("minDate", getNextDate());
										}
									}
								}
								filter.put("editorConfigArg", editorConfigArg.toString());
							}
						}
					}
				}
			}
			// Reached only when every group was processed; on a JSONException the original
			// jsonContent is returned and the changes made so far are dropped.
			jsonContent = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonContent;
	}

	/*
	 * 功 能: 取得当前日期 返回值: 当前日期
	 */
	private static String getCurDate() {
		// Uses the JVM default time zone; getPreDate and getNextDate use the same yyyy-MM-dd
		// pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return sdf.format(date);
	}

	/*
	 * 功 能: 取得当前日期的前一天 返回值: 当前日期的前一天
	 */
	private static String getPreDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries, so the day before the first of a
		// month is the last day of the previous month.
		calendar.add(Calendar.DATE, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/*
	 * 功 能: 取得当前日期的后一天 返回值: 当前日期的后一天
	 */
	private static String getNextDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/*
	 * 功 能: 根据表达式及格式，求表达式的值
	 */
	private static void calcExpDate(JSONObject editorConfigArg, String format, String dateStr, String key)
			throws JSONException {
		// The expression is evaluated with the "a" prefix, then parsed and reformatted with
		// format; when formatDate returns null, the key is set to key plus "Error", e.g.
		// "minDateError".
		dateStr = getCalcExpValue("a" + dateStr);
		dateStr = formatDate(format, dateStr);
		if (null != dateStr) {
			editorConfigArg.put(key, dateStr);
		} else {
			editorConfigArg.put(key, key + "Error");
		}
	}

	/*
	 * 功 能: 初始化日期类型
	 */
	private static void initDateType() {
		// The panel notation writes hours as JJ and minutes as NN, which map to HH and mm; e.g.
		// "YYYY-MM-DD JJ:NN" becomes "yyyy-MM-dd HH:mm". A format not in the map gives null from
		// get.
		DATETYPE = new HashMap<String, String>();
		DATETYPE.put("YYYY-MM-DD JJ:NN:SS", "yyyy-MM-dd HH:mm:ss");
		DATETYPE.put("YYYY-MM-DD JJ:NN", "yyyy-MM-dd HH:mm");
		DATETYPE.put("YYYY-MM-DD", "yyyy-MM-dd");
		DATETYPE.put("YYYY-MM", "yyyy-MM");
	}

	/*
	 * 功 能: 格式化日期
	 */
	private static String formatDate(String format, String dateStr) {
		// Parsing and formatting with the same pattern puts the text in that pattern's form; a
		// parse failure is logged and gives null.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date date = sdf.parse(dateStr);
			return sdf.format(date);
		} catch (Exception e) {
			GEZLoggerManager.log("通用查询", GEZLoggerManager.LOGLEVEL_ERROR, "错误方法：QryUtil.formatDate");
			return null;
		}
	}

	/**
	 * 根据 "=年" 这类（如："a=year(now())"）的表达式计算出值并根据原来的类型返回结果 如："2012"
	 * 
	 * @param srcValue 表达式
	 * @return 根据表达式求出值并根据原来的类型返回结果
	 */
	public static String getCalcExpValue(String srcValue) {
		// The expression is calculated in a new, empty Context. If calculation throws or gives
		// null, the input is returned unchanged, "a" prefix included, e.g. "a=bad(" comes back as
		// "a=bad(".
		String rlt = "";
		Context ctx = new Context();
		Expression expression = new Expression(ctx, srcValue);
		Object result = null;
		try {
			result = Variant2.getValue(expression.calculate(ctx, false), false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null) {
			rlt = Variant2.toString(result);
		} else {
			rlt = srcValue;
		}
		return rlt;
	}

	/**
	 * 获取请求参数
	 * 
	 * @param request
	 * @param paramName
	 * @return String
	 */
	public static String parseRequsetParam(HttpServletRequest request, String paramName) {
		// A missing parameter gives ""; a present one is trimmed.
		return request.getParameter(paramName) == null ? "" : request.getParameter(paramName).trim();
	}

	/**
	 * 根据request获取过滤参数的JSON对象
	 * 
	 * @param req
	 * @throws JSONException
	 */
	public static JSONObject getFilterJSONFromReq(HttpServletRequest req) throws JSONException {
		JSONObject rsObj = new JSONObject();
		// Each value is read by parameter name and Base64-decoded through Base64Util; iqs is true
		// only when the decoded text is "true", ignoring case, as Boolean.valueOf rules.
		String commonQueryContent = Base64Util.Base64Decode("commonQueryContent", req);
		String conditions = Base64Util.Base64Decode("conditions", req);
		boolean iqs = Boolean.valueOf(Base64Util.Base64Decode("iqs", req));
		String iqsValues = Base64Util.Base64Decode("iqsValues", req);
		String queryMode = Base64Util.Base64Decode("queryMode", req);
		String dbType = Base64Util.Base64Decode("dbType", req);
		getFilterJSONFromParams(rsObj, commonQueryContent, conditions, iqs, iqsValues, queryMode, dbType);
		return rsObj;
	}
	
	/**
	 * 根据相关参数获取过滤参数的JSON对象
	 * 
	 * @param rsObj 存放结果的JSON对象
	 * @throws JSONException
	 */
	public static void getFilterJSONFromParams(JSONObject rsObj, String commonQueryContent,  String conditions, boolean iqs, 
			String iqsValues, String queryMode, String dbType) throws JSONException {

		// On success rsObj holds "args" (a string), "macros" (an array of name/value objects) and
		// "sql" (an array of dsName/value objects), each defaulting to "" or an empty array below.
		// conditions is written into each group's filters before the group type is read from its
		// name; a later args group replaces an earlier one.
		JSONObject commonQueryObj = new JSONObject(commonQueryContent);
		JSONArray groups = commonQueryObj.getJSONArray("groups");
		List macrosList = new ArrayList();
		List sqlList = new ArrayList();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = QryUtil.setCondition2Group(groups.getJSONObject(i), conditions);
			String groupType = getGroupType(group.getString("name"));
			if ("args".equals(groupType)) {
				rsObj.put("args", getArgs(group));
			} else if ("macros".equals(groupType)) {
				JSONObject macro = getMacros(group, iqs, iqsValues, queryMode, dbType);
				// A macro whose value is just "1=1", meaning no active condition, is left out;
				// otherwise rsObj.macros is rewritten with the growing list.
				if (macro.has("value") && !"1=1".equals(macro.getString("value").trim())) {
					macrosList.add(macro);
					rsObj.put("macros", macrosList.toArray());
				}
			} else if ("sql".equals(groupType)) {
				sqlList.add(getSql(group, iqs, iqsValues, queryMode, dbType));
				rsObj.put("sql", sqlList.toArray());
			} else {
				throw new RuntimeException("未知条件组类型");
			}
		}
		List newList = new ArrayList();
		if (!rsObj.has("args")) {
			rsObj.put("args", "");
		}
		if (!rsObj.has("macros")) {
			rsObj.put("macros", newList.toArray());
		}
		if (!rsObj.has("sql")) {
			rsObj.put("sql", newList.toArray());
		}
	}
	
	/**
	 * 根据默认通用查询信息获取过滤参数的JSON对象
	 * 
	 * @param commonQueryContent 通用查询面板的json串
	 * @throws JSONException
	 */
	public static JSONObject getDefaultFilterJSON(String commonQueryContent) throws JSONException {
		// Builds the query with conditions taken from getConditionsJsonObject, quick query off,
		// the panel's queryMode (default "0") and dbType "13"; the result holds the query under
		// "query" and the conditions object under "condition".
		JSONObject defaultFilterJSON=new JSONObject();
		JSONObject queryJSON = new JSONObject();
		JSONObject commonQueryObj = new JSONObject(commonQueryContent);
		String conditions="";
		JSONObject conditionJsonObject=getConditionsJsonObject(commonQueryObj);
		conditions=spellConditionStr(conditionJsonObject);
		String queryMode = commonQueryObj.has("queryMode") ? commonQueryObj.getString("queryMode") : "0";
		getFilterJSONFromParams(queryJSON, commonQueryContent, conditions, false, "", queryMode, "13");
		defaultFilterJSON.put("query", queryJSON);
		defaultFilterJSON.put("condition", conditionJsonObject);
		return defaultFilterJSON;
	}
	
	/**
	 * 遍历条件字段，返回前台条件的JSON对象（当前不填入任何条件）
	 * 
	 * @param commonQueryObj
	 */
	private static JSONObject getConditionsJsonObject(JSONObject commonQueryObj) {
		// The returned object gets no entries, so spellConditionStr receives an empty object.
		// Filters with condition "1" are only read, so one lacking title or editorArg raises a
		// JSONException, which is printed.
		JSONObject conditionJsonObject=new JSONObject();
		try {
			JSONArray groupJsonArray = commonQueryObj.getJSONArray("groups");
			for(int i=0;i<groupJsonArray.length();i++){
				JSONObject groupJsonObject=groupJsonArray.getJSONObject(i);
				JSONArray filterJsonArrays=groupJsonObject.getJSONArray("filters");
				for(int j=0; j<filterJsonArrays.length(); j++){
					JSONObject filterObject=filterJsonArrays.getJSONObject(j);
					String condition=filterObject.getString("condition");
					if("1".equals(condition)){
						filterObject.getString("title");
						filterObject.getString("editorArg");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return conditionJsonObject;
	}

	/** 
	 * 拼接前台条件返回字符串
	 * @param conditionJson
	 * @return
	 */
	private static String spellConditionStr(JSONObject conditionJson) {
		// Joins entries as key=value pairs separated by "&", the form setCondition2Group parses;
		// e.g. {a:1, b:x} gives "a=1&b=x" in the key iterator's order. An empty object gives "".
		StringBuffer conditionStr=new StringBuffer();
		String rtnString="";
		try {
			Iterator keys = conditionJson.keys();
			while(keys.hasNext()){
				String key = String.valueOf(keys.next());
				String value = String.valueOf(conditionJson.get(key));
				conditionStr.append(key+"="+value+"&");
			}
			if(conditionStr.length()>0){
				rtnString=conditionStr.substring(0,conditionStr.length()-1);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtnString;
	}

	/**
	 * 把前台传过来的条件设定到与之相关的数据源的描述的过滤集。
	 * 
	 * @param group 相关数据源的描述
	 * @param conditions 前台传过来的条件串
	 * @return 返回把前台传过来的条件设定到与之相关的数据源的描述的过滤集
	 */
	private static JSONObject setCondition2Group(JSONObject group, String conditions) throws JSONException {
		// conditions is "name=value&name=value". Everything after the first "=" is the value, so
		// "f=a=b" gives name f and value "a=b", while "f" or "f=" gives "". An "&" inside a value
		// would split it. Filters with condition "0" are skipped, the first pair with a matching
		// name wins, and filters not mentioned keep their editorArg.
		String[] conditionArray = conditions.split("&");
		JSONArray filters = group.getJSONArray("filters");

		for (int j = 0; j < filters.length(); j++) {
			JSONObject filter = filters.getJSONObject(j);
			if ("0".equals(filter.getString("condition")))
				continue;
			for (String conditionInfo : conditionArray) {
				String[] conditionInfoArry = conditionInfo.split("=");
				String conditionName = conditionInfoArry[0];
				String conditionValue = "";
				if (conditionInfoArry.length==2){
					conditionValue = conditionInfoArry[1];
				}else if(conditionInfoArry.length>2){
					conditionValue = conditionInfo.substring(conditionInfo.indexOf("=")+1);
				}
				String filterName = filter.getString("name");
				if (filterName.equals(conditionName)) {
					filter.put("editorArg", conditionValue);
					break;
				}
			}
		}
		return group;
	}

	/**
	 * 根据条件组名判断条件组类型
	 * 
	 * @param name 条件组名
	 * @return 返回条件组的类型
	 */
	private static String getGroupType(String name) {
		// The literal name "参数" marks the args group; a name with exactly three dot-separated
		// parts, as getDSGroup builds for macro groups, is macros, and anything else,
		// "$DEFAULT_MACRO" included, is sql.
		String rsStr = "";
		if ("参数".equals(name)) {
			rsStr = "args";
		} else {
			String[] nArray = name.split("\\.");
			if (nArray.length == 3) {
				rsStr = "macros";
			} else {
				rsStr = "sql";
			}
		}
		return rsStr;
	}

	/**
	 * 把前台传递的参数按报表条件设计格式封装
	 * 
	 * @param group 条件归集集合
	 * @return 返回封装的结果
	 */
	private static String getArgs(JSONObject group) throws JSONException {
		// Args filters are joined with ";" without quick query; getValueStrByRaqType passes args
		// values through unquoted.
		JSONArray filters = group.getJSONArray("filters");
		String divider = ";";
		String category = "args";
		return QryUtil.getFilters(filters, divider, category);
	}

	/**
	 * 设置宏
	 * 
	 * @param group
	 * @return
	 */
	private static JSONObject getMacros(JSONObject group, boolean iqs, String iqsValue, String queryMode, String dbType)
			throws JSONException {
		JSONObject rsObj = new JSONObject();
		// The group name has the form source.macro.dataSet, so index 1 is the macro name; the
		// third part of the title becomes the table alias swapped into column prefixes, e.g.
		// "ds.m1.t" gives macro "m1" and alias "t".
		String macroname = group.getString("name").split("\\.")[1];
		String title = group.getString("title");
		String[] arr = title.split("\\.");
		String tableAlias = "";
		if (arr.length == 3) {
			tableAlias = arr[2];
		}
		String macrovalue = getFiltersForQuery(tableAlias, group.getJSONArray("filters"), "macros", iqs, iqsValue,
				queryMode, dbType);
		rsObj.put("name", macroname);
		rsObj.put("value", macrovalue);
		return rsObj;
	}

	/**
	 * 设置数据集
	 * 
	 * @param group
	 * @return
	 */
	private static JSONObject getSql(JSONObject group, boolean iqs, String iqsValue, String queryMode, String dbType)
			throws JSONException {
		JSONObject rsObj = new JSONObject();
		// dsName is the whole group name, e.g. "$DEFAULT_MACRO"; no table alias is applied to sql
		// groups.
		String dataSource = group.getString("name");
		JSONArray filters = group.getJSONArray("filters");
		String value = getFiltersForQuery("", filters, "sql", iqs, iqsValue, queryMode, dbType);
		rsObj.put("dsName", dataSource);
		rsObj.put("value", value);
		return rsObj;
	}

	/**
	 * 获取过滤集，此种形况为报表、参数、数据集
	 * 
	 * @param filters 过滤集
	 * @param divider 分隔符
	 * @param category 过滤集的类型
	 * @return 返回过滤集合
	 */
	private static String getFilters(JSONArray filters, String divider, String category) throws JSONException {
		// Non-empty conditions of active filters are joined with divider, and the trailing divider
		// is cut at its last occurrence. An empty result becomes "1=1" only for the macros
		// category, so args stays "".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < filters.length(); i++) {
			JSONObject filter = filters.getJSONObject(i);
			if (!"0".equals(filter.getString("condition"))) {
				String temp = getCondition("", filter, category, false, null, null);
				if (!"".equals(temp)) {
					buffer.append(temp).append(divider);
				}
			}
		}
		String rsStr = buffer.toString();
		if (!"".equals(rsStr)) {
			rsStr = rsStr.substring(0, rsStr.lastIndexOf(divider));
		} else {
			if ("macros".equals(category)) {
				rsStr = "1=1";
			}
		}
		return rsStr;
	}

	/**
	 * 获取过滤条件。此条件为所有情况的封装结果
	 * 
	 * @param tableAlias
	 * @param filter 当前判断的过滤对象
	 * @param category 过滤集的类型
	 * @param iqs 是否快速查询
	 * @param iqsValue 快速查询的值
	 * @return 返回过滤后的结果
	 */
	private static String getCondition(String tableAlias, JSONObject filter, String category, boolean iqs,
			String iqsValue, String dbType) throws JSONException {
		// In quick-query mode only filters with quickQuery "1" take part; they use iqsValue as
		// their value, compare 9 (like) and quote strings directly. Otherwise editorArg is split
		// on "-_-" into start and end values.
		if (iqs && !"1".equals(filter.getString("quickQuery")))
			return "";
		// A non-empty fieldName overrides name as the SQL column.
		String fieldName = filter.has("fieldName") && !"".equals(filter.getString("fieldName")) ? filter
				.getString("fieldName") : filter.getString("name");
		String[] v = new String[] { "", "" };
		// An editorArg of exactly "-_-" leaves two empty values and hence no condition; a value
		// without the separator gives one element, so value2 stays "".
		if (filter.getString("editorArg") != null && !"-_-".equals(filter.getString("editorArg"))) {
			v = filter.getString("editorArg").split("-_-");
		}
		v[0] = iqs && "1".equals(filter.getString("quickQuery")) ? iqsValue : v[0];
		String value = iqs && "1".equals(filter.getString("quickQuery")) ? ("".equals(v[0]) ? "" : "'"
				+ v[0].replace("'", "''") + "'") : getValueStrByRaqType(v[0], filter.getInt("dataType"), category, dbType);

		// A filter with no value adds nothing, so even the null checks (compare 7 and 8) appear
		// only when a value is present.
		if ("".equals(value))
			return "";

		String value2 = "";
		if (v.length > 1) {
			v[1] = iqs && "1".equals(filter.getString("quickQuery")) ? iqsValue : v[1];
			value2 = getValueStrByRaqType(v[1], filter.getInt("dataType"), category, dbType);
			// Ranges 11 to 14 need both ends; a missing end value drops the condition.
			if (filter.getInt("compare") == 11 || filter.getInt("compare") == 12 || filter.getInt("compare") == 13
					|| filter.getInt("compare") == 14) {
				if (value2 == "") {
					return "";
				}
			}
		}
		String rlt = "";
		int compare = filter.getInt("compare");
		// For data type 1 or 11, outside args, with a comma in the formatted value and compare not
		// already 15 or 16: equals becomes in (15) and not-equals becomes not in (16). E.g. type
		// 11, compare 1 and editorArg "A,B" give "col in ('A','B')". For type 11 with another
		// compare, the raw text is quoted as one literal, "'A,B'".
		if ((filter.getInt("dataType") == 1 || filter.getInt("dataType") == 11) && value.indexOf(",") != -1
				&& filter.getInt("compare") != 15 && filter.getInt("compare") != 16 && !"args".equals(category)) {
			if (filter.getInt("compare") == 1) {
				compare = 15;
			} else if (filter.getInt("compare") == 2) {
				compare = 16;
			} else if (filter.getInt("dataType") == 11) {
				value = "'" + v[0].replace("'", "''") + "'"; // 非等于/不等于时逗号是值的一部分
			}
			rlt = QryUtil.getConditionStr(tableAlias, fieldName,
					iqs && "1".equals(filter.getString("quickQuery")) ? 9 : compare, value, value2);
		} else {
			rlt = QryUtil.getConditionStr(tableAlias, fieldName,
					iqs && "1".equals(filter.getString("quickQuery")) ? 9 : filter.getInt("compare"), value, value2);
		}

		// For macros and sql, every comma-separated similar field gets the same comparison, using
		// the possibly remapped compare, and all are or-ed in parentheses, e.g. "(a='x' or
		// b='x')".
		if ("macros".equals(category) || ("sql".equals(category))) {
			String sf = filter.getString("similarFields");
			if (sf != null && !"".equals(sf)) {
				String[] similarFields = sf.split(",");
				for (int j = 0; j < similarFields.length; j++) {
					String similarFieldsCondition = QryUtil.getConditionStr(tableAlias, similarFields[j],
							iqs && "1".equals(filter.getString("quickQuery")) ? 9 : compare, value, value2);
					rlt += " or " + similarFieldsCondition;
				}
				rlt = "(" + rlt + ")";
			}
		}

		return rlt;
	}

	/**
	 * 获取有快速查询标记的过滤集
	 * 
	 * @param filters 过滤集
	 * @param category 过滤集的类型
	 * @param iqs 是否快速查询
	 * @param iqsValue 快速查询的值
	 * @param queryMode 查询的模式：0时条件间以and连接，否则按括号和逻辑关系组合
	 * @return 返回过滤集的结果
	 */
	private static String getFiltersForQuery(String tableAlias, JSONArray filters, String category, boolean iqs,
			String iqsValue, String queryMode, String dbType) throws JSONException {
		// Quick query follows a predicate with " or " while a later active quick-query filter
		// exists and " and " otherwise, then wraps the result in parentheses. queryMode "0" joins
		// predicates with " and ". Any other mode adds per filter its leftBrace count of "(", the
		// predicate or " 1=1 ", its rightBrace count of ")" and its logic word, so bracket balance
		// rests on those counts.
		String rlt = "";
		int len = filters.length();
		for (int i = 0; i < len; i++) {
			JSONObject filter = filters.getJSONObject(i);
			if (!"0".equals(filter.getString("condition"))) {
				String temp = getCondition(tableAlias, filter, category, iqs, iqsValue, dbType);
				if (iqs) {
					if (!"".equals(temp)) {
						rlt += temp;
						if (i + 1 < len) {
							JSONObject nextFilter = getNextFilter(i, filters);
							if (nextFilter != null) {
								rlt += " or ";
							} else {
								rlt += " and ";
							}
						} else {
							rlt += " and ";
						}
					}
				} else {
					if ("0".equals(queryMode)) {
						if (!"".equals(temp)) {
							rlt += temp;
							rlt += " and ";
						}
					} else {
						if (!"".equals(temp)) {
							rlt += QryUtil.getBrace("left", filter.getInt("leftBrace")) + temp
									+ QryUtil.getBrace("right", filter.getInt("rightBrace"))
									+ QryUtil.getLogic(filter.getInt("logic"));
						} else {
							rlt += QryUtil.getBrace("left", filter.getInt("leftBrace")) + " 1=1 "
									+ QryUtil.getBrace("right", filter.getInt("rightBrace"))
									+ QryUtil.getLogic(filter.getInt("logic"));
						}
					}
				}
			}
		}// end for

		// Only one trailing connective is cut, and an empty result becomes "1=1". Example with
		// queryMode 1: filter a (leftBrace 1, logic 1) and filter b (rightBrace 1, logic 0) build
		// "(a or b) and ", which ends as "(a or b)".
		if (!"".equals(rlt)) {
			if (rlt.endsWith(" and ")) {
				rlt = rlt.substring(0, rlt.lastIndexOf(" and "));
			}
			if (rlt.endsWith(" or ")) {
				rlt = rlt.substring(0, rlt.lastIndexOf(" or "));
			}
		} else {
			rlt = (!"macros".equals(category)) ? "1=1" : "1=1";
		}
		if (iqs) {
			rlt = "(" + rlt + ")";
		}
		return rlt;
	}

	/**
	 * 获取当前过滤对象的下一个条件
	 * 
	 * @param index
	 * @param filters
	 * @return 返回当前过滤对象的下一个条件
	 */
	private static JSONObject getNextFilter(int index, JSONArray filters) throws JSONException {
		// Returns the first later filter whose condition is not "0" and whose quickQuery is "1",
		// or null when there is none.
		for (int i = index + 1; i < filters.length(); i++) {
			JSONObject tf = filters.getJSONObject(i);
			if (!"0".equals(tf.getString("condition"))) {
				if ("1".equals(tf.getString("quickQuery"))) {
					return tf;
				}
			}
		}
		return null;
	}

	/**
	 * 根据类型、数量来设定相关的(或)字符
	 * 
	 * @param type 左或右
	 * @param num 括号的数量
	 * @return 返回()组成括号
	 */
	private static String getBrace(String type, int num) {
		// A count of zero or less, or a type other than left or right, gives "".
		String result = "";
		String signal = "(";
		if ("left".equals(type)) {
			signal = "(";
		} else if ("right".equals(type)) {
			signal = ")";
		} else {
			return result;
		}

		for (int i = 0; i < num; i++) {
			result += signal;
		}
		return result;
	}

	/**
	 * 获取逻辑关系
	 * 
	 * @param type
	 * @return 返回 and 或 or
	 */
	private static String getLogic(int type) {
		// Logic 1 gives " or "; every other value gives " and ".
		String result = " and ";
		if (type == 1) {
			result = " or ";
		}
		return result;
	}

	/**
	 * 根据raq类型把值转为字符串
	 * 
	 * @param value
	 * @param type
	 * @param category
	 * @return 返回raq类型的字符串串
	 */
	private static String getValueStrByRaqType(String value, int type, String category, String dbType)
			throws JSONException {
		// null, "undefined" and "" all give "", which makes getCondition drop the filter. For the
		// args category the value is returned raw in every branch.
		if (value == null || "undefined".equals(value) || "".equals(value))
			return "";
		String rlt = "";

		if (type == 11) {
			if (!"".equals(value)) {
				if ("args".equals(category)) {
					rlt = value;
				} else {
					// Type 11 accepts a JSON array text or a comma list; each item is
					// single-quoted with inner quotes doubled, e.g. ["a","b'c"] gives 'a','b''c'
					// and a,b gives 'a','b'.
					if (value.indexOf("[") == 0 && value.indexOf("]") == value.length() - 1) {
						JSONArray jsonArray = new JSONArray(value);
						for (int i = 0; i < jsonArray.length(); i++) {
							rlt += ("'" + jsonArray.getString(i).replace("'", "''") + "',");
						}
					} else {
						String[] arr = value.split(",");
						for (int i = 0; i < arr.length; i++) {
							rlt += ("'" + arr[i].replace("'", "''") + "',");
						}
					}

					rlt = rlt.substring(0, rlt.length() - 1);
				}
			}
		} else if (type == 8 || type == 9 || type == 10) {
			if ("args".equals(category)) {
				rlt = value;
			} else {
				// dbType为1时表示Oracle数据库
				if (!"1".equals(dbType)) {
					rlt = "'" + value.replace("'", "''") + "'";
				} else {
					String dataFormat = "YYYY/MM/dd hh24:mi:ss";
					rlt = "to_date('" + value.replace("'", "''") + "','" + dataFormat + "')";
				}
			}

		} else if ("args".equals(category)) {
			rlt = value;
		} else {
			// 数值类型：逐个按数字解析，不是数字的值不拼进SQL（布尔类型另可为true/false）
			String[] arr = value.split(",");
			for (int i = 0; i < arr.length; i++) {
				String item = arr[i].trim();
				// Each comma part is trimmed and printed through BigDecimal, e.g. " 1, 2.50 "
				// gives "1,2.50" and "1e3" gives "1000"; type 12 also accepts true or false. A
				// non-numeric part raises NumberFormatException, which this class does not catch.
				rlt += (type == 12 && ("true".equalsIgnoreCase(item) || "false".equalsIgnoreCase(item)) ? item
						: new BigDecimal(item).toPlainString()) + ",";
			}
			rlt = rlt.substring(0, rlt.length() - 1);
		}
		return rlt;
	}

	/**
	 * 根据相关参数来组装查询语句的表达式
	 * 
	 * @param name 实际的列明
	 * @param compare 比较关系的序号
	 * @param value1 值
	 * @param value2 范围的结束的值
	 * @return 返回条件的表达式
	 */
	private static String getConditionStr(String tableAlias, String name, int compare, String value1, String value2) {
		// The column name goes in unquoted, and the values arrive already formatted. Example:
		// compare 12 with values 1 and 5 gives "col>=1 and col<=5"; 13 and 14 are parenthesized
		// because they join with or; an unknown compare leaves just the name.
		String result = name;
		switch (compare) {
		case 1:
			result += "=" + value1;
			break;
		case 2:
			result += "<>" + value1;
			break;
		case 3:
			result += ">" + value1;
			break;
		case 4:
			result += ">=" + value1;
			break;
		case 5:
			result += "<" + value1;
			break;
		case 6:
			result += "<=" + value1;
			break;
		case 7:
			result += " is null";
			break;
		case 8:
			result += " is not null";
			break;
		case 9:
			// filterStr strips one surrounding quote at each end so the value sits inside the
			// %...% literal, e.g. "'abc'" gives like '%abc%'.
			result += " like '%" + filterStr(value1) + "%'";
			break;
		case 10:
			result += " not like '%" + filterStr(value1) + "%'";
			break;
		case 11:
			result += ">" + value1 + " and " + name + "<" + value2;
			break;
		case 12:
			result += ">=" + value1 + " and " + name + "<=" + value2;
			break;
		case 13:
			result = result + "<" + value1 + " or " + name + ">" + value2;
			result = "(" + result + ")";
			break;
		case 14:
			result = result + "<=" + value1 + " or " + name + ">=" + value2;
			result = "(" + result + ")";
			break;
		case 15:
			result += " in (" + value1 + ")";
			break;
		case 16:
			result += " not in (" + value1 + ")";
			break;
		default:
			break;
		}
		// When the name has a dotted prefix and an alias is given, each prefix equal to the table
		// part is replaced by the alias. Example: name "T.c", alias "x", compare 12 turn "T.c>=1
		// and T.c<=5" into "x.c>=1 and x.c<=5".
		if (name.indexOf(".") != -1) {
			String[] tempArr = name.split("\\.");
			StringBuffer buf = new StringBuffer();
			if (tempArr.length > 1 && tableAlias != "") {
				String tableName = tempArr[0];
				result = replaceTableAlias(buf, result, tableName, tableAlias);
			}
		}
		return result;
	}

	/**
	 * 将带有表名的SQL语句的表名前缀替换成表别名前缀
	 * 
	 * @param buf
	 * @param sql
	 * @param tableName
	 * @param tableAlias
	 * @return
	 */
	private static String replaceTableAlias(StringBuffer buf, String sql, String tableName, String tableAlias) {
		// Works segment by segment: the text up to and including the first "." has tableName
		// replaced by the alias, and the rest is handled again while it still holds both the table
		// name and a dot. buf collects the pieces and its content is the result.
		String sqlTemp = sql.substring(0, sql.indexOf(".") + 1);
		sqlTemp = sqlTemp.replace(tableName, tableAlias);
		buf.append(sqlTemp);
		sql = sql.substring(sql.indexOf(".") + 1);
		if (sql.indexOf(tableName) == -1 || sql.indexOf(".") == -1) {
			buf.append(sql);
		} else {
			sql = filterTableName(buf, sql, tableName);
			replaceTableAlias(buf, sql, tableName, tableAlias);
		}
		return buf.toString();
	}

	/**
	 * 过滤没用的表名
	 * 
	 * @param buf
	 * @param sql
	 * @param tableName
	 * @return
	 */
	private static String filterTableName(StringBuffer buf, String sql, String tableName) {

		// An occurrence of tableName that ends before the prefix position of the next dot is
		// copied to buf as it is; the remainder returned starts at the occurrence directly before
		// a dot, or at the point where no further occurrence applies.
		if (sql.indexOf(tableName) < sql.indexOf(".") - tableName.length()) {
			String sqlTemp = sql.substring(0, sql.indexOf(tableName) + tableName.length());
			buf.append(sqlTemp);
			sql = sql.substring(sql.indexOf(tableName) + tableName.length());
			return filterTableName(buf, sql, tableName);
		} else if (sql.indexOf(tableName) == sql.indexOf(".") - tableName.length()) {
			return sql;
		}

		return sql;
	}


	/**
	 * 获取数据集xml信息
	 * 
	 * @param ireport
	 * @param dataSourceName
	 * @param dataSetName
	 * @param tempObj
	 * @return
	 * @throws JSONException
	 */
	public static DataSetInfo getCurDataSetInfo(IReport ireport, String dataSourceName, String dataSetName,
			JSONObject tempObj) throws JSONException {
		// Reads the dataSetConfigJSON custom property and scans dsFeature for entries matching
		// both data source and data set name. A match with non-empty xmlInfo sets isPrivateDataSet
		// on tempObj and imports its XML, so when several match, the last one with XML wins.
		// Returns null when the report has no custom properties or nothing matches.
		DataSetInfo curDataSetInfo = null;
		Map customPropertiesMap = ireport.getCustomProperties();
		if (customPropertiesMap == null) {
			return null;
		}
		String dataSetConfigStr = (String) customPropertiesMap.get("dataSetConfigJSON");
		JSONObject dataSetConfigJSON = new JSONObject(dataSetConfigStr);
		JSONArray dsFeature = dataSetConfigJSON.getJSONArray("dsFeature");
		for (int i = 0; i < dsFeature.length(); i++) {
			JSONObject dataSetObj = dsFeature.getJSONObject(i);
			if (dataSourceName.equals(dataSetObj.getString("dataSourceName"))
					&& dataSetName.equals(dataSetObj.getString("name"))) {
				String dataSetXmlInfo = dataSetObj.getString("xmlInfo");
				if (dataSetXmlInfo != null && !"".equals(dataSetXmlInfo)) {
					tempObj.put("isPrivateDataSet", true);
					curDataSetInfo = DataSetFacotry.importXML(getStringStream(dataSetXmlInfo));
				}
			}
		}
		return curDataSetInfo;
	}

	/*
	 * 功 能: 将字符串转为UTF-8编码的输入流
	 */
	private static InputStream getStringStream(String sInputString) {
		// null or blank input gives a null stream.
		if (sInputString != null && !sInputString.trim().equals("")) {
			try {
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(sInputString.getBytes("UTF-8"));
				return tInputStringStream;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/*
	 * 功 能: 去掉字符串两边多出来的单引号
	 */
	private static String filterStr(String value) {
		// Removes at most one quote from each end, e.g. "'a'" gives "a" and "a" stays "a".
		if ("'".equals(value.substring(0, 1))) {
			value = value.substring(1);
		}
		if ("'".equals(value.substring(value.length() - 1))) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Prints the value of the expression "a=now()" as computed by getCalcExpValue.
	 */
	public static void main(String[] args) {
		String expression = "a=now()";
		System.out.println(getCalcExpValue(expression));
	}

}
