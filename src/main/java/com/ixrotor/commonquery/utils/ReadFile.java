/*
 * Finds a report's common-query JSON by trying, in order, the "commonQuery" custom property of a
 * .raq report template, a sibling _arg.json file, and a .xml file whose querys element holds
 * Base64 JSON. Plain files are read from local disk when present, otherwise through the reader
 * from IOManagerUtils, which tries several forms of the path. The inner CommonQueryUtils parses
 * the XML and, when querys is empty, builds a default one-group query from the field list; its
 * results are Base64 encoded and getJsonContent decodes them.
 */
package com.ixrotor.commonquery.utils;

import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.util.ReportUtils;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFile{
	
	/**
	 * 从报表模板或者文件中读取json
	 * @param filePath
	 * @return
	 */
	public static String getJsonContent(String filePath){
		String rtnStr = "";
		
		//路径处理
		filePath = filePath.replaceAll("\\\\", "/");
		filePath = filePath.replace("///", "/");
		filePath = filePath.replace("//", "/");

		try{
			if(filePath.endsWith(".raq")){
				rtnStr = ReadFile.getJsonStrFromRaq(filePath);
				
				// An empty template property moves on to the sibling files, e.g. "/r/a.raq" to
				// "/r/a_arg.json" and then to "/r/a.xml".
				if(rtnStr == null || "".equals(rtnStr)){
					filePath = filePath.replace(".raq", "_arg.json");
					rtnStr = ReadFile.getFileContent(filePath);
				}
				if(rtnStr == null || "".equals(rtnStr)){
					filePath = filePath.replace("_arg.json", ".xml");
					// CommonQueryUtils is a non-static inner class, so a ReadFile instance is
					// needed to create it.
					ReadFile rf = new ReadFile();
					CommonQueryUtils cu = rf.new CommonQueryUtils();
					// The XML route returns Base64 text, decoded here into plain JSON.
					rtnStr = Base64Util.Base64Decode(cu.getCommonQueryJSON(filePath));
				}
			}else if(filePath.endsWith(".json")){
				rtnStr = ReadFile.getFileContent(filePath);
				
				if(rtnStr == null || "".equals(rtnStr)){
					// An _arg.json file that reads as empty falls back to the report template of
					// the same base name.
					filePath = filePath.replace("_arg.json", ".raq");
					rtnStr = ReadFile.getJsonStrFromRaq(filePath);
				}
				if(rtnStr == null || "".equals(rtnStr)){
					filePath = filePath.replace("_arg.json", ".xml");
					ReadFile rf = new ReadFile();
					CommonQueryUtils cu = rf.new CommonQueryUtils();
					rtnStr = Base64Util.Base64Decode(cu.getCommonQueryJSON(filePath));
				}
			}else if(filePath.endsWith(".xml")){
				ReadFile rf = new ReadFile();
				CommonQueryUtils cu = rf.new CommonQueryUtils();
				rtnStr = Base64Util.Base64Decode(cu.getCommonQueryJSON(filePath));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	
	//先读本地文件，不存在时再通过数据读取器读取
	public static String getFileContent(String filePath){
		IDataReader idr = null;
		InputStream is = null;
		String rtnStr = "";
		
		try {
			boolean exist = true;
			
			// A local file takes priority; its stream is closed by getFileContent(InputStream)
			// through the reader wrapped around it.
			File f = new File(filePath);
			exist = f.exists();
			if(exist){
				InputStream stream = new FileInputStream(filePath);
				rtnStr = getFileContent(stream);
			}else{
				is = getStream(filePath);
				// getJsonContent only moves to its next source when the text is empty, so the "{}"
				// returned below for a missing stream stops that fallback chain.
				if(is != null){
					rtnStr = getFileContent(is);
				} else{
//					出现is为null的时候，需要输出一个{},防止参数解析失败抛异常
					 rtnStr = "{}";
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The stream was already closed by getFileContent(InputStream); closing it again has
			// no further effect.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(idr != null)
				idr.close();
		}
		
		return rtnStr;
	}
	
	public static String getFileContent(InputStream stream){
		InputStreamReader read = null;
		BufferedReader bufReader = null;
		IDataWriter idw = null;
		String rltStr = "";
		
		try{
			if(stream != null){
				// Lines are read as UTF-8 and joined without separators, so "{\n\"a\":1\n}" comes
				// back as {"a":1}; a null stream gives "", and a read failure returns the lines
				// read so far.
				read = new InputStreamReader(stream, "UTF-8");
				bufReader = new BufferedReader(read);
				
				String temp = "";
				while((temp = bufReader.readLine()) != null){
					rltStr += temp;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			// Closing the reader also closes the stream passed in, so callers cannot reuse it
			// afterwards.
			if(bufReader != null){
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(read != null){
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(idw != null)
				idw.close();
		}
		
		return rltStr;
	}
	
	private static String getJsonStrFromRaq(String path) throws Exception{
		String resultStr = "";
		// Parses the whole stream as a report with ReportUtils.read and returns its "commonQuery"
		// custom property, or "" when the stream, report or property is missing; parse errors
		// propagate to the caller.
		InputStream is = getStream(path);
		if(is != null){
			com.runqian.report4.usermodel.IReport rd = ReportUtils.read(is);
			if(rd != null){
				if(rd.getCustomProperties() != null){
					String commonQuery = (String) rd.getCustomProperties().get("commonQuery");
					if(commonQuery != null && !"".equals(commonQuery.toString())){
						resultStr = commonQuery;
					}
				}
			}
		}
		return resultStr;
	}
	
	private static InputStream getStream(String filePath) throws IOException{
		filePath = filePath.replace("///", "/");
		filePath = filePath.replace("//", "/");
		IDataReader idr = null;
		InputStream is = null;
		
		try{
			// The path is tried as given, then prefixed with the application's physical path plus
			// "/", then with that prefix removed; the result is null when all three fail or the
			// reader throws.
			idr = IOManagerUtils.getReader();
			is = idr.getInputStream(filePath);
			
			if(is == null)
				is = idr.getInputStream(PathUtils.getAppPhyPath() + "/" + filePath);
			
			if(is == null)
				is = idr.getInputStream(
						filePath.replace(PathUtils.getAppPhyPath(),""));
			
			if(is == null)
				return is;
			
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			// 返回的流由调用方读取并关闭
			if(idr != null)
				idr.close();
		}
		
		return is;
	}
	
	/**
	 * Reads the XML form of a report definition and returns its query JSON Base64 encoded, or
	 * null.
	 */
	class CommonQueryUtils{
		
		public String getCommonQueryJSON(String fileName) {
			Document doc = getDocument(fileName);
			return getCommonQueryJSON(doc);

		}
		
		public Document getDocument(String serverPath) {
			IDataReader idr = null;
			InputStream is = null;
			
			Document result = null;
			SAXBuilder sb = new SAXBuilder();
			// External general and parameter entities are switched off, so entity references in a
			// DOCTYPE do not load outside content during parsing.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			try{
				idr = IOManagerUtils.getReader();
				
				is = idr.getInputStream(serverPath);
				// Any read or parse error is logged and leaves the result null.
				result = sb.build(is);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			} finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(idr != null)
					idr.close();
			}
			
			return result;
		}

		public String getCommonQueryJSON(Document doc) {
			Element root = doc.getRootElement();

			// An empty querys element means no saved query, so a default one is built from the
			// field list instead.
			if(!hasQuerys(doc)){
				return createCommQry(root);
			}
			
			Element querys = root.getChild("querys");
			if(querys == null)
				return null;

			String queryContent = querys.getText().trim();
			if ("".equals(queryContent)) {
				return null;
			}
			
			queryContent = checkQueryContent(queryContent);
			
			return queryContent;
		}
		
		// 所有条件的compare都不大于0时，标记createType为1
		private String checkQueryContent(String queryContent){
			// Example: filters with compare 0 and -1 get createType "1", while any single compare
			// of 2 prevents it; a group with no filters adds nothing. A missing groups, filters or
			// compare entry throws and ends the scan, keeping the flag as it stood.
			boolean isCreate = true;
			JSONObject query = null;
			
			try {
				query = new JSONObject(Base64Util.Base64Decode(queryContent));
				
				JSONArray group = query.getJSONArray("groups");
				for(int i = 0; i < group.length(); i ++){
					JSONObject field = group.getJSONObject(i);
					JSONArray filters = field.getJSONArray("filters");
					
					for(int j = 0; j < filters.length(); j ++){
						JSONObject filter = filters.getJSONObject(j);
						if(filter.getInt("compare") > 0)
							isCreate = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(isCreate){
				try {
					query.put("createType", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Re-encoded so the result has the same Base64 form as the querys text.
			return Base64Util.Base64Encode(query.toString());
		}
		
		// 判断querys节点是否有内容
		private boolean hasQuerys(Document doc) {
			Element root = doc.getRootElement();
			Element querys = root.getChild("querys");
			String queryContent = querys.getText().trim();

			if ("".equals(queryContent))
				return false;

			return true;
		}
		
		private String createCommQry(Element root) {
			// Fixed page layout defaults; a generated query always carries createType "1".
			String json = "{\"width\":\"800\",\"height\":\"500\",\"editTag\":"
					+ "\"no\",\"conditionDefaultHeight\":\"30\",\"fieldnameWidth\":\"4\",\"lines\":\"0\","
					+ "\"conditionNum\":\"1\",\"fieldfontSize\":\"12\",\"conditionDefaultWidth\":\"300\","
					+ "\"unitWidth\":\"10\",\"queryMode\":0,\"toMycanvasMode\":\"no\",\"hasCondition\":1}";

			try {
				JSONObject commonQryJson = new JSONObject(json);

				JSONArray groups = new JSONArray();
				JSONArray filters = new JSONArray();

				// Template for each filter; every field gets a fresh copy, then its own title,
				// name and dataType.
				String filterStr = "{\"width\":300,\"condition\":\"0\",\"height\":30,\"row\":-1,\"logic\":0,"
						+ "\"rightBrace\":0,\"leftBrace\":0,\"editorArg\":null,\"editor\":\"\",\"quickQuery\":\"0\","
						+ "\"col\":-1,\"similarFields\":\"\",\"compare\":0,\"editorConfig\":\"\",\"required\":\"0\",\"editorConfigArg\":\"\"}";
				JSONObject group = new JSONObject();

				// Absent child elements become "" rather than null.
				group.put("title", root.getChildText("mainDatasetName") == null ? ""
						: root.getChildText("mainDatasetName"));
				group.put("dbType",
						root.getChildText("datasetType") == null ? ""
								: root.getChildText("datasetType"));
				group.put("name", root.getChildText("mainDatasetName") == null ? ""
						: root.getChildText("mainDatasetName"));
				group.put("dataSource",
						root.getChildText("mainDataSourceName") == null ? ""
								: root.getChildText("mainDataSourceName"));

				// One filter per fieldTitleEntry, with the field attribute as its name; a missing
				// fieldTitleMap raises an exception that this method does not catch.
				List<org.jdom.Element> cols = root.getChild("fieldTitleMap")
						.getChildren("fieldTitleEntry");
				for (Element element : cols) {
					JSONObject filter = new JSONObject(filterStr);
					filter.put("title", element.getAttributeValue("title"));
					filter.put("name", element.getAttributeValue("field"));
					filter.put("dataType",
							element.getAttributeValue("dataType"));

					filters.put(filter);
				}

				group.put("filters", filters);
				groups.put(group);
				commonQryJson.put("groups", groups);
				commonQryJson.put("createType", "1");

				return Base64Util.Base64Encode(commonQryJson.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
