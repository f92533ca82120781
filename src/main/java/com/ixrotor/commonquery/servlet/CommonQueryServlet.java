/*
 * Handles every request of the common query module in one servlet, choosing the work by the
 * "action" request parameter ("0" to "23"). Most parameters arrive Base64-encoded and are decoded
 * through Base64Util, either from a string or straight from the request by name. Query actions
 * build a parameter Hashtable, store it in ParamsPool and pass the generated id to a result page
 * as reportParamsId. Reads and writes of designer files go through resolveInFolder under the
 * folder from getCqPath, and application files go through inAppFolder, so a request path cannot
 * leave its folder. Query-history actions run saveCommonQueryHispref, then proHispref, then
 * saveHisPref or updateHisPref, then proInputIDs, all backed by PreferenceImplement.
 */
package com.ixrotor.commonquery.servlet;

import com.fendavik.exception.FendavikException;
import com.fendavik.userpreference.PreferenceImplement;
import com.runqian.base4.util.Upload;
import com.runqian.base4.util.upload.SmartUploadException;
import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.mis2.util.ResUtil;
import com.runqian.report4.view.ParamsPool;
import com.ixrotor.common.servlet.AbstractGezServlet;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryItemUpdate;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.CommonQueryTransform;
import com.ixrotor.commonquery.ConfigFileFilter;
import com.ixrotor.commonquery.utils.JsonUtil;
import com.ixrotor.commonquery.utils.QryUtil;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.ReadFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryServlet extends AbstractGezServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The action codes are compared as constant.equals(action), so a request without an action
	 * parameter matches none of them and reaches the final else, which throws.
	 */
	public static String ACTION_QUERY = "0";//默认的为执行查询
	public static String ACTION_INIT_CONFIG = "1";//默认的初始化从JSON文件读入配置信息
	public static String ACTION_LIST_CONFIG = "2";//默认的获取配置信息列表
	public static String ACTION_SAVE_CONFIG = "3";//默认的保存当前配置信息
	public static String ACTION_LOAD_CONFIG = "4";//默认的读入已经保存的配置信息
	public static String ACTION_DROP_DATASET = "5";//请求下拉数据集
	public static String ACTION_TREE_DATASET = "6";//请求树型数据集
	public static String ACTION_UPLOAD_SWF = "7";//上传配置文件
	public static String ACTION_CUSTOM_SELECT = "8";//初始化树选择
	public static String ACTION_LOAD_CUSTOM_SWF = "9";//加载自定义控件
	public static String ACTION_LOAD_JSON = "10";//加载普通控件
	public static String ACTION_SAVE_CONFIG_FOR_ALONE = "11";//独立报表保存配置文件
	public static String ACTION_GET_DS_FIELD_JSON = "12";//直接读取数据集字段信息JSON
	public static String ACTION_GET_COM_QRY_RES = "13";//按类型读取常用查询资源
	public static String ACTION_QUERY_OLD = "14";//按旧方式执行查询
	/**
	 * Static and shared by every instance; init fills it from the servlet init parameter, and
	 * action 9 reads it to rebuild the same folder path.
	 */
	public static String customSwfConfigFile = "";//自定义控件来源
	public static String ACTION_COMMONQUERY_UPDATE = "15";//旧版常用查询升级
	public static String ACTION_SAVE_DATASET_CONFIG="16";//保存数据集配置关联
	public static String ACTION_READ_DATASET_CONFIG="17";//读取数据集关联
	public static String ACTION_SAVE_COMPARE_ZH_CNJSON="18";//保存中英文对比文件
	public static String ACTION_PRODUCT2CUSTOMER="19";//product转标准
	public static String ACTION_CUSTOMER2PRODUCT="20";//标准转product
	public static String ACTION_UPDATECOMMONJSON="21";//更新新常用查询项关键字
	public static String ACTION_GETFILTERJSON="22";//获取filterJSON
	public static String ACTION_SAVECOMMONQUERYHISPREF="23";//保存查询历史Pref

	
	/**
	 * Placed between the conf_pathRoot property and customSwfConfigFile to form the custom control
	 * folder, both in init and in action 9.
	 */
	public static final String COMMONQUERYMODULEPATH = "/commonQuery/config/";//配置文件相对path
	
	/**
	 * 初始化方法
	 */
	public void init() throws ServletException {
		// super.init runs first so that the servlet config behind getInitParameter is in place
		// before it is read.
		super.init();
		customSwfConfigFile = this.getInitParameter("customSwfConfigFile");
		// The folder is the application physical path, then the conf_pathRoot property, then the
		// module path, then the init parameter; mkdirs also creates any missing parent folders.
		String cqPath = PathUtils.getAppPhyPath() + ReadConfInfo.getPropery("conf_pathRoot")+ COMMONQUERYMODULEPATH + customSwfConfigFile;
		File cqFolder = new File(cqPath);
		if(!cqFolder.exists()) {
			
			cqFolder.mkdirs();
		}
	}

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// GET and POST requests take the same dispatch path.
    	doPost(req, resp);
    }
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException {
		// The content type is set before the writer is fetched so the writer uses UTF-8; later
		// branches that call getWriter again through outStr get this same response writer.
		resp.setContentType("text/html;charset=UTF-8");
		PrintWriter netOut = resp.getWriter();
		String action = req.getParameter("action");
		if(ACTION_QUERY.equals(action)) {
			String config = req.getParameter("config");
			// The decoded config yields a conditions string of entries separated by ";", each
			// entry written as name|_|value.
			config = Base64Util.Base64Decode(config);
			String reportParams = req.getParameter("reportParams");
			String conditions = CommonQueryTools.getConditions(config);
			// An empty conditions string gives a zero-length array here because splitting "" on
			// ";" returns one empty element, and that element would fail at arr1[1]; every real
			// entry must contain the |_| separator.
			String[] arr_condition = "".equals(conditions) ? new String[0] : conditions.split(";");
			// Conditions go in first, so a report parameter with the same name, put later,
			// replaces the condition value.
			Hashtable paramTable = new Hashtable();
			for (int i = 0; i < arr_condition.length; i++) {
				String[] arr1 = arr_condition[i].split("\\|_\\|");
				String paramName = arr1[0];
				String paramValue = arr1[1];
				paramTable.put(paramName,paramValue);
			}
			if (null != reportParams && !"".equals(reportParams)) {
				// reportParams holds pairs separated by "FENHAO", with name and value separated by
				// "DENGHAO"; for example "aDENGHAO1FENHAObDENGHAO" gives a=1 and b="", since a
				// missing value becomes the empty string.
				String[] pms = reportParams.split("FENHAO");
				for (int i = 0; i < pms.length; i++) {
					String[] arr1 = pms[i].split("DENGHAO");
					String paramName = arr1[0];
					String paramValue = arr1.length > 1 ? arr1[1] : "";
					// A name made of exactly three dot-separated parts, such as "x.y.z", or the
					// $DEFAULT_MACRO name is skipped.
					if (paramName.split("\\.").length == 3 || "$DEFAULT_MACRO".equals(paramName)) {
						continue;// 报表参数不能作为宏拼进SQL
					}
					paramTable.put(paramName,paramValue);
				}
			}
			String paramsId = ParamsPool.createParamsId();
			// The Hashtable stays in ParamsPool under this id, and the result page finds it
			// through the reportParamsId query parameter.
			ParamsPool.put(paramsId, paramTable);
			String resultPage = req.getParameter("resultPage");
			// resultPage is required. A "?" after the first character means a query string is
			// already there, so the id is appended with "&"; for example "show.jsp?x=1" becomes
			// "show.jsp?x=1&reportParamsId=" plus the id.
			if (resultPage.indexOf("?") > 0) {
				resultPage = resultPage + "&reportParamsId=" + paramsId;
			} else {
				resultPage = resultPage + "?reportParamsId=" + paramsId;
			} 
			resp.sendRedirect(resultPage);
		} else if(ACTION_INIT_CONFIG.equals(action)) {
			String raqName = req.getParameter("raqName");
			raqName = Base64Util.Base64Decode(raqName);
			String raqPath = req.getParameter("raqPath");
			raqPath = Base64Util.Base64Decode(raqPath);
			//统一路径分隔符
			raqPath = raqPath.replaceAll("\\\\", "/");
			// inAppFolder throws IOException when raqPath/raqName.json resolves outside the
			// argument file folder; otherwise the file content is returned as the response body.
			String jsonStr = ReadFile.getCustomFileContent(inAppFolder(NGRPathUtils.getFreedomOrComplexRaqArgFilePath(), raqPath + "/" + raqName + ".json"));
			outStr(resp,jsonStr);
		} else if(ACTION_LIST_CONFIG.equals(action)) {
			String raq_name = req.getParameter("raq");
			raq_name = Base64Util.Base64Decode(raq_name);
			String folder = getCqPath(req);
			// The raq name must contain ".raq", and the text before it names the subfolder (for
			// example "sales.raq" gives "sales"); without ".raq", indexOf returns -1 and substring
			// throws.
			File raqFolder = resolveInFolder(folder, raq_name.substring(0,raq_name.indexOf(".raq")));
			// listFiles returns null when the folder is missing or is not a directory; the loop
			// condition then writes an empty body.
			File[] files = raqFolder.listFiles(new ConfigFileFilter());
			StringBuffer backString = new StringBuffer("");
			for(int i = 0; files != null && i < files.length; i++) {
				File configFile = files[i];
				String configFileName = configFile.getName();
				// Each name loses its "_config.xml" suffix and names are joined by commas with
				// none after the last, so "a_config.xml" and "b_config.xml" give "a,b".
				String configName = configFileName.substring(0, configFileName.indexOf("_config.xml"));
				backString.append(configName);
				if(i != files.length - 1) {
					//加入分隔符
					backString.append(",");
				}
			}
			netOut.write(backString.toString());
			netOut.flush();
		} else if(ACTION_SAVE_CONFIG.equals(action)) {

			String jsonStr = Base64Util.Base64Decode("jsonStr", req);//由base64解码
			String raqName = Base64Util.Base64Decode("raqName", req);// 由base64解码
			String savePath = Base64Util.Base64Decode("savePath", req);// 由base64解码
			// Every ".raq" occurrence is removed, so "sales.raq" becomes "sales" before
			// "_arg.json" is appended.
			raqName = raqName.replace(".raq", "");
			if("".equals(savePath)) {
				// savePath is joined to the file name with no separator added, so a non-empty
				// savePath must end with one.
				savePath = NGRPathUtils.getFreedomOrComplexRaqArgFilePath();
			}
			// For a file that does not exist yet, a null btnGroups entry is turned into an empty
			// array, "\"btnGroups\":[],"; for an existing file the next step removes the null
			// entry entirely.
			if(!JsonUtil.getFileIsExist(PathUtils.getGezRealPath(req, savePath + raqName + "_arg.json"))){
				jsonStr = jsonStr.replace("\"btnGroups\":null,","\"btnGroups\":[],"); 
			}
			if(jsonStr.indexOf("\"btnGroups\":null,") != -1){
				jsonStr = jsonStr.replace("\"btnGroups\":null,","");
			}
			// inAppFolder throws IOException before anything is written when the target falls
			// outside the argument file folder; the "success" reply is only sent after the write
			// returns.
			saveJSONString(inAppFolder(NGRPathUtils.getFreedomOrComplexRaqArgFilePath(), savePath + raqName + "_arg.json"),jsonStr);
			outStr(resp,"success");
		} else if(ACTION_LOAD_CONFIG.equals(action)) {
			//读入动作2列出的配置文件 <raq>/<configName>_config.xml
			String raq_name = Base64Util.Base64Decode("raq", req);
			String configName = Base64Util.Base64Decode("configName", req);
			// The raq folder is the text before ".raq", as in action 2, so a name from action 2's
			// list loads the matching <name>_config.xml.
			String folder = getCqPath(req) + File.separator + raq_name.substring(0,raq_name.indexOf(".raq"));
			// Called only for its check: it throws IOException when the raq subfolder resolves
			// outside the designer folder.
			resolveInFolder(getCqPath(req), raq_name.substring(0,raq_name.indexOf(".raq")));
			File configFile = resolveInFolder(folder, configName + "_config.xml");
			// The whole file is read and decoded as UTF-8 into the reply.
			outStr(resp, new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
		} else if(ACTION_DROP_DATASET.equals(action)) {
			String xmlSelection = "";
			// This action answers with XML, so its content type replaces the HTML one set at the
			// start.
			resp.setContentType("text/xml;charset=UTF-8");
			String dataSourceName = req.getParameter("dataSourceName");
			String dataset = req.getParameter("dataset");
			String dispCol = req.getParameter("dispCol");
			String valueCol = req.getParameter("valueCol");
			String reportParams = req.getParameter("reportParams");
			String jsonStr = req.getParameter("jsonStr");
			String filterCol = "";
			filterCol = req.getParameter("filterCol");
			if(filterCol != null) {
				filterCol = Base64Util.Base64Decode(filterCol);
			}

			try {
				// A supplied filterCol, after decoding, must match the QryServlet.FILTER_COL
				// pattern; the IllegalArgumentException thrown otherwise is wrapped by the catch
				// below like any other failure.
				if(filterCol != null && !filterCol.matches(QryServlet.FILTER_COL)) {
					throw new IllegalArgumentException("filterCol");
				}
				// jsonStr is passed on as received, without Base64 decoding, unlike the other
				// parameters of this action.
				String sqlCondition = CommonQueryTools.genFilterCondition(filterCol, jsonStr, "");
				if(reportParams != null && !"".equals(reportParams)){
					// reportParams is decoded only when present and non-empty, so null or ""
					// reaches genSelection unchanged.
					reportParams = Base64Util.Base64Decode(reportParams);
				}
				dataSourceName = Base64Util.Base64Decode(dataSourceName);
				dataset = Base64Util.Base64Decode(dataset);
				dispCol = Base64Util.Base64Decode(dispCol);
				valueCol = Base64Util.Base64Decode(valueCol);
				xmlSelection = CommonQueryTools.genSelection(dataSourceName, dataset, dispCol, valueCol, reportParams, req,sqlCondition);
			} catch (Exception e) {
				e.printStackTrace();
				// The stack trace is printed first, then only the message is carried into the
				// RuntimeException that leaves doPost.
				throw new RuntimeException(e.getMessage());
			}
			
			netOut.println(xmlSelection);
			netOut.flush();
			
			
		} else if(ACTION_TREE_DATASET.equals(action)) {
			// topN defaults to 100 when absent; a non-numeric value throws NumberFormatException
			// outside the try block.
			int topN = req.getParameter("topN") == null ? 100 : Integer.parseInt(req.getParameter("topN"));
			String raqName = req.getParameter("raqName");
			raqName = Base64Util.Base64Decode(raqName);
			String tree = req.getParameter("tree");
			if(tree != null && !"".equals(tree)) {
				tree = Base64Util.Base64Decode(tree);
			} else {
				tree = "";
			}
			String xmlTree = "";	
			try {
				String dataSourceName = req.getParameter("dataSourceName");
				dataSourceName = Base64Util.Base64Decode(dataSourceName);
				String jsonStr = "";
				// The tree is built with an empty jsonStr, from the decoded tree definition, data
				// source and topN alone.
				xmlTree = CommonQueryTools.genTreeWithOutRAQ(tree, jsonStr, dataSourceName, req, topN);
			}catch (Exception e) {
				// Any failure makes the body the literal text "error" instead of XML.
				xmlTree = "error";
				e.printStackTrace();
			}
			netOut.println(xmlTree);
			netOut.flush();
		} else if(ACTION_UPLOAD_SWF.equals(action)) {

			resp.setContentType("text/html;charset=utf-8");
			String fileName = req.getParameter("fileName");

			fileName = Base64Util.Base64Decode(fileName);
			Upload upload = null;
			byte[] buffer = new byte[1024];
			int bytesum = 0;
			int byteread = 0;
			ByteArrayInputStream bis = null; 
			FileOutputStream fos = null;
			try {
				// Upload parses the multipart request, and index 0 takes the first uploaded file.
				upload = new Upload(this.getServletConfig(), req, resp);
				bis = upload.getByteArrayInputStream(0);//获取第一个文件的输入流
				// The decoded file name must resolve inside the designer folder from getCqPath;
				// the IOException thrown otherwise is not a SmartUploadException, so it leaves
				// doPost after the finally block.
				File targetFile = resolveInFolder(getCqPath(req), fileName);
				fos = new FileOutputStream(targetFile);
				// The upload is copied in 1024-byte chunks until read returns -1. No response body
				// is written for this action.
				while((byteread = bis.read(buffer)) != -1) {
					bytesum += byteread;
					fos.write(buffer, 0, byteread);
				}
			} catch (SmartUploadException e) {
				e.printStackTrace();
			} finally{
				if(bis != null) {
					bis.close();
				}
				if(fos != null) {
					fos.close();
				}
			}
		} else if(ACTION_CUSTOM_SELECT.equals(action)) {
			try {
				PrintWriter out = resp.getWriter();
				// The control list comes from WEB-INF/GlobalServer.xml under the application
				// physical path.
				out.print(getCustomTreeData(PathUtils.getAppPhyPath() + "/WEB-INF/GlobalServer.xml"));
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		} else if(ACTION_LOAD_CUSTOM_SWF.equals(action)) {
			
			try {
				resp.setContentType("text/html;charset=UTF-8");
				PrintWriter out = resp.getWriter();
				// The same folder that init creates is rebuilt here from the same parts.
				String realConfigPath = PathUtils.getAppPhyPath() + ReadConfInfo.getPropery("conf_pathRoot")+ COMMONQUERYMODULEPATH + customSwfConfigFile;
				String result = CommonQueryTools.getLoadSwfInfo(realConfigPath);
				out.print(result);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if(ACTION_LOAD_JSON.equals(action)) {
			try {
				resp.setContentType("text/html;charset=UTF-8");
				PrintWriter out = resp.getWriter();
				String result = "";
				String dataSourceName = req.getParameter("dataSourceName");
				dataSourceName = Base64Util.Base64Decode(dataSourceName);
				String datasetName = req.getParameter("datasetName");
				datasetName = Base64Util.Base64Decode(datasetName);
				// Called only for its check: it throws IOException when the dataset XML path
				// leaves the dataset folder, and the outer catch then ends the action with no
				// body.
				inAppFolder(NGRPathUtils.getDataSetXMLFilePath(), NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"."+datasetName+".xml");
				try {
					result = CommonQueryTools.getQueryJson(dataSourceName, datasetName, req);
				} catch (Exception e) {
					e.printStackTrace();
				}
				out.print(result);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(ACTION_SAVE_CONFIG_FOR_ALONE.equals(action)) {
			String jsonStr = req.getParameter("jsonStr");//由base64解码
			jsonStr = Base64Util.Base64Decode(jsonStr);
			String raqName = req.getParameter("raqName");// 由base64解码
			raqName = Base64Util.Base64Decode(raqName);
			String raqPath = req.getParameter("raqPath");// 由base64解码
			raqPath = Base64Util.Base64Decode(raqPath);
			// The target path has the same shape as the one action 1 reads, raqPath + "/" +
			// raqName + ".json", so action 1 returns what this action saves.
			saveJSONString(inAppFolder(NGRPathUtils.getFreedomOrComplexRaqArgFilePath(), raqPath + "/" + raqName + ".json"),jsonStr);
			outStr(resp,"{\"result\":\"success\"}");
		}else if(ACTION_GET_DS_FIELD_JSON.equals(action)) {
			String fileName = req.getParameter("datasetName");
			fileName = Base64Util.Base64Decode(fileName);
			IDataWriter writer = IOManagerUtils.getWriter();
			writer.fileExists(NGRPathUtils.getDataSetXMLFilePath()+fileName+".json");
			String jsonStr = "";
			// datasetName is "source.set", split on dots; for example "ds1.orders" gives source
			// "ds1" and dataset "orders", and a name without a dot throws
			// ArrayIndexOutOfBoundsException.
			String dataSourceName = fileName.split("\\.")[0];
			String dataSetName = fileName.split("\\.")[1];
			jsonStr = CommonQueryTools.getQueryJson(dataSourceName, dataSetName, req);
			outStr(resp,jsonStr);
		}else if(ACTION_GET_COM_QRY_RES.equals(action)){
			String resType = req.getParameter("resType");
			// resType is passed through without decoding.
			String result = ResUtil.getResByType(resType);
			outStr(resp,result);
		}else if(ACTION_QUERY_OLD.equals(action)){
			String json = Base64Util.Base64Decode("jsonStr", req);//由base64解码
			String resultPage = req.getParameter("resultPage");
			String raq = req.getParameter("raq");
			// setRaqParams turns the decoded JSON into a condition table stored in ParamsPool.
			String paramsId = setRaqParams(json);
			// Unlike action 0, a "?" anywhere, including the first character, counts as an
			// existing query string.
			if(resultPage.indexOf("?") != -1){
				resultPage = resultPage + "&reportParamsId=" + paramsId;
			}else{
				resultPage = resultPage + "?reportParamsId=" + paramsId;
			}
			resultPage = resultPage + "&raq=" + raq;
			// Instead of redirecting, this action returns the finished URL as {"result":"..."} for
			// the client to open.
			String rlt = "{\"result\":\""+resultPage+"\"}";
			outStr(resp,rlt);
		}else if(ACTION_COMMONQUERY_UPDATE.equals(action)){
			// filePath must resolve inside conf_pathRoot + "/commonQuery", otherwise IOException
			// leaves doPost before any conversion.
			String filePath = inAppFolder(ReadConfInfo.getPropery("conf_pathRoot") + "/commonQuery", req.getParameter("filePath"));
			try{
				CommonQueryTools.cvtToNewQueryStr(filePath);
			}catch(Exception e){
				e.printStackTrace();
			}
			// This runs, and "success" is returned, even when the conversion above failed and only
			// printed its error.
			CommonQueryTools.getSemanticDataSet();
			outStr(resp,"success");
		}else if(ACTION_SAVE_DATASET_CONFIG.equals(action)){
			String jsonStr = req.getParameter("jsonStr");//base64
			jsonStr = Base64Util.Base64Decode(jsonStr);
			String dataSourceName = req.getParameter("dataSourceName");
			dataSourceName = Base64Util.Base64Decode(dataSourceName);
			String datasetName = req.getParameter("datasetName");
			datasetName = Base64Util.Base64Decode(datasetName);
			saveJSONString(inAppFolder(NGRPathUtils.getDataSetXMLFilePath(), NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"@"+datasetName+".json"), jsonStr);
			outStr(resp, "success");
		}else if(ACTION_READ_DATASET_CONFIG.equals(action)){
			String dataSourceName = req.getParameter("dataSourceName");
			dataSourceName = Base64Util.Base64Decode(dataSourceName);
			String datasetName = req.getParameter("datasetName");
			datasetName = Base64Util.Base64Decode(datasetName);
			IDataWriter idw = null;
			boolean exists = true;
			String jsonStr = "";
			try{
				idw = IOManagerUtils.getWriter();
				// Existence is checked through the IOManagerUtils writer, and the content is then
				// read from the application physical path.
				exists = idw.fileExists(inAppFolder(NGRPathUtils.getDataSetXMLFilePath(), NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"@"+datasetName+".json"));
				if(exists){
					jsonStr = ReadFile.getCustomFileContent(PathUtils.getAppPhyPath()+NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"@"+datasetName+".json"); 
					// When an old dataset XML with parameters exists, its parameter names are
					// merged into the saved JSON.
					jsonStr = supportOldDataManagerCommonQuery(dataSourceName,datasetName,jsonStr);
				}
			}catch(Exception e){
				
			}finally{
				if(idw != null){
					idw.close();
				}
			}
			// The reply is Base64-encoded, and a missing file gives the encoding of "".
			outStr(resp, Base64Util.Base64Encode(jsonStr));
		}else if(ACTION_SAVE_COMPARE_ZH_CNJSON.equals(action)){
			String jsonstr = Base64Util.Base64Decode(req.getParameter("jsonStr"));
			String jsonFilePath = req.getParameter("jsonFile");
			// jsonFile is not decoded, and writeJson only overwrites a file that already exists
			// under the custom folder.
			writeJson(jsonstr, jsonFilePath);
		}else if(ACTION_PRODUCT2CUSTOMER.equals(action)){
			try{
				String jsonStr = product2Customer(req);
				// In this action and the three after it, an exception is only printed and no body
				// is written.
				outStr(resp, jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(ACTION_CUSTOMER2PRODUCT.equals(action)){
			try{
				String jsonStr = customer2Product(req);
				outStr(resp, jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(ACTION_UPDATECOMMONJSON.equals(action)){
			try{
				String jsonStr = updateCommonqueryJson(req);
				outStr(resp, jsonStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(ACTION_GETFILTERJSON.equals(action)){
			try{
				JSONObject rsObj = QryUtil.getFilterJSONFromReq(req);
				outStr(resp, rsObj.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(ACTION_SAVECOMMONQUERYHISPREF.equals(action)){
			String rlt = Base64Util.Base64Decode("jsonStr", req);//由base64解码
			//防止同时保存
			synchronized(CommonQueryServlet.class){
					// The decoded value read above is replaced by the result of
					// saveCommonQueryHispref.
					rlt = saveCommonQueryHispref(req);
			}
			outStr(resp, rlt);
		}else{
			// Reached by any action value outside "0" to "23", including a missing one.
			throw new RuntimeException("无效的参数");
		}
	}
	
	/**
	 * 保存查询历史偏好
	 * 
	 * @param req
	 *            HttpServletRequest对象
	 * @return 数据集JSON字符串
	 */
	private String saveCommonQueryHispref(HttpServletRequest req) {
		// Returns the request JSON with queryHisPrefType and panelID updated, or "" when decoding,
		// parsing or a missing key (getString throws) fails.
		String rlt = "";
		try {
			String jsonStr = Base64Util.Base64Decode("jsonStr", req);// 由base64解码
			JSONObject jsonObject = new JSONObject(jsonStr);
			String queryHisPrefType = jsonObject.getString("queryHisPrefType");
			String panelID = jsonObject.getString("panelID");
			String allowHistory = jsonObject.getString("allowHistory");
			// Only the exact string "true" enables history; any other value clears both ids in the
			// returned JSON and leaves the preference store untouched.
			if("true".equals(allowHistory)) {
				String[] ids = proHispref(panelID,queryHisPrefType,jsonObject);
				panelID = ids[0];
				queryHisPrefType = ids[1];
			} else {
				queryHisPrefType = "";
				panelID = "";
			}
			jsonObject.put("queryHisPrefType", queryHisPrefType);
			jsonObject.put("panelID", panelID);
			rlt = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
	
	/**
	 * 处理查询历史偏好
	 * 没有panelID，则新建；
	 * 有panelID，则插入inputs中
	 * @param panelID
	 * @param queryHisPrefType
	 * @param jsonObject
	 * @return
	 * @throws Exception
	 */
	private  String[] proHispref(String panelID,String queryHisPrefType,JSONObject jsonObject) throws Exception{
		String[] rlt =new String[2];
		// An empty panelID marks a panel not yet recorded, so saveHisPref creates its id and may
		// create a new history record; otherwise only the inputs of the record named by
		// queryHisPrefType are extended.
		if("".equals(panelID)) {
			String[] ids = saveHisPref(panelID,queryHisPrefType,jsonObject);
			panelID = ids[0];
			queryHisPrefType = ids[1];
		} else {
			updateHisPref(panelID,queryHisPrefType,jsonObject);
		} 
		rlt[0] = panelID;
		rlt[1] = queryHisPrefType;
		return rlt;
	}
	
	/**
	 * 保存历史偏好
	 * @param panelID
	 * @param queryHisPrefType
	 * @param jsonObject
	 * @return
	 * @throws Exception
	 */
	private String[] saveHisPref(String  panelID,String queryHisPrefType,JSONObject jsonObject) throws Exception {
		// Returns [new panelID, record type] after writing panels and inputs into QUERYHIS[0].
		String[] rlt = new String[2];
		String panelIDs = "";
		String inputsIDs = "";
		PreferenceImplement preImpl = new PreferenceImplement();
		// The new panel id is "QHISPANEL" followed by the current time in milliseconds.
		panelID ="QHISPANEL"+System.currentTimeMillis();
		String queryHisJson = preImpl.getPreference("ROOT","QUERYHIS", "QUERYHIS[0]", true);
		// An empty or "null" result means no history record exists yet, so the first record is
		// created with type QHIS1 and holds only this panel.
		if("".equals(queryHisJson)||"null".equals(queryHisJson)) {
			queryHisPrefType = "QHIS1";
			preImpl.addPreference("ROOT","QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\""+queryHisPrefType+"\"}", 1000, true);
			panelIDs = panelID;
			inputsIDs = proInputIDs(panelID,"",jsonObject);
		} else {
			JSONObject queryHisObject = new JSONObject(queryHisJson);
			queryHisPrefType = queryHisObject.getString("PrefType");
			// Once the existing record's JSON text is longer than 2000 characters, a new record
			// with the next type is added at index 0, for example QHIS3 to QHIS4, and it starts
			// with only this panel and its inputs.
			if(queryHisJson.length()>2000) {
				queryHisPrefType = proQueryHisPrefType(queryHisPrefType);
				preImpl.addPreference("ROOT","QUERYHIS", "QUERYHIS", 0, "{\"PrefType\":\""+queryHisPrefType+"\"}", 1000, true);
				panelIDs = panelID;
				inputsIDs = proInputIDs(panelID,inputsIDs,jsonObject);
			} else {
				// Otherwise the panel id is appended to the comma-separated panel list, and the
				// new inputs are added to the existing input list.
				panelIDs = getPanelIDValues(queryHisJson);
				if(!"".equals(panelIDs)) {
					panelIDs = panelIDs+","+panelID;
				} else {
					panelIDs = panelID;
				}
				inputsIDs = getInputValues(queryHisJson);
				inputsIDs = proInputIDs(panelID,inputsIDs,jsonObject);
			} 
		}
		// Index 0 is either the record just added or the existing first one; both lists are
		// wrapped in quotes so they are stored as JSON strings.
		preImpl.addPreference("ROOT","QUERYHIS", "QUERYHIS[0].panels", 0, "\""+panelIDs+"\"", 1000, true);
		preImpl.addPreference("ROOT","QUERYHIS", "QUERYHIS[0].inputs", 0, "\""+inputsIDs+"\"", 1000, true);  
		rlt[0] = panelID;
		rlt[1] = queryHisPrefType;
		return rlt; 
	}
	
	/**
	 * 更新历史偏好
	 * @param panelID
	 * @param queryHisPrefType
	 * @param jsonObject
	 * @throws FendavikException
	 * @throws JSONException
	 */
	private void updateHisPref(String panelID,String queryHisPrefType,JSONObject jsonObject) throws FendavikException,JSONException{
		PreferenceImplement preImpl = new PreferenceImplement();
		// The record is selected by its PrefType value rather than by index, so an older record
		// such as QHIS1 can still be extended after newer ones are added.
		String inputsJSON = preImpl.getPreference("ROOT", "QUERYHIS", "QUERYHIS[\"PrefType\"=\""+queryHisPrefType+"\"].inputs", true);
		JSONArray inputsArray = new JSONArray(inputsJSON);
		// The lookup must return a non-empty array whose first object has a "value" string,
		// otherwise JSONException propagates.
		JSONObject inputObject = inputsArray.getJSONObject(0);
		String inputsIDs = inputObject.getString("value");
		inputsIDs = proInputIDs(panelID,inputsIDs,jsonObject);
		preImpl.setPreference("ROOT","QUERYHIS", "QUERYHIS[\"PrefType\"=\""+queryHisPrefType+"\"].inputs","\""+inputsIDs+"\"", true); 
	}
	
	/**
	 * 处理查询输入项ID
	 * @param panelID
	 * @param oldInputs
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	private String proInputIDs(String panelID,String oldInputs,JSONObject jsonObject) throws JSONException {
		// Filters with an empty editorConfig and a non-empty editorConfigArg are recorded as
		// "panelID,dataSetName,columnName", entries joined by ";"; for example panel P, group "ds"
		// and filters a and b give "P,ds,a;P,ds,b".
		String rlt = oldInputs;
		JSONArray groupArray = jsonObject.getJSONArray("groups");
		for(int i=0;i<groupArray.length();i++) {
			JSONObject dataSetObject = groupArray.getJSONObject(i);
			String dataSetName = dataSetObject.getString("name");
			JSONArray columnArray = dataSetObject.getJSONArray("filters");
			for(int j=0;j<columnArray.length();j++) {
				JSONObject columnObject = columnArray.getJSONObject(j);
				String editorConfig = columnObject.getString("editorConfig");
				String editorConfigArg = columnObject.getString("editorConfigArg");
				if(!"".equals(editorConfig) || "".equals(editorConfigArg)) {
					continue;
				}
				String columnName = columnObject.getString("name");
				String inputName = panelID+","+dataSetName+","+columnName;
				// An entry already found in the list is not added again, so repeated saves of the
				// same panel leave the list unchanged.
				if(rlt.indexOf(inputName) == -1) {
					if("".equals(rlt)) {
						rlt=rlt+inputName;
					} else {
						rlt=rlt+";"+inputName;
					}
				} 
			} 
		}
		return rlt;
	}
	
	/**
	 * 获取queryHisJson中的输入项
	 * @param queryHisJson
	 * @return
	 * @throws JSONException 
	 */
	private String getInputValues(String queryHisJson) throws JSONException{
		// Returns the "value" of the first element of the inputs array, or "" when the key is
		// absent or the array is empty.
		String rlt = "";
		JSONObject queryHisObject = new JSONObject(queryHisJson);
		if(queryHisObject.has("inputs")){
			JSONArray jsonArray = queryHisObject.getJSONArray("inputs");
			if(jsonArray.length()>0) {
				rlt = jsonArray.getJSONObject(0).getString("value");
			}
		}
		return rlt;
	}
	
	/**
	 * 获取queryHisJson中的panelID
	 * @param queryHisJson
	 * @return
	 * @throws JSONException 
	 */
	private String getPanelIDValues(String queryHisJson) throws JSONException{
		// Same lookup as getInputValues, for the panels array.
		String rlt = "";
		JSONObject queryHisObject = new JSONObject(queryHisJson);
		if(queryHisObject.has("panels")) {
			JSONArray jsonArray = queryHisObject.getJSONArray("panels");
			if(jsonArray.length()>0) {
				rlt = jsonArray.getJSONObject(0).getString("value");
			}
		}
		return rlt;
	}
	
	/**
	 * 处理历史偏好类型
	 * @param queryHisPrefType
	 * @return
	 */
	private String proQueryHisPrefType(String queryHisPrefType){
		String rlt = "";
		// "QHIS7" becomes "QHIS8"; a remainder that is not an integer throws
		// NumberFormatException.
		rlt = queryHisPrefType.replace("QHIS","");
		rlt = "QHIS"+(Integer.valueOf(rlt)+1);
		return rlt;
	}
	
	
	/**
	 * product2Customer
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String product2Customer(HttpServletRequest request) throws Exception{
		String result = "";
		// The decoded proJson parameter is converted by CommonQueryTransform and returned as is.
		String proJsonStr = Base64Util.Base64Decode("proJson", request);
		result = CommonQueryTransform.product2Customer(proJsonStr);
		return result;
	}
	
	/**
	 * customer2Product
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String customer2Product(HttpServletRequest request) throws Exception{
		String result = "";
		// The decoded custJson parameter is converted by CommonQueryTransform in the reverse
		// direction.
		String custJsonStr = Base64Util.Base64Decode("custJson", request);
		result = CommonQueryTransform.customer2Product(custJsonStr);
		return result;

	}
	/**
	 * 按省市县三级更新常用查询条件
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String updateCommonqueryJson(HttpServletRequest request) throws Exception{
		String result = "";
		// The decoded province and city JSON strings are passed to CommonQueryItemUpdate, which
		// builds the new query items.
		String provinceJson = Base64Util.Base64Decode("provinceJson", request);
		String cityJson = Base64Util.Base64Decode("cityJson", request);
		CommonQueryItemUpdate cqu = new CommonQueryItemUpdate();
		result = cqu.getNewDistrictCommonQueryItems(provinceJson, cityJson);
		return result;
	}
	
	/**
	 * 覆盖写入已存在的JSON文件
	 */
	private void writeJson(String jsonstr,String jsonFilePath) {

		// The path is the application physical path plus jsonFilePath; nothing happens when that
		// file does not exist.
		File jsonFile = new File(PathUtils.getAppPhyPath()+jsonFilePath);
		if (jsonFile.exists()) {
			OutputStreamWriter filerWriter = null;
			try {
				// inAppFolder throws IOException, caught just below, when the file lies outside
				// the SWF "custom/" folder; otherwise the file is overwritten in UTF-8 with a
				// trailing line separator.
				filerWriter = new OutputStreamWriter(new FileOutputStream(inAppFolder(NGRPathUtils.getSWFPath() + "custom/", jsonFile)),"UTF-8");
				PrintWriter out = new PrintWriter(filerWriter);
				out.println(jsonstr);
				out.flush();
				out.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}
	
	
	private static String getFileContent(String filepath) {
		BufferedReader bufReader = null;
		String rlt = "";
		IDataReader reader = null;
		try {
			reader = IOManagerUtils.getReader();
			// Lines are joined without separators, so a multi-line file comes back as one line; on
			// failure the text read so far is returned.
			bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath),"UTF-8"));
			String temp = "";
			while ((temp = bufReader.readLine()) != null) {
				rlt += temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(bufReader!=null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			reader.close();
		}
		return rlt;
	}
	
	
	
	/**
	 * 兼容旧常用查询
	 * @param dataSourceName
	 * @param datasetName
	 * @param jsonStr
	 * @return
	 * @throws Exception
	 */
	private String supportOldDataManagerCommonQuery(String dataSourceName,String datasetName,String jsonStr) throws Exception{
		String tempJsonStr = jsonStr;
		// A null stream means the "source.dataset.xml" file could not be opened, and jsonStr is
		// returned unchanged.
		InputStream is = getXmlConfigInputStream(dataSourceName,datasetName);
		if(is == null){
			return tempJsonStr;
		}
		Document doc = getDataSetConfigRootElement(is);
		Element root = doc.getRootElement();
		tempJsonStr = parseConfigToSetParam(root,tempJsonStr);
		return tempJsonStr;
	}
	
	private InputStream getXmlConfigInputStream(String dataSourceName,String datasetName){
		String dataSetConfigPath = NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"."+datasetName+".xml";
		InputStream is = null;
		IDataReader dr = null;
		try{
			dr = IOManagerUtils.getReader();
			is = dr.getInputStream(dataSetConfigPath);
		}catch(Exception e){
			//仅在读取失败时关闭，成功时流仍需使用
			if(dr!=null){
				dr.close();
			}
		}
		return is;
	}
	
	private Document getDataSetConfigRootElement(InputStream is) throws UnsupportedEncodingException,JDOMException,IOException{
		// The parse does not validate, and it loads no external general or parameter entities and
		// no external DTD, so it reads only the given stream.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The stream is decoded as UTF-8 through a reader rather than relying on the XML
		// declaration.
		Document doc = builder.build(new InputStreamReader(is,"UTF-8"));
		if(doc == null){
			return null;
		}
		return doc;
	}

	
	private static String parseConfigToSetParam(Element root,String tempJson) throws Exception{
		// Without a parameters element, or with no parameter children, the JSON string is returned
		// as given.
		if(root.getChild("parameters")!=null){
			LinkedList<String> ll = new LinkedList<String>();
			Element params = root.getChild("parameters");
			List<Element> paramsList = params.getChildren("parameter");
			for(int f = 0;f<paramsList.size();f++){
				Element param = paramsList.get(f);
				String paramName = param.getText();
				ll.add(paramName);
			}
			if(ll.size()>0){
				// Only the first group is changed. Each of its filters gets the FilterShow editor
				// and "{}" as editorConfigArg, and each filter with condition 1 and an empty
				// editorArg takes the next parameter name in document order.
				JSONObject jo = new JSONObject(tempJson);
				JSONArray groups = jo.getJSONArray("groups");
				JSONObject group = groups.getJSONObject(0);
				JSONArray filters = group.getJSONArray("filters");
				int count = filters.length();
				for(int i = 0;i<count;i++){
					JSONObject filter = filters.getJSONObject(i);
					filter.put("editor", "com.ixrotor.commonquery.show.FilterShow");
					filter.put("editorConfigArg", "{}");
					int condition = filter.getInt("condition");
					//当单取值时
					if(condition == 1){
						String editorArg = filter.getString("editorArg");
						if("".equals(editorArg)){
							// For example, names p1 and p2 and filters with conditions 1, 2, 1 and
							// empty editorArg give p1 to the first and p2 to the third; if such
							// filters outnumber the names, removeFirst throws
							// NoSuchElementException.
							filter.put("editorArg", ll.removeFirst());
							filter.put("editorConfigArg", "{}");
						}
					}
				}
				tempJson = jo.toString();
			}
		}
		return tempJson;
	}
	
	/**
	 * 输出设置
	 * @param resp
	 * @param seryData
	 * @throws IOException
	 */
	private void outStr(HttpServletResponse resp,String seryData) throws IOException{
		PrintWriter out = resp.getWriter();
		out.print(seryData);
		out.flush();
		// Closing the writer ends the response body, so each branch writes through outStr at most
		// once.
		out.close();
	}
	
	
	private String getCustomTreeData(String configXml) {
		StringBuffer sb = new StringBuffer();
		Element rootElement = null;
		InputStream is = null;
		// The wrapper tags are opened before parsing and closed after it, so the outer root and
		// nodes elements are still returned when parsing fails.
		sb.append("<root><nodes label=\"自定义控件列表\" >");
		try{
			is = new FileInputStream(configXml);
			SAXBuilder builder = new SAXBuilder(false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(is, "UTF-8");
			rootElement = doc.getRootElement();
			Element commonQueryElement = rootElement.getChild("commonQuery");
			List<Element> childElement = commonQueryElement.getChildren();
			for(Element e : childElement) {
				// Each child of commonQuery must have customSetName and customSetCofing children;
				// a missing one, or a missing commonQuery element, throws NullPointerException,
				// which the generic catch below prints.
				sb.append("<node label=\"" + e.getChild("customSetName").getText() + "\" value=\"" + e.getChild("customSetCofing").getText() + "\"/>");
			}
			if(childElement.size() == 0) {
				// A commonQuery element with no children gives a single placeholder node.
				sb.append("<node label=\"暂时没有自定义控件\" value=\"暂时没有自定义控件\"/>");
			}
		}catch(JDOMException jdome) {
			System.out.println("[Error:] 解析XML文件出错！");
			jdome.printStackTrace();
		}catch(Exception e) {
			System.out.println("[Error:] 解析XML文件出错！");
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		sb.append("</nodes></root>");
		return sb.toString();
	}
	
	private static File resolveInFolder(String folderPath, String fileName) throws IOException {
		// Both paths are made canonical, which resolves ".." segments and symbolic links. The
		// target must start with the base path plus a separator; for example, with folder /app/d,
		// "a/b.xml" gives /app/d/a/b.xml, while "../e.xml" gives /app/e.xml and is rejected.
		File base = new File(folderPath).getCanonicalFile();
		File target = new File(folderPath + File.separator + fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The separator is added only when the base path lacks it, so a base that is a filesystem
		// root is compared correctly. A name that resolves to the folder itself fails the check.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return target;
	}
	
	/**
	 * 应用下的文件路径(相对应用根目录，或以应用物理路径开头)须在应用的folder目录之内，返回原路径
	 */
	private static String inAppFolder(String folder, String path) throws IOException {
		// The string is resolved to a File only for the check; the original string is returned so
		// callers hand the same path on to IOManagerUtils readers and writers.
		inAppFolder(folder, IOManagerUtils.resolve(path));
		return path;
	}
	
	/**
	 * 文件须在应用的folder目录(相对应用根目录)之内
	 */
	private static File inAppFolder(String folder, File file) throws IOException {
		// The folder is taken relative to the application physical path, and the file must lie
		// strictly inside it, since a separator is appended to the canonical folder path before
		// the comparison.
		if (!file.getCanonicalPath().startsWith(new File(PathUtils.getAppPhyPath() + folder).getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file path: " + file.getName());
		}
		return file;
	}
	
	public static String getCqPath(HttpServletRequest request) {
		String folderPath = PathUtils.getGezRealPath(request, "");
		String secPath = NGRPathUtils.getSWFPath();
			// The designer folder is the request's real root path, then the SWF path, then
			// "flexdesigner/designer".
			folderPath = folderPath + secPath + "flexdesigner/designer";
		try{
			// URL decoding turns escapes such as %20, and also "+", into the characters they
			// encode, giving a usable file system path.
			folderPath=URLDecoder.decode(folderPath,"UTF-8");
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return folderPath;
	}
	
	private void saveJSONString(String fileName,String jsonStr) throws IOException{
		IDataWriter dw = null;
		Writer out = null;
		OutputStream os = null;
		try{
			// The JSON is written as UTF-8 bytes through the IOManagerUtils writer's stream for
			// the given name.
			dw = IOManagerUtils.getWriter();
			os = dw.getOutputStream(fileName);
			os.write(jsonStr.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			// A write failure is printed and rethrown, so callers such as actions 3, 11 and 16
			// never send "success" after it; failures while closing are only printed.
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (os != null) {
					os.close();
				}
				if(dw!=null){
					dw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	private String setRaqParams(String json){
    	// getConditionsSql builds the table from the JSON, and the returned id is what the result
    	// page receives as reportParamsId.
    	Hashtable paramTable = CommonQueryTools.getConditionsSql(json);
		String paramsId = ParamsPool.createParamsId();
		ParamsPool.put(paramsId, paramTable);
		return paramsId;
    }
}
