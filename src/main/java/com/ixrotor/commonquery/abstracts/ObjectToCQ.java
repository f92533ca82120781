/*
 * Abstract base for converters that build a common-query JSON string from a parameter and an HTTP
 * request; subclasses supply that conversion. The static helper finds a data-set XML file from a
 * data source name and a data set name and returns its parsed root element. getMacroMap turns a
 * JSON macro array into a map from macro name to table rows. getFileContent reads a whole file as
 * text. Both file helpers get a reader from IOManagerUtils and close it in a finally block once
 * their own streams are closed.
 */
package com.ixrotor.commonquery.abstracts;

import com.ixrotor.ngr.data.IOManagerUtils;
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

/**
 * 转换对象。
 */
public abstract class ObjectToCQ {

	public abstract String getCommonQueryJson(String param,
			HttpServletRequest request);

	/**
	 * 获取根Element
	 * 
	 * @param dataSourceName
	 * @param dataSetName
	 * @return
	 */
	protected static Element getRootElement(String dataSourceName, String dataSetName) {
		InputStream is = null;
		InputStreamReader isr = null;
		SAXBuilder sax = null;
		IDataReader reader = IOManagerUtils.getReader();
		Document doc = null;
		try {
			// The file name joins the two names with a dot, so source "ds" and set "orders" give
			// the data-set directory followed by "ds.orders.xml".
			String filePath = NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName
					+ ".xml";
			is = reader.getInputStream(filePath);
			isr = new InputStreamReader(is, "UTF-8");
			sax = new SAXBuilder(); // 创建一个解析对象
			// 不解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = sax.build(isr);
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
		} finally {
			try {
				// The character reader is closed before the raw stream it wraps.
				if(isr!=null){
					isr.close();
				}
				if (is != null) {
					is.close();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader.close();
		}
		if (doc == null) {
			return null;
		}
		Element rootElement = doc.getRootElement();
		return rootElement;
	}

	/**
	 * 解析宏定义数组，生成宏名到表信息列表的映射。
	 * 每个表信息依次为: source, schema, tableAlias, table, fields, macroAlias
	 * 
	 * @param macroArray
	 * @return
	 * @throws JSONException
	 */
	protected Map<String, List<String[]>> getMacroMap(JSONArray macroArray)
			throws JSONException {
		// Later entries with the same macro name replace earlier ones, because HashMap.put
		// overwrites the key.
		Map<String, List<String[]>> rlt = new HashMap<String, List<String[]>>(); // 返回
		for (int i = 0; i < macroArray.length(); i++) {
			JSONObject subObject = (JSONObject) macroArray.get(i);
			String marcoName = subObject.getString("macro");
			String macroAlias = subObject.getString("macroAlias");
			JSONArray tableArray = subObject.getJSONArray("tables");
			List<String[]> tableList = new ArrayList<String[]>();
			for (int j = 0; j < tableArray.length(); j++) {
				// Each row has fixed positions: 0 source, 1 schema, 2 tableAlias, 3 table, 4
				// fields, 5 macroAlias.
				String[] tableInfo = new String[6];
				JSONObject tableObject = (JSONObject) tableArray.get(j);
				tableInfo[0] = tableObject.getString("source");
				tableInfo[1] = tableObject.getString("schema");
				tableInfo[2] = tableObject.getString("tableAlias");
				tableInfo[3] = tableObject.getString("table");
				// When a table object has no "fields" key, slot 4 holds the empty string, so
				// callers never find null there.
				if (tableObject.has("fields")) {

					tableInfo[4] = tableObject.getString("fields");
					tableInfo[4] = tableInfo[4] == null ? "" : tableInfo[4];
				} else {
					tableInfo[4] = "";
				}
				// The macro's alias is copied into every table row, so each row carries its macro
				// alias on its own.
				tableInfo[5] = macroAlias;
				tableList.add(tableInfo);
			}
			rlt.put(marcoName, tableList);
		}
		return rlt;
	}

	/**
	 * Reads the file as UTF-8 and joins its lines with no separator, so "a\nb" becomes "ab"; on an
	 * error it returns whatever was read so far, which may be "".
	 */
	protected String getFileContent(String filepath) {
		BufferedReader bufReader = null;
		String rlt = "";
		IDataReader reader = null;
		try {
			reader = IOManagerUtils.getReader();
			bufReader = new BufferedReader(new InputStreamReader(
					reader.getInputStream(filepath), "UTF-8"));
			String temp = "";
			while ((temp = bufReader.readLine()) != null) {
				rlt += temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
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

}
