/*
 * Answers asynchronous requests from query-parameter widgets such as dropdowns, checkboxes and
 * trees, and writes one text result back as the response body. doPost chooses a branch by the
 * numeric reqType. The branches cover widget info built from configs, dataset-backed dropdown
 * items, tree data, and filtered dataset rows. For dataset-backed dropdowns, doPost builds the SQL
 * condition itself, and CommonQueryTools returns rows as XML that are reshaped into JSON.
 * Afterwards, editStyle 3 or 8 can replace that result with box or tree data taken from a report
 * held in the session or in the report cache. The isMobile thread-local, set at the start of every
 * request, tells those helper methods where to find the report.
 */
package com.ixrotor.commonquery.servlet;

import com.fendavik.exception.FendavikException;
import com.runqian.mis2.access.User;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.cache.ReportEntry;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.IReport;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.utils.JsonUtil;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.commonquery.utils.ReportCacheUtils;
import com.ixrotor.ngr.data.managers.DataSetTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * servlet 接收异步的请求, 完成组装下拉列表, checkbox, 树型查询条件等参数组件的数据
 */
public class QryServlet extends HttpServlet {

    private static final long serialVersionUID = 4983729682560384171L;
    /* 获取下拉框 */
    private static final int GET_DROPDOWNLIST = 1;
    /* 获取复选框 */
    private static final int GET_CHECKBOX = 2;
    /* 获取组件数据源来源于数据库方式构建的数据 */
    private static final int GET_DROPDOWN_DATASETLIST = 3;
    /* 获取树型查询条件框 */
    private static final int GET_DROPDOWN_TREE = 4;
    /* 获取组件数据源来源于过滤方式构建的数据 */
    private static final  int GET_FILTER_DROPDOWN_DATASETLIST = 5;

    /* filterValue 只能是 "列 比较符 常量" 的条件（可用 and/or 连接），字符串常量中的单引号须成对 */
    private static final String FILTER_COND = "\\s*[\\w.]+\\s*(=|<>|!=|>=|<=|>|<|(not\\s+)?like)\\s*('([^'\\\\]|'')*'|-?\\d+(\\.\\d+)?)\\s*";

    /* filterCol "条件,过滤列;..." 中的过滤列拼入 SQL，只能是列名（或 @参数名） */
    static final String FILTER_COL = "(?U)[^,;]*(,\\s*[\\w.@]*\\s*(,[^;]*)?)?(;[^,;]*(,\\s*[\\w.@]*\\s*(,[^;]*)?)?)*";

    /**
     * Holds the isMobile request parameter for the current thread. doPost overwrites it before any
     * branch runs, and the four report helpers read "1" from it to load the report through
     * ReportCacheUtils instead of the HTTP session, so they are only meaningful when called from
     * inside doPost.
     */
    private static final ThreadLocal<String> isMobile = new ThreadLocal<String>();

