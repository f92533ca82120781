/*
 * Adds a default newValue of "1" to the settings of each drop-down tree editor that lacks one.
 */
package com.ixrotor.commonquery.abstracts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为下拉树编辑器的配置参数补充默认的newValue
 *
 */
public class DemoCQConfigProcessor extends CQConfigProcessor {

	/**
	 * Walks groups[].filters[] and handles filters whose editorConfig contains DropDownTreeConfig.
	 * Their editorConfigArg is parsed after double quotes become single quotes, which org.json
	 * accepts as string delimiters. Only settings without newValue are rewritten and stored back
	 * as a string. Any JSONException, including a missing groups, filters or editorConfig key,
	 * returns the input unchanged, even if earlier filters were already updated.
	 */
	@Override
	public String process(String config) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(config);
			JSONArray jsonArray = jsonObj.getJSONArray("groups");
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject group = jsonArray.getJSONObject(i);
				JSONArray jfilters = group.getJSONArray("filters");
				for(int j=0; j<jfilters.length(); j++) {
					JSONObject jfilter = jfilters.getJSONObject(j);
					if(jfilter.getString("editorConfig").indexOf("DropDownTreeConfig") != -1) {
						String configArg = jfilter.getString("editorConfigArg").replaceAll("\"", "'");
						JSONObject editorConfigArg = new JSONObject(configArg);
						if(!editorConfigArg.has("newValue")) {
							editorConfigArg.put("newValue", "1");
							jfilter.remove("editorConfigArg");
							jfilter.put("editorConfigArg",  editorConfigArg.toString());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return config; // 解析失败时原样返回配置
		}
		return jsonObj.toString();
	}

}
