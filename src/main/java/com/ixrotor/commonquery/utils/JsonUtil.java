/*
 * Reads one top-level value from a JSON string as text, and tests whether a file path can be read.
 */
package com.ixrotor.commonquery.utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static String getNodeValue(String json, String node){
		String rlt = "";
		
		if(json == null || "".equals(json))
			return rlt;
		if(node == null || "".equals(node))
			return rlt;
		
		try {
			JSONObject obj = new JSONObject(json);
			
			if(obj.has(node)){
				rlt = obj.getString(node);
			} else {
				// A missing dispType or filterCol defaults to "0"; any other missing key, a null
				// or empty argument, or a parse failure gives "".
				if("dispType".equals(node) || "filterCol".equals(node))
					rlt = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rlt;
	}
	
	public static boolean getFileIsExist(String filepath){
		File file = new File(filepath);
		return file.canRead();
	}
}
