/*
 * Turns the query configuration JSON into page HTML by reading its "version" field and passing all
 * arguments to the builder that CreateCQHtmlUtilFactory returns for that version; hasCondition
 * reads a flag from the same JSON.
 */
package com.ixrotor.commonquery.utils;

import com.ixrotor.commonquery.abstracts.CreateCQHtmlUtil;
import com.ixrotor.commonquery.factory.CreateCQHtmlUtilFactory;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来处理与报表控件交互数据、生成组件页面上的js与html代码的封装类。
 */
public class JSCommonQueryUtils {
	
	/**
	 * 根据数据生成组件显示页面的html代码。
	 */
	public String getCommonQueryHTMLFromString(String jsObj,
			String jsonString, String extendJS, String extendCss,
			String contextName, HttpServletRequest request, String realTimeFlag,
			boolean showBtn, boolean isShowSelectedCondition) {
		String cqHTML = "";
		String version = "";
		
		/*
		 * 通过不同的版本生成组件的不同样式 
		 */
		version = getVersion(jsonString);
		CreateCQHtmlUtil createHtmlUtil = CreateCQHtmlUtilFactory.create(version);
		cqHTML = createHtmlUtil.creatCQHtml(jsObj, jsonString, extendJS, extendCss, contextName, request, realTimeFlag, showBtn, isShowSelectedCondition);
		
		return cqHTML;
	}
	
	/**
	 * Returns "" when the JSON has no version or cannot be parsed, and the factory is then asked
	 * for version "".
	 */
	private String getVersion(String jsonStr) {
		String version = "";
		org.json.JSONObject obj;
		try {
			obj = new org.json.JSONObject(jsonStr);
			if (obj.has("version")) {
				version = obj.getString("version");
				if (version == null)
					version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * True only when hasCondition is the string "1" or the key is absent; unparseable JSON keeps
	 * the default "0" and gives false.
	 */
	public static boolean hasCondition(String json){
		JSONObject obj = null;
		String hasCondition = "0";
		try {
			obj = new JSONObject(json);
			if(obj.has("hasCondition")){
				hasCondition = obj.getString("hasCondition");
			} else {
				hasCondition = "1";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "1".equals(hasCondition);
	}
}
