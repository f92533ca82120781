/*
 * Converts common query JSON between two layouts. The nested product layout keeps filters inside
 * "groups". The flat customer layout is a single "filters" list of {critLabel, critInfo} entries,
 * with the group data copied into each critInfo. customer2Product reverses this in two passes: it
 * first builds one empty group per distinct group and then files each filter into its group.
 */
package com.ixrotor.commonquery;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryTransform {

	/**
	 * 报表设计器通用查询格式（按 groups 分组存放 filters）转换为平铺格式：
	 * 每个条件转为 { "critLabel": 条件标题, "critInfo": 条件各项参数 }，
	 * 分组的 title、name、dataSource、dbType 以及 version 写入 critInfo
	 * 的 group_title、group_name、dataSource、dbType、version 中。
	 * */

	public static String product2Customer(String productCQJSON) throws Exception {
		String result = "";
		JSONObject proJsonObj;
		JSONArray proGroups;
		JSONObject cusJsonObj;
		JSONArray cusfilters;
		// Example:
		// {"version":"2","groups":[{"name":"g","title":"T","dataSource":"ds","filters":[{"title":"Age"}]}]}
		// becomes
		// {"filters":[{"critLabel":"Age","critInfo":{"title":"Age","group_title":"T","group_name":"g","dataSource":"ds","dbType":0,"version":"2"}}]}.
		proJsonObj = new JSONObject(productCQJSON);
		proGroups = proJsonObj.getJSONArray("groups");

		cusJsonObj = new JSONObject();
		cusfilters = new JSONArray();

		for (int i = 0; i < proGroups.length(); i++) {
			JSONObject proGroup = proGroups.getJSONObject(i);
			JSONArray proFilters = proGroup.getJSONArray("filters");
			for (int j = 0; j < proFilters.length(); j++) {
				JSONObject proFilter = proFilters.getJSONObject(j);
				JSONObject cusFilter = new JSONObject();
				cusFilter.put("critLabel", proFilter.getString("title"));
				JSONObject cusCritInfo = new JSONObject();
				for (int k = 0; k < proFilter.names().length(); k++) {
					String key = proFilter.names().getString(k);
					// Copies every key of the filter, its "title" included. Group values written
					// below replace any filter key with the same name, such as dataSource or
					// dbType.
					cusCritInfo.put(key, proFilter.getString(key));
				}
				cusCritInfo.put("group_title", proGroup.getString("title"));
				cusCritInfo.put("group_name", proGroup.getString("name"));
				cusCritInfo.put("dataSource", proGroup.getString("dataSource"));
				// A missing group dbType becomes the number 0, and a missing top-level version
				// becomes an empty string.
				if (proGroup.has("dbType"))
					cusCritInfo.put("dbType", proGroup.getString("dbType"));
				else
					cusCritInfo.put("dbType", 0);
				if (proJsonObj.has("version"))
					cusCritInfo.put("version", 
							proJsonObj.getString("version"));
				else
					cusCritInfo.put("version", "");
				cusFilter.put("critInfo", cusCritInfo);
				cusfilters.put(cusFilter);
			}
		}

		cusJsonObj.put("filters", cusfilters);
		result = cusJsonObj.toString();

		return result;
	}

	/**
	 * 
	 * 参考：product2Customer方法
	 * 
	 * */

	public static String customer2Product(String customerCQJSON) throws Exception {
		String result = "";
		JSONObject cusJsonObj;
		JSONArray cusFilters;
		JSONObject proJsonObj;

		// The filter list must not be empty, because the version is read from the first filter's
		// critInfo.
		cusJsonObj = new JSONObject(customerCQJSON);
		cusFilters = cusJsonObj.getJSONArray("filters");

		// create
		proJsonObj = createProJsonObj(cusFilters);

		// mode
		proJsonObj = modeProJsonObj(proJsonObj, cusFilters);

		result = proJsonObj.toString();
		return result;
	}

	/**
	 * Each rebuilt filter takes its title from critLabel and drops the five group and version
	 * keys. It is appended to the first group whose name equals group_name; a filter whose name
	 * matches no group is silently dropped.
	 */
	private static JSONObject modeProJsonObj(JSONObject proJsonObj, JSONArray cusFilters) throws JSONException {
		for (int i = 0; i < cusFilters.length(); i++) {
			JSONObject cusFilter = cusFilters.getJSONObject(i);
			JSONObject proFilter = new JSONObject();
			proFilter.put("title", cusFilter.getString("critLabel"));
			JSONObject cusCritInfo = cusFilter.getJSONObject("critInfo");
			for (int j = 0; j < cusCritInfo.names().length(); j++) {
				String key = cusCritInfo.names().getString(j);
				if (!(key.equals("group_title") || key.equals("group_name") || key.equals("dataSource")
						|| key.equals("dbType") || key.equals("version")))
					proFilter.put(key, cusCritInfo.getString(key));
			}
			JSONArray proGroups = proJsonObj.getJSONArray("groups");
			for (int k = 0; k < proGroups.length(); k++) {
				JSONObject proGroup = proGroups.getJSONObject(k);
				if (proGroup.getString("name").equals(cusCritInfo.getString("group_name"))) {
					JSONArray proFilters = proGroup.getJSONArray("filters");
					proFilters.put(proFilter);
					break;
				}
			}
		}
		return proJsonObj;
	}

	/**
	 * Sets fixed layout values: 10 by 10 unit size and an 800 by 500 area. Groups are keyed by
	 * name, title, dataSource and dbType joined with "@@", and a LinkedHashSet keeps the
	 * first-seen order while removing repeats.
	 */
	private static JSONObject createProJsonObj(JSONArray cusFilters) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray proGroups = new JSONArray();

		result.put("unitWidth", "10");
		result.put("unitHeight", "10");
		result.put("width", "800");
		result.put("height", "500");
		result.put("version", cusFilters.getJSONObject(0).getJSONObject("critInfo").getString("version"));

		Set<String> groupNames = new LinkedHashSet<String>();
		for (int i = 0; i < cusFilters.length(); i++) {
			JSONObject cusFilter = cusFilters.getJSONObject(i);
			JSONObject cusCritInfo = cusFilter.getJSONObject("critInfo");
			StringBuffer buf = new StringBuffer();
			buf.append(cusCritInfo.getString("group_name")).append("@@");
			buf.append(cusCritInfo.getString("group_title")).append("@@");
			buf.append(cusCritInfo.getString("dataSource")).append("@@");
			// The four parts are later split back on "@@", so none of these values may contain
			// "@@" or the fields would shift.
			buf.append(cusCritInfo.getString("dbType"));
			groupNames.add(buf.toString());
		}

		for (Iterator<String> itr = groupNames.iterator(); itr.hasNext();) {
			JSONObject proGroup = new JSONObject();
			String[] valueArray = itr.next().split("@@");
			proGroup.put("name", valueArray[0]);
			proGroup.put("title", valueArray[1]);
			proGroup.put("dataSource", valueArray[2]);
			proGroup.put("dbType", valueArray[3]);
			JSONArray proFilters = new JSONArray();
			proGroup.put("filters", proFilters);
			proGroups.put(proGroup);
		}
		result.put("groups", proGroups);

		return result;
	}
}
