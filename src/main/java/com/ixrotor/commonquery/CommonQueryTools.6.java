package com.ixrotor.commonquery;
import com.runqian.report4.dataset.ColInfoBase;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.dataset.ViewDataSetFactory;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.ProcDataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.usermodel.Types;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合查询相关联动方法
 */
public class CommonQueryTools {

	/**
	 * 构造生成对应的过滤条件字段
	 * 
	 * @param datasourceName
	 * @param datasetName
	 * @param request
	 * @return
	 */
	private static String buildFieldJSON(String datasourceName, String datasetName, HttpServletRequest request) {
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
						Element fieldStructureElement = (Element) fieldStructureList.get(i);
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
				DataSet ds = DataSetTools.getDataSet(datasourceName, datasetName, request, true, "0", "1");
				int[] colTypes = ds.getColType();
				for (int i = 0; i < ds.getColCount(); i++) {
					ColInfoBase col = ds.getColInfo(i);
					String fieldName = col.getColName();
					int fieldType = Types.getTypeBySQLType(colTypes == null ? (int) col.getDataType() : colTypes[i + 1]);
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
		String resultStr = "";
		if (conditionExp.indexOf("or") != -1) {
			String[] paramArr = conditionExp.split("or");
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
			if ("1".equals(filter.getCondition())) {
				conditions.append(" and ");
				conditions.append(getCondition(filter, dbType));
			}
		}
		if (conditions.length() != 0) {
			conditions.delete(0, 4);
		}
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
			if ("1".equals(filter.getCondition())) {
				conditions.append(" and ");
				conditions.append(getCondition(filter, dbType));
			}
		}
		String sql = dsc.getSQL();
		sql += conditions.toString();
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
		String rlt = "";
		int compare = filter.getCompare();
		String fieldName = filter.getName();
		String value = filter.getEditorArg();
		String value1 = "";
		String value2 = "";
		byte dataType = (byte) filter.getDataType();
		if (value.contains("-_-")) {// 区间查询，截取前，后两个值分别处理
			String[] tempValues = value.split("-_-");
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
		return value.replace("'", "''");
	}

	/**
	 * 把数值（逗号隔开或JSON数组）逐个按数字解析后重新用逗号拼接
	 */
	private static String toNumberList(JSONArray jsonArray, String value) throws JSONException {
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

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			Object[] rowData = viewdataset.getRowData(rowIndex);
			org.dom4j.Element row_el = dataset_el.addElement("row");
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
				if (argName.indexOf("@") == 0) {
					argName = argName.substring(1, argName.length());
				}
				if (argValue.indexOf("'") == 0) {
					argValue = argValue.substring(1, argValue.length() - 1);
				}
				ctx.setParamValue(argName, argValue);
			} else {// 多个参数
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
		sqlCondition = sqlCondition.trim();
		DataSet ds = null;
		SQLDataSetFactory sdsf = new SQLDataSetFactory();
		if ((Object) sqlDSC instanceof CSQLDataSetConfig) {
			CSQLDataSetConfig csql = (CSQLDataSetConfig) (Object) sqlDSC;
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
		} else if ((Object) dsConfig instanceof ProcDataSetConfig) {
			String sql = ((ProcDataSetConfig) (Object) dsConfig).getSQL();
			((ProcDataSetConfig) (Object) dsConfig).setSQL(replaceMacroForSQL(sql));
		}

	}

	/**
	 * 把sql中的宏替换为1=1
	 * 
	 * @param sql
	 * @return
	 */
	private static String replaceMacroForSQL(String sql) {
		sql = sql.replaceAll("\\$\\{[^\\}]*\\}", "1=1");
		return sql;
	}

	/**
	 * 把参数的值替换到sql中的宏的值替换掉。
	 */
	private static CSQLDataSetConfig replaceDynamicMacroValue(Context ctx, DataSetConfig dsc, String sqlCondition, String replaceMacroName, String filterExp) {
		CSQLDataSetConfig temp = (CSQLDataSetConfig) dsc;
		String sql = temp.getSQL();
		/*
		 * 判断是否有过滤表达式 如果有过滤表达式 把分组过滤器的表达式应用在动态数据集上
		 * ${XXX}==>${XXX}的值==>realValue
		 * ${YYY}==>${YYY}的值==>realValue
		 */
		if (filterExp != null && !"".equals(filterExp)) {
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
				String[] sqlConditionArray = sqlCondition.split("and|or");
				for (String condition : sqlConditionArray) {
					condition = condition.trim();
					// 符号
					String reg = "=|<>|>|>=|<|<=|like|not like|in|not in";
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

}
