package com.ixrotor.commonquery;
import com.runqian.report4.dataset.BuiltinDataSetFactory;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.Group;
import com.runqian.report4.dataset.Row;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.semantics.ColInfo;
import com.runqian.report4.semantics.SQLView;
import com.runqian.report4.semantics.SemanticsManager;
import com.runqian.report4.semantics.TableView;
import com.runqian.report4.semantics.View;
import com.runqian.report4.usermodel.BuiltinDataSetConfig;
import com.runqian.report4.usermodel.CSQLDataSetConfig;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.DataSetMetaData;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.input.DDViewTreeNode;
import com.runqian.report4.util.ReportUtils;
import com.runqian.report4.view.html.HtmlReport;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.DataSetInfo;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTools {
    private static int node_id_total = 1;
    private static List<TreeNode> nodes_date = new ArrayList<TreeNode>();

    // start 根据常用查询构造请求参数
    private static String getTableViewXML(TableView view) {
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
            conditions.delete(conditions.length() - 5, conditions.length());
        }
        return conditions.toString();
    }
    // end 根据常用查询构造请求参数

    //处理树节点
    private static void chuliNode(DDViewTreeNode node, List nodes, int node_num, TreeNode parent_node, IReport ireport,
                                  JSONObject treeJson, String currentParamStr, HttpServletRequest request) throws Exception {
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
                }
            } else if (!"".equals(dataSourceName)) {        //复杂报表查询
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
            localGroup = HtmlReport.view2Group(new Context(), view, codeName, dispName, "", where, "", null, null, false);
        }
        Expression selectExp = new Expression(localGroup.getDataSet(), new Context(), dispName);
        Expression desc = new Expression(new Context(), "false");
        Expression filterExp = new Expression(localGroup.getDataSet(), new Context(), where.equals("") ? dispName + "!=null" : dispName + "!=null AND " + where);
        List list = localGroup.group(selectExp, desc, filterExp, null, new Context());
        for (int i = 0; i < list.size(); i++) {
            Group group = (Group) list.get(i);
            TreeNode t1 = new TreeNode();
            node_id_total++;
            t1.setNodeID(node_id_total);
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

}
