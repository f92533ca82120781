package com.ixrotor.commonquery;
import com.runqian.report4.dataset.BuiltinDataSetFactory;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.NullRow;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.dataset.SortDsValue;
import com.runqian.report4.model.expression.Expression;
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
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.JsonUtil;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.ReferDataSetConfig;
import com.ixrotor.ngr.data.managers.DataSetConfigManager;
import com.ixrotor.ngr.data.managers.DataSetTools;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentHelper;
import org.jdom.Document;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonQueryTools {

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
            rlt = fieldName + " like " + "'%" + value1.replaceAll("'", "") + "%' ";
        } else if (compare == 10) {
            rlt = fieldName + " not like " + "'%" + value1.replaceAll("'", "") + "%' ";
        } else if (compare == 11) {
            rlt = fieldName + " > " + value1 + " and " + fieldName + " < "
                    + value2;
        } else if (compare == 12) {
            rlt = fieldName + " >= " + value1 + " and " + fieldName + " <= "
                    + value2;
        } else if (compare == 13) {
            rlt = fieldName + " < " + value1 + " or " + fieldName + " > "
                    + value2;
        } else if (compare == 14) {
            rlt = fieldName + " <= " + value1 + " or " + fieldName + " >= "
                    + value2;
        } else if (compare == 15) {
            rlt = fieldName + " in (" + value1 + ") ";
        } else if (compare == 16) {
            rlt = fieldName + " not in (" + value1 + ") ";
        }
        return rlt;
    }

    public static String genSelection(String dataSourceName, String dataset,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request) throws Exception {
        return genSelection(dataSourceName, dataset, dispCol, valueCol,
                reportParams, request, "");
    }

    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition) throws Exception {

        return genSelection(dataSourceName, dataSetName, dispCol, valueCol,
                reportParams, request, sqlCondition, -1, "");
    }

    public static String genSelection(String dataSourceName, String dataSetName,
            String dispCol, String valueCol, String reportParams,
            HttpServletRequest request, String sqlCondition, int rowCount,
            String sortInfo) throws Exception {
        return genSelection(dataSourceName, dataSetName, dispCol, valueCol,
                reportParams, request, sqlCondition, "", rowCount, sortInfo, "");
    }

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
                jsonStr = Base64Util.Base64Decode(jsonStr);
            } catch (Exception e) {
            }
            String replaceMacroName = getEditorStyleMacroName(filterCol, jsonStr);
            DataSetConfig dsc = null;
            Context ctx = null;
            String xmlInfo = request.getParameter("xmlInfo");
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
            SemanticsManager sm = Context.getInitCtx().getSemanticsManager();
            if (sm != null) {
                view = sm.getView(dataSetName);
            }
            if (view == null) {
                if (dsc instanceof SQLDataSetConfig) {
                    {
                        SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dsc;
                        sqlDSC.setBeginRow("0");
                        sqlDSC.setEndRow("" + (rowCount - 1));

                        genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                                sqlDSC, sqlCondition, replaceMacroName, filterExp, sortInfo);
                    }
                } else if (dsc instanceof ReferDataSetConfig) {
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
                String paramValue = parameter.has("value") ? parameter.getString("value") : "";
                String paramType = parameter.has("type") ? parameter.getString("type") : "";
                if (!"".equals(paramName)) {
                    scf.addParam(paramName, Byte.valueOf(paramValue));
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
            DataSetInfo curDataSetInfo = QryUtil.getCurDataSetInfo(report, dataSourceName, dataSetName, tempObj);
            isPrivateDataSet = tempObj.getBoolean("isPrivateDataSet"); //解析完之后，此处获得是否是私有数据集配置

            DataSetMetaData dsmd = report.getDataSetMetaData();
            boolean hasCalculate = false;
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
                if (!"".equals(dataSourceName)) {//报表中没有数据集配置时，按数据源和数据集名称取dsc
                    dsc = DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
                    hasCalculate = true;
                }
            }
            if (!"".equals(dataSourceName) && hasCalculate == false) {//非私有数据集时优先按数据源和数据集名称取dsc
                DataSetConfig dscTmp = isPrivateDataSet ? null : DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
                dsc = dscTmp != null ? dscTmp : dsc;
            }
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
                DataSetInfo dataSetInfo = dataSetManager.getDataSet(dsc.getDataSourceName(), dsc.getName());
                List<Param> params = dataSetInfo == null ?
                        (curDataSetInfo != null ? curDataSetInfo.getParams() : new ArrayList<Param>())
                        : dataSetInfo.getParams();
                for (int i = 0; i < params.size(); i++) {
                    Param param = params.get(i);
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
                    condition = condition.replace("==", "=");
                    SQLDataSetFactory sdsf = new SQLDataSetFactory();
                    CSQLDataSetConfig csql = (CSQLDataSetConfig) dsc.deepClone();
                    csql.setBeginRow("0");
                    csql.setEndRow("" + rowCount);
                    csql = replaceDynamicMacroValue(ctx, csql, condition, replaceMacroName, null);
                    proMacroDataSetConfig(csql);
                    DataSet dataset = DataSetTools.calcDataSet(ctx, csql, sdsf, true);
                    ctx.setDataSet(dsc.getName(), dataset);
                    condition = condition.replace("=", "==");
                    Expression filterExpression = new Expression(dataset, ctx,
                            dsc.getName() + ".dselect(" + valueCol + ","
                                    + condition + ")");
                    Object o = filterExpression.calculate(ctx, true);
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
                    condition = condition.replace("==", "=");
                    condition = condition.replace(" && ", " and ");
                    SQLDataSetConfig sqlDSC = (SQLDataSetConfig) dsc.deepClone();
                    sqlDSC.setBeginRow("0");
                    sqlDSC.setEndRow("" + rowCount);
                    genDropDataSet(dispCol, valueCol, ctx, dataSetElement,
                            sqlDSC, condition, replaceMacroName, null, sortInfo);
                } else if (dsc instanceof BuiltinDataSetConfig) {
                    condition = condition.replace("==", "=");
                    BuiltinDataSetFactory bdsf = new BuiltinDataSetFactory();
                    DataSet dataset = bdsf.createDataSet(ctx, dsc, true);
                    ctx.setDataSet(dsc.getName(), dataset);
                    condition = condition.replace("=", "==");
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
                    ReferDataSetConfig referDSC = (ReferDataSetConfig) dsc;
                    DataSetConfig rds = referDSC.getRealDataset();
                    if (rds instanceof SQLDataSetConfig) {
                        SQLDataSetConfig sqlDSC = (SQLDataSetConfig) rds.deepClone();
                        sqlDSC.setBeginRow("0");
                        sqlDSC.setEndRow("" + rowCount);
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

}