    /**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * get.
	 *
	 * @param request  the request send by the client to the server
	 * @param response the response send by the server to the client
	 *
	 * @throws ServletException if an error occurred
	 * @throws IOException      if an error occurred
	 */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST, so every parameter below may also arrive in the query
        // string.
        doPost(request, response);
    }

    /**
	 * The doPost method of the servlet. <br>
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * 
	 *            the request send by the client to the server
	 *            the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException      if an error occurred
	 */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  
        // UTF-8 is the default; a request that declares another charset gets it echoed back, e.g.
        // encoding "GBK" gives text/html;charset=GBK, while "utf-8" keeps UTF-8.
        res.setContentType("text/html;charset=UTF-8");
        if (req.getCharacterEncoding() != null) {
            if (req.getCharacterEncoding().toLowerCase().indexOf("utf") != -1) {
                res.setContentType("text/html;charset=UTF-8");
            } else {
                res.setContentType("text/html;charset=" + req.getCharacterEncoding());
            }
        }
        /*
		 * 往页面传入信息
		 */
        PrintWriter out = res.getWriter();
        // rlt becomes the whole response body; an unknown or missing reqType leaves it "" unless
        // the editStyle step after the switch fills it.
        String rlt = "";
        String dataSourceName = "";
        String dataset = "";
        // 要用界面显示的列
        String dispCol = "";
        // 值列
        String valueCol = "";
        // filterCol
        String filterCol = "";
        // filterType
        String filterType = "filter";
        // filterExp 所有条件表达式
        String filterExp = "";
        String reqType = req.getParameter("reqType");
        // Stored before login and before any branch so that the helper methods further down can
        // read it.
        isMobile.set(req.getParameter("isMobile"));
        if (isMobile.get() != null) {
            if (isMobile.get().equals("1")) {
                // Only requests with isMobile "1" log the user in from the request; a failed login
                // is logged and the request still continues.
                try {
                    //把用户信息登陆下，否则下面的方法获取不到用户信息
                    User.login(req, res);
                } catch (Exception e) {
                    Logger.debug("用户信息登录失败");
                    e.printStackTrace();
                }
            }
        }
        // A missing reqType keeps -1 and falls into the default branch, while a non-numeric one
        // throws NumberFormatException out of doPost.
        int type = -1;
        if (reqType != null) {
            type = Integer.parseInt(reqType);
        }

        String configs = Base64Util.Base64Decode("configs", req);

        String jsonStr = "";
        // topN defaults to 100 and is only used by tree building: reportType 10008 in the tree
        // branch and both editStyle 8 helpers.
        int topN = req.getParameter("topN") == null ? 100 : Integer.parseInt(req.getParameter("topN"));
        switch (type) {

            case GET_DROPDOWNLIST: {
                // Plain dropdowns and checkboxes are built by QryUtil from configs alone, with no
                // query here.
                rlt = QryUtil.getDropDownListInfo(configs);
                break;
            }
            case GET_CHECKBOX: {
                rlt = QryUtil.getCheckBoxInfo(configs);
                break;
            }
            case GET_DROPDOWN_DATASETLIST: {
                String cps = Base64Util.Base64Decode("currentParamStr", req);
                String sortInfo = Base64Util.Base64Decode("sortInfo", req);
                // Every setting of a dataset-backed dropdown comes from the decoded configs JSON
                // rather than from separate request parameters.
                dataSourceName = JsonUtil.getNodeValue(configs, "dataSource");
                dataset = JsonUtil.getNodeValue(configs, "dataset");

                dispCol = JsonUtil.getNodeValue(configs, "dispCol");
                valueCol = JsonUtil.getNodeValue(configs, "valueCol");
                filterCol = JsonUtil.getNodeValue(configs, "filterCol");
                filterType = JsonUtil.getNodeValue(configs, "filterType");
                filterExp = JsonUtil.getNodeValue(configs, "filterExp");

                // filterExp is Base64 encoded a second time inside configs, so it is decoded again
                // only when present.
                if (filterExp != null && !"".equals(filterExp)) {
                    filterExp = Base64Util.Base64Decode(filterExp);
                }

                int dbType = CommonQueryTools.getDBType(dataSourceName);
                String maxRowCount = req.getParameter("maxRowCount");
                // 最大行数
                int rowCount = -1;
                // A missing or non-numeric maxRowCount makes parseInt throw, and rowCount stays
                // -1.
                try {
                    rowCount = Integer.parseInt(maxRowCount);
                } catch (Exception e) {
                }

                // jsonStr carries the current parameter values as comma-separated JSON objects; it
                // is decoded only when present and otherwise stays null.
                jsonStr = req.getParameter("jsonStr");

                if (jsonStr != null) {
                    jsonStr = Base64Util.Base64Decode(jsonStr);
                }

                StringReader reader = null;
                String realValue = Base64Util.Base64Decode("realValue", req);
                try {
                    // 拼过滤条件语句
                    String sqlCondition = "";
                    // Non-empty realValue means selected values are given, so the condition
                    // matches valueCol against them instead of using filterCol. Example: realValue
                    // "a,b'c" with valueCol "code" first builds " or code='a' or code='b''c'", and
                    // the trim plus substring(2) leaves " code='a' or code='b''c' ".
                    if (!"".equals(realValue)) {
                        // 值列拼入 SQL，只接受列名
                        if (!valueCol.matches("(?U)[\\w.]+")) {
                            throw new IllegalArgumentException("valueCol");
                        }
                        String[] values = realValue.split(",");
                        for (String value : values) {
                            // Doubling single quotes keeps each value inside one SQL string
                            // literal.
                            sqlCondition += " or " + valueCol + "=" + "'" + value.replace("'", "''") + "'";
                        }
                        // Skips the strip when nothing was appended, e.g. realValue "," splits
                        // into no elements and sqlCondition stays "".
                        if (sqlCondition.indexOf("or") != -1) {
                            sqlCondition = sqlCondition.trim().substring(2) + " ";
                        }
                    } else {
                        // filterCol entries are "condition,column[,rest]" separated by semicolons,
                        // and only the column part may hold just word characters, dots or @.
                        // Example: "x,dept_id;y,@area" passes, while "x,a b" fails. An empty
                        // filterCol also matches.
                        if (!filterCol.matches(FILTER_COL)) {
                            throw new IllegalArgumentException("filterCol");
                        }
                        sqlCondition = CommonQueryTools.genFilterConditionQry(filterCol, jsonStr, dbType, req);
                    }

                    // With filterExp present there are two paths. A JSON-form filterExp has its
                    // @name and @title placeholders replaced by current values. Any other
                    // filterExp falls back to the separate filterValue parameter.
                    if (filterExp != null && !"".equals(filterExp)) {
                        boolean jsonFilterExp = false;
                        try {
                            //判断是否为json格式的filterExp
                            new JSONObject(filterExp);
                            jsonFilterExp = true;
                            
                            //需要将剩下的值跟filterExp进行默认值替换
                            String jsonArr = "[" + jsonStr + "]";

                            // The comma-separated objects in jsonStr are wrapped in brackets so
                            // they parse as one array; a null jsonStr gives "[null]", whose
                            // getJSONObject(0) throws.
                            JSONArray ja = new JSONArray(jsonArr);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String name = jo.getString("name");
                                String title = jo.getString("title");
                                String editorArg = jo.getString("editorArg");
                                // A placeholder gets the Base64-decoded editorArg, or "" when
                                // editorArg is empty or the name contains "@". Example: name
                                // "area", title "Area" and an editorArg decoding to "01" turn both
                                // "@area" and "@Area" into "01".
                                editorArg = !"".equals(editorArg) && name.indexOf("@") == -1
                                        ? Base64Util.Base64Decode(editorArg) : "";
                                filterExp = filterExp.replace("@" + name, editorArg);
                                filterExp = filterExp.replace("@" + title, editorArg);
                            }
                            rlt = CommonQueryTools.genSelection(dataSourceName, dataset, dispCol, valueCol, cps,
                                    req, sqlCondition, filterCol, filterExp, rowCount, sortInfo, configs);
                        } catch (Exception e) {
                            // 只有非json格式的filterExp才改用filterValue，json格式下的错误照常抛出
                            if (jsonFilterExp) {
                                throw e;
                            }
                            String filterValue = Base64Util.Base64Decode("filterValue", req);
                            if (!"".equals(filterValue)) {
                                // filterValue is appended to the SQL, so it must be one or more
                                // "column operator constant" clauses joined by and/or, matched
                                // case-insensitively. Example: "age >= 18 and name like 'a%'"
                                // passes, but "a = b" fails because the constant must be quoted or
                                // numeric, and "name = 'x'; drop" fails at the semicolon.
                                if (!filterValue.matches("(?iU)" + FILTER_COND + "((and|or)" + FILTER_COND + ")*")) {
                                    throw new IllegalArgumentException("filterValue");
                                }
                                sqlCondition += " and " + filterValue + "";
                            }
                            rlt = CommonQueryTools.genSelection(dataSourceName, dataset, dispCol, valueCol, cps,
                                    req, sqlCondition, filterCol, rowCount, sortInfo, configs);
                        }
                    } else {
                        //先取数
                        rlt = CommonQueryTools.genSelection(dataSourceName, dataset, dispCol, valueCol, cps,
                                req, sqlCondition, filterCol, rowCount, sortInfo, configs);
                    }

                    //再封装参数
                    SAXBuilder bd = new SAXBuilder();
                    // genSelection returns XML whose root holds row elements with disp and value
                    // attributes, and these are rebuilt here as JSON. Example: {"items" : [{"disp"
                    // : "A","value" : "1"}],"edit" : true,"dispType" : "list","multi" : false}.
                    reader = new StringReader(rlt);

                    Document doc =
                            bd.build(reader);
                    Element root = doc.getRootElement();
                    List<Element> rowList = root.getChildren("row");
                    String rltJson = "{";
                    rltJson += "\"items\" : [";
                    for (int i = 0; i < rowList.size(); i++) {
                        Element elt = rowList.get(i);
                        String disp = elt.getAttributeValue("disp");
                        String value = elt.getAttributeValue("value");
                        rltJson += "{";
                        // JSONObject.quote escapes quotes and control characters and turns a
                        // missing attribute (null) into an empty string.
                        rltJson += "\"disp\" : " + JSONObject.quote(disp) + ",";
                        rltJson += "\"value\" : " + JSONObject.quote(value);
                        rltJson += "}";
                        // Commas go between items only, never after the last one.
                        if (i != rowList.size() - 1) {
                            rltJson += ",";
                        }
                    }
                    rltJson += "]" + ",";
                    // The flags pass through jsonLiteral so booleans and numbers stay unquoted
                    // while other values become strings.
                    rltJson += "\"edit\" : " + jsonLiteral(JsonUtil.getNodeValue(configs, "edit"));
                    rltJson += "," + "\"dispType\" : " + jsonLiteral(JsonUtil.getNodeValue(configs, "dispType"));
                    rltJson += "," + "\"multi\" : " + jsonLiteral(JsonUtil.getNodeValue(configs, "multi"));

                    rltJson += "}";

                    rlt = rltJson;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is printed and rethrown with only its message, so it leaves
                    // doPost before anything is printed to out.
                    throw new RuntimeException(e.getMessage());
                } finally {
                    // Runs on both success and failure.
                    if (reader != null) {
                        reader.close();
                    }
                }
                break;
            }
            case GET_DROPDOWN_TREE: {
                /*
                 * 获取树型查询条件框信息
                 */
                String currentParamStr = Base64Util.Base64Decode("currentParamStr", req);
                String reportType = req.getParameter("reportType");
                // When configs is a JSON object without currentParamStr, the decoded value is
                // added so the tree builder sees the current parameters; configs that are not JSON
                // are passed on as the trimmed raw string.
                String tree = configs.trim();
                try {
                    JSONObject treeObj = new JSONObject(tree);
                    if (!treeObj.has("currentParamStr")) {
                        treeObj.put("currentParamStr", currentParamStr);
                        tree = treeObj.toString();
                    }
                } catch (JSONException e1) {
                    // 此处异常不作处理，tree 保持原样继续使用
                    e1.printStackTrace();
                }
                String raqName = req.getParameter("raqName");
                jsonStr = req.getParameter("jsonStr");
                if (jsonStr != null) {
                    jsonStr = Base64Util.Base64Decode(jsonStr);
                }

                String curMode = "freedom";

                // Only "12" and "14" are renamed, to fast and pivot; "18" keeps its code but
                // switches curMode to complex. All other codes, including 10008 and setdfvalue
                // checked below, keep their value and use freedom.
                if ("12".equals(reportType)) {
                    reportType = "fast";
                } else if ("14".equals(reportType)) {
                    reportType = "pivot";
                } else if ("18".equals(reportType)) {
                    //自定义情况
                    curMode = "complex";
                }else{
                	curMode = "freedom";
                }
                try {
                    // 10008 builds the tree from a data source without a report file and limits it
                    // with topN, setdfvalue fetches the tree's default value, and every other type
                    // builds it from the raqName report.
                    if ("10008".equals(reportType)) {
                        dataSourceName = req.getParameter("dataSourceName");
                        rlt = CommonQueryTools.genTreeWithOutRAQ(tree, jsonStr,
                                dataSourceName, req, topN);
                    } else if ("setdfvalue".equals(reportType)) {
                        dataSourceName = req.getParameter("dataSourceName");
                        rlt = CommonQueryTools.getTreeDefaultValue(tree, jsonStr,
                                dataSourceName, req);
                    } else {
                        rlt = CommonQueryTools.genTree(raqName, reportType, tree, curMode, req);
                    }
                } catch (Exception e) {
                    // Errors are only printed, so rlt stays "" unless the editStyle step below
                    // replaces it.
                    e.printStackTrace();
                }

                break;
            }
            case GET_FILTER_DROPDOWN_DATASETLIST: {
                //根据过滤方式设置组件来源为：数据集
                try {
                    // Unlike the other branches, failures here become a JSON error body. A
                    // FendavikException is used as it is, and any other exception is wrapped in
                    // one.
                    rlt = getFilterDataSet(req);
                } catch (Exception e) {
                    FendavikException ge;
                    if (e instanceof FendavikException) {
                        ge = (FendavikException) e;
                    } else {
                        ge = new FendavikException("EntryServlet", GEZLoggerManager.LOGLEVEL_ERROR,
                                "错误方法：EntryServlet.doPost", e, "{}");
                    }
                    res.getWriter();
                    rlt = ge.getErrorMessageJson();
                }
                break;
            }
            default:
                break;
        }

        // This step runs after any reqType and overwrites rlt. editStyle "3" gives dataset box
        // items and "8" gives tree data; a non-empty plain realvalue parameter, which is separate
        // from the Base64 realValue above, picks the default-value variants.
        String editStyle = req.getParameter("editStyle");
        String realvalue = req.getParameter("realvalue") == null ? "" : req.getParameter("realvalue");
        if ("3".equals(editStyle)) {
            if (!"".equals(realvalue)) {
                //存在默认值则进行初始化参数
                rlt = getParamDatasetBoxDefaultValue(req, realvalue);
            } else {
                rlt = genDatasetBox(req);
            }
        } else if ("8".equals(editStyle)) {
            if (!"".equals(realvalue)) {
                rlt = getParamTreeDefaultValue(req, realvalue, topN);
            } else {
                //非默认值则全量加载
                rlt = genDatasetTree(req, topN);
            }
        }

        // The writer fetched before the switch prints the single result and is then closed.
        out.println(rlt);
        out.flush();
        out.close();
    }

    /**
     * Takes the report from the cache or the session by beanName. When isUseServerPath is "true",
     * it is replaced by the report at the Base64-decoded raqServerPath; if that load fails, the
     * error is printed and the earlier report is kept. Any failure in genParamFormTree returns "".
     */
    private String genDatasetTree(HttpServletRequest req, int topN) {
        // 查询条件的ireport
        String beanName = req.getParameter("beanName");
        IReport report = null;
        if (isMobile.get() != null && isMobile.get().equals("1")) {
            report = ReportCacheUtils.getIReport(beanName);
        } else {
            report = (IReport) req.getSession().getAttribute(beanName);
        }
        try {
        	String isUseServerPath = req.getParameter("isUseServerPath");
        	if("true".equals(isUseServerPath)){
        		String raqServerPath = Base64Util.Base64Decode(req.getParameter("raqServerPath"));
        		report = CommonQueryTools.getReportDefineByPath(raqServerPath);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // configs is decoded again from the request because only req is passed in.
        String configs = Base64Util.Base64Decode("configs", req);
        String rlt = "";
        try {
            rlt = CommonQueryTools.genParamFormTree(report, configs, req, topN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
	 * <p>
	 * 为树型的查询条件设置默认值
	 * 
	 * 
	 * 
	 * */
    private String getParamTreeDefaultValue(HttpServletRequest req, String realvalue, int topN) {

        // 查询条件的ireport
        String beanName = req.getParameter("beanName");
        // Looks up the report the same way as genDatasetTree, but without the server-path
        // override.
        IReport report = null;
        if (isMobile.get() != null && isMobile.get().equals("1")) {
            report = ReportCacheUtils.getIReport(beanName);
        } else {
            report = (IReport) req.getSession().getAttribute(beanName);
        }
        String configs = Base64Util.Base64Decode("configs", req);
        String rlt = "";
        try {
            rlt = CommonQueryTools.genParamTreeDefaultValue(report,
                    configs, req, realvalue, topN);
        } catch (Exception e) {
            // Errors are only printed and an empty result is returned.
            e.printStackTrace();
        }

        return rlt;
    }

    /**
     * Builds a JSON array of {value, disp} items for a dataset-backed box. The report comes from
     * the cache or the session, the Context comes from the session under contextName, and
     * genParamFormSelection returns the rows as XML row elements. Example output:
     * [{"value":"1","disp":"A"}].
     */
    private String genDatasetBox(HttpServletRequest request) {

        String beanName = request.getParameter("beanName");
        String contextName = request.getParameter("contextName");

        IReport report = null;
        if (isMobile.get() != null && isMobile.get().equals("1")) {
            report = ReportCacheUtils.getIReport(beanName);
        } else {
            report = (IReport) request.getSession().getAttribute(beanName);
        }

        // The Context is read from the session even on the mobile path.
        Context ctx = (Context) request.getSession().getAttribute(contextName);

        // Only dataSourceName defaults to ""; the other parameters stay null when absent.
        String dataSourceName = request.getParameter("dataSourceName") == null ? "" : request.getParameter("dataSourceName");
        String dataSetName = request.getParameter("dataSetName");
        String codeColName = request.getParameter("codeColName");
        String dispColName = request.getParameter("dispColName");
        // 过滤
        String filterExp = request.getParameter("filterExp");
        
        String maxRowCount = request.getParameter("maxRowCount");
        // 排序字段
        String sortInfo = Base64Util.Base64Decode("sortInfo", request);
        // 最大行数
        int rowCount = -1;
        try {
            // A missing or non-numeric maxRowCount keeps -1, as in doPost.
            rowCount = Integer.parseInt(maxRowCount);
        } catch (Exception e) {
        }

        String rlt = null;
        StringReader reader = null;
        try {
            rlt = CommonQueryTools.genParamFormSelection(report, ctx, dataSourceName, dataSetName, dispColName, codeColName,
                    request,filterExp, rowCount, sortInfo);

            //再封装成json
            SAXBuilder bd = new SAXBuilder();
            reader = new StringReader(rlt);

            Document doc =

                    bd.build(reader);
            Element root = doc.getRootElement();
            List<Element> rowList = root.getChildren("row");
            JSONArray items = new JSONArray();
            for (int i = 0; i < rowList.size(); i++) {
                Element elt = rowList.get(i);
                JSONObject itemObj = new JSONObject();
                itemObj.put("value", elt.getAttributeValue("value"));
                itemObj.put("disp", elt.getAttributeValue("disp"));
                items.put(itemObj);

            }
            // An org.json put with a null value stores no key, so a row missing an attribute
            // yields an item without that key.
            rlt = items.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown as RuntimeException and leave doPost before any output.
            throw new RuntimeException(e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return rlt;
    }

    /**

	 * 为构建为数据集的参数组件设置默认值
	 * 
	 * 
	 * */
    private String getParamDatasetBoxDefaultValue(HttpServletRequest request, String realvalue) {
        // Works like genDatasetBox, except that the filter expression is narrowed to the given
        // default values before the rows are fetched.
        String beanName = request.getParameter("beanName");
        String contextName = request.getParameter("contextName");

        IReport report = null;
        if (isMobile.get() != null && isMobile.get().equals("1")) {
            report = ReportCacheUtils.getIReport(beanName);
        } else {
            report = (IReport) request.getSession().getAttribute(beanName);
        }

        Context ctx = (Context) request.getSession().getAttribute(contextName);

        String dataSourceName = request.getParameter("dataSourceName") == null ? "" : request.getParameter("dataSourceName");
        String dataSetName = request.getParameter("dataSetName");
        String codeColName = request.getParameter("codeColName");
        String dispColName = request.getParameter("dispColName");
        String maxRowCount = request.getParameter("maxRowCount");
        // 排序字段
        String sortInfo = Base64Util.Base64Decode("sortInfo", request);
        // 过滤
        String filterExp = request.getParameter("filterExp");
        // 按默认值拼接过滤表达式，再与已有的过滤表达式取 and
        String values[] = realvalue.split(",");
        // Example: realvalue "01,0'2", codeColName "code" and filterExp "dept>1" give valueExp "
        // code=='01' or code=='02' ". The final filterExp becomes "(dept>1) and ( code=='01' or
        // code=='02' )".
        String valueExp = "";
        for (String value : values) {
            // Unlike the SQL path in doPost, this filter-expression string uses == and drops
            // single quotes from values instead of doubling them.
            valueExp += " or " + codeColName + "=="+"'"+value.replaceAll("'", "")+"'"; // 值放入过滤表达式的字符串中，去掉单引号
        }
        // The leading "or" is stripped only when at least one value was appended; realvalue ","
        // splits into no values and valueExp stays "".
        if (valueExp.indexOf("or") != -1) {
            valueExp = valueExp.trim().substring(2) + " ";
        }
        // With no existing filterExp, the value expression alone is used; otherwise both are
        // wrapped in parentheses so the or-list cannot bind to the existing expression.
        filterExp = filterExp == null || "".equals(filterExp.trim()) ? valueExp : "(" + filterExp + ") and (" + valueExp + ")";

        // 最大行数
        int rowCount = -1;
        try {
            rowCount = Integer.parseInt(maxRowCount);
        } catch (Exception e) {
        }

        String rlt = null;
        StringReader reader = null;
        try {
            rlt = CommonQueryTools.genParamFormSelection(report, ctx, dataSourceName, dataSetName, dispColName, codeColName,
                    request,filterExp, rowCount, sortInfo);

            //再封装成json
            SAXBuilder bd = new SAXBuilder();
            reader = new StringReader(rlt);

            Document doc =

                    bd.build(reader);
            Element root = doc.getRootElement();
            List<Element> rowList = root.getChildren("row");
            JSONArray items = new JSONArray();
            for (int i = 0; i < rowList.size(); i++) {
                Element elt = rowList.get(i);
                JSONObject itemObj = new JSONObject();
                itemObj.put("value", elt.getAttributeValue("value"));
                itemObj.put("disp", elt.getAttributeValue("disp"));
                items.put(itemObj);

            }
            rlt = items.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return rlt;
        
    }

    /**
	 * configs 中的 true/false/数值原样作为 JSON 值，其它(含缺少的值)作为 JSON 字符串
	 */
    private static String jsonLiteral(String value) {
        // Examples: "true" and "12.5" stay unquoted, while "007" (leading zero), "1e3" and "yes"
        // become quoted JSON strings.
        return value.matches("true|false|-?(0|[1-9]\\d*)(\\.\\d+)?") ? value : JSONObject.quote(value);
    }

    /**
	 * 获取数据集数据 并提供根据条件过滤的功能
	 * */
    private String getFilterDataSet(HttpServletRequest request) throws Exception {
        // sb collects a JSON array: the brackets are added here, and its elements are appended by
        // calcMacroAndArg or calcExp. The dataset is loaded through DataSetTools, and any
        // exception propagates to doPost, which turns it into a JSON error body.
        StringBuffer sb = new StringBuffer();
        new JSONObject();
        // The report, dataset, column and sort values all arrive Base64 encoded and are decoded by
        // value.
        String reportName = Base64Util.Base64Decode(request.getParameter("reportName"));
        String cacheId = request.getParameter("cacheId");

        String argReport = request.getParameter("argReport");

        String ddreq = request.getParameter("ddreq");

        // 获取分页条数
        String ddlen = request.getParameter("ddlen");

        String dataSetName = Base64Util.Base64Decode(request.getParameter("dataSet"));
        String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);

        if (ddreq != null) {
            ddreq = Base64Util.Base64Decode(ddreq);
        }

        String showCol = Base64Util.Base64Decode(request.getParameter("showCol"));
        String valueCol = Base64Util.Base64Decode(request.getParameter("valueCol"));
        String sortExp = Base64Util.Base64Decode(request.getParameter("sortExp"));
        String sortDesc = Base64Util.Base64Decode(request.getParameter("sortDesc"));
        String filterExp = Base64Util.Base64Decode(request.getParameter("filterExp"));

        // Without a cacheId but with argReport, the argument report's entry is instantiated in a
        // fresh Context, and reportName is replaced by the entry's own report name.
        if (cacheId == null && argReport != null) {
            ReportEntry entry = CommonQueryTools.getReportEntry(reportName, argReport);//请求的报表配置
            Context ctx = new Context();
            ReportCache cache = entry.getReportCache(ctx, 1L); //获取ReportCache对象
            cache.getReport(false); //实例化报表
            reportName = entry.getReportName();
        }

        DataSetConfig dsc = DataSetTools.getDataSetConfig(dataSourceName, dataSetName);
        Context ctx = DataSetTools.getContext(dataSourceName, dataSetName, request);
        DataSet dataSet = DataSetTools.getDataSet(dataSourceName, dataSetName, request, true, "-1", "-1");
        // The loaded dataset is registered in ctx under its name, so later calculation with ctx
        // uses these same rows.
        ctx.setDataSet(dataSetName, dataSet);
        int sci = 0;//显示列
        int vci = 0;//值列
        String[] cols = dataSet.getColNames();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].equals(showCol)) {
                sci = i;
            }
            if (cols[i].equals(valueCol)) {
                vci = i;
            }
        }

        sb.append("[");
        // Reading always starts at row 0. The page size comes from ddlen, or else is every row of
        // the dataset, and a non-numeric ddlen throws NumberFormatException.
        int num = 0;//从第几条开始
        int lenNum = 0;
        if (ddlen != null && !"".equals(ddlen)) {
            lenNum = Integer.parseInt(ddlen);//每次获取条数
        } else {
            lenNum = dataSet.getRowCount();
        }

        // An empty sort direction defaults to "true".
        if (sortDesc == null || "".equals(sortDesc)) {
            sortDesc = "true";
        }

        // filterExp is normalized to "" so the checks below can call indexOf. Expressions that
        // contain "args" or "macros" together with "{" go to calcMacroAndArg, and all others go to
        // calcExp.
        if (filterExp == null || "".equals(filterExp)) {
            filterExp = "";
        }

        //true 参数和宏过滤 , false 普通字段条件过滤
        if ((filterExp.indexOf("args") != -1 || filterExp.indexOf("macros") != -1) && filterExp.indexOf("{") != -1) {
            //针对参数和宏过滤
            CommonQueryTools.calcMacroAndArg(sb, ddreq, dataSet, dataSetName, showCol, valueCol, sortExp, sortDesc, filterExp, dsc, num, ctx);
        } else {
            // 普通过滤表达式处理
            filterExp = filterExp.replace("==", "=");
            // Equality is normalized to == without touching >=, <= or !=. Example: "a=1 and b>=2
            // and c==3 and d!=4" becomes "a=1 and b>=2 and c=3 and d!=4" after the first replace,
            // then "a==1 and b>=2 and c==3 and d!=4".
            filterExp = filterExp.replaceAll("(?<![!<>])=", "==");
            CommonQueryTools.calcExp(request, sb, reportName, cacheId, ddreq, dataSet, dataSetName, showCol, 
            		valueCol, sortExp, sortDesc, filterExp, num, lenNum, ctx);
        }
        // Closes the array whose elements the calculation methods appended to sb.
        sb.append("]");
        return sb.toString();
    }

}
