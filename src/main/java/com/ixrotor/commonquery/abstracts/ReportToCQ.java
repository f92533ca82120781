/*
 * Adds report helpers to the ObjectToCQ base. A list of Filter objects becomes a JSON group named
 * "参数" with one JSON object per filter. Text can be turned into a UTF-8 stream and then parsed
 * into a JDOM root, so getStringStream feeds getRootElement(InputStream). getRootElement closes
 * the stream it is given. File text is read the same way as in the base class.
 */
package com.ixrotor.commonquery.abstracts;

import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

public abstract class ReportToCQ extends ObjectToCQ {

	/**
	 * 将参数转换为参数节点，没有参数时返回空串
	 * 
	 * @param fList	参数列表
	 * @return	参数节点的字符串
	 * @throws JSONException
	 */
	protected String genParamNode(List<Filter> fList) throws JSONException {
		// The group's fixed fields are set first, but the group is only returned if the filter
		// array is not empty.
		JSONObject tjoGroup = new JSONObject();
		tjoGroup.put("name", "参数");
		tjoGroup.put("title", "参数和宏");
		tjoGroup.put("dataSource", "undefined");
		JSONArray filters = genFilters(fList);
		// A list with no filters gives "" instead of a group whose filters array is empty.
		if(filters.length()==0){
			return "";
		}
		tjoGroup.put("filters", filters);
		return tjoGroup.toString();
	}
	
	/**
	 * 将参数列表转换为json对象。
	 * @param fList
	 * @return
	 * @throws JSONException
	 */
	protected JSONArray genFilters(List<Filter> fList) throws JSONException{
		// Makes one JSON object per Filter in list order; a null list throws NullPointerException
		// at size().
		JSONArray jaFilters = new JSONArray();
		for(int j = 0; j<fList.size(); j++)
		{
			Filter f = fList.get(j);
			JSONObject joFilter = new JSONObject();
			joFilter.put("name",			f.getName());/*$NON-NLS-1$*/
			joFilter.put("title",			f.getTitle());/*$NON-NLS-1$*/
			joFilter.put("compare",		f.getCompare());/*$NON-NLS-1$*/
			// A dataType of 0 counts as unset and becomes 11; any other value, such as 3, is
			// written as it is.
			joFilter.put("dataType",		f.getDataType()==0 ? 11 : f.getDataType());/*$NON-NLS-1$*/
			joFilter.put("editor",		f.getEditor());/*$NON-NLS-1$*/
			joFilter.put("condition",	f.getCondition());/*$NON-NLS-1$*/
			joFilter.put("editorArg",	f.getEditorArg());/*$NON-NLS-1$*/
			joFilter.put("editorConfig",	f.getEditorConfig());/*$NON-NLS-1$*/
			joFilter.put("editorConfigArg",	f.getEditorConfigArg());/*$NON-NLS-1$*/
			joFilter.put("leftBrace",	f.getLeftBrace());/*$NON-NLS-1$*/
			joFilter.put("rightBrace",	f.getRightBrace());/*$NON-NLS-1$*/
			joFilter.put("logic",		f.getLogic());/*$NON-NLS-1$*/
			joFilter.put("row",		f.getRow());/*$NON-NLS-1$*/
			joFilter.put("col",		f.getCol());/*$NON-NLS-1$*/
			jaFilters.put(joFilter);
		}
		return jaFilters;
	}
	
	
	/**
	 * 获取文件内容
	 * @param filepath	路径
	 * @return 文本内容
	 */
	@Override
	protected String getFileContent(String filepath) {
		BufferedReader bufReader = null;
		String rlt = ""; //$NON-NLS-1$
		IDataReader reader = null;
		try {
			reader = IOManagerUtils.getReader();
			bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath),"UTF-8")); //$NON-NLS-1$
			String temp = ""; //$NON-NLS-1$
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
	
	/**
	 * 将文本内容转换为流
	 * @param sInputString	文本内容
	 * @return 输入流对象
	 */
	protected static InputStream getStringStream(String sInputString) {
		// Returns null for null, empty or whitespace-only text, and also when the UTF-8 encoding
		// throws.
		if (sInputString != null && !sInputString.trim().equals("")) { //$NON-NLS-1$
			try {
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(sInputString.getBytes("UTF-8")); //$NON-NLS-1$
				return tInputStringStream;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取根Element
	 * @param is
	 * @return
	 */
	protected Element getRootElement(InputStream is) {
		Document doc = null;
		try {
			SAXBuilder sax = new SAXBuilder(); // 创建一个解析对象
			// 不解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The stream is decoded as UTF-8; a null stream or bad XML is caught below, and the
			// method returns null.
			doc = sax.build(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！"); //$NON-NLS-1$
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here in every case, so callers must not read from it again
				// afterward.
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(doc != null){
			Element rootElement = doc.getRootElement();
			return rootElement;
		}else{
			return null;
		}
	}

}
