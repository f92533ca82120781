package com.ixrotor.commonquery;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportEntry;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.NullRow;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.dataset.ViewDataSetFactory;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.util.ReportUtils;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that turn common-query JSON filters into SQL, parameter and macro
 * strings, build option lists and load report definitions.
 */
public class CommonQueryTools {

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
		if (result.lastIndexOf(".") != -1) { // 判断为sql过滤条件
			String[] test = result.split("\\.");
			if (test.length == 2 && !"".equals(form)) { // 但为宏过滤条件，添加宏标题
				result = form + "." + test[1];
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
					result += "'" + temp[i] + ",";
				}
			}
		} else if (type == 8 || type == 9 || type == 10) { // 为日期类型 日期格式转换
			if (dbType != 1) {
				result = "'" + value + "'";
			} else {
				String format = "YYYY/MM/dd hh24:mi:ss";
				result = "to_date('" + value + "','"+format+"')";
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
			datasetArr = vdsf.createDataSet(new Context(), dsc, true);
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
