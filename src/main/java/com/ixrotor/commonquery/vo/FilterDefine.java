/*
 * Parses a JSON filter layout into page size, unit size and font fields, plus a list of Group
 * objects. Each group holds the Filter objects read from its "filters" array. fromJson is the only
 * way in besides the setters. It reads every key with getString or getJSONArray, so every listed
 * key must be present. Numeric filter attributes arrive as strings and are converted with
 * Integer.parseInt.
 */
package com.ixrotor.commonquery.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDefine {

    /**
     * Scalar fields start as empty strings, and groups starts as an empty list, until fromJson or
     * a setter fills them.
     */
    private String width = "";
    private String height = "";
    private String unitWidth = "";
    private String unitHeight = ""; 
    private String fieldfontSize = "";
    private String fieldnameWidth = "";
    private List<Group> groups = new ArrayList<Group>();

    public String getUnitWidth() {
        return unitWidth;
    }

    public void setUnitWidth(String unitWidth) {
        this.unitWidth = unitWidth;
    }

    public String getUnitHeight() {
        return unitHeight;
    }

    public void setUnitHeight(String unitHeight) {
        this.unitHeight = unitHeight;
    }
    
    public void fromJson(String json) {
		JSONObject jsonObject;
		// A missing key throws JSONException, which is printed and swallowed. Fields and groups
		// filled before that point keep what was read. A non-numeric number string throws
		// NumberFormatException instead, which is not caught here and reaches the caller.
		try {
			jsonObject = new JSONObject(json);
			
	        width = jsonObject.getString("width");
	        height = jsonObject.getString("height");
	        unitHeight = jsonObject.getString("unitHeight");
	        unitWidth = jsonObject.getString("unitWidth");
	        fieldfontSize = jsonObject.getString("fieldfontSize");
	        fieldnameWidth = jsonObject.getString("fieldnameWidth");
	        
	        // Groups are appended to the existing list and never cleared. Calling fromJson twice
	        // therefore holds both sets of groups.
	        JSONArray jsonArray = jsonObject.getJSONArray("groups");
	        JSONObject groupJsonObject;
	        Group group;
	        
	        //获取分组信息
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	groupJsonObject = jsonArray.getJSONObject(i);
	        	group = new Group();
	        	group.setName(groupJsonObject.getString("name"));
	        	group.setTitle(groupJsonObject.getString("title"));
	        	group.setDataSource(groupJsonObject.getString("dataSource"));
	        	
				// The filter list is attached to the group only after all of its filters parse. If
				// one filter fails, its whole group is left out of groups.
				JSONArray filtersArray = groupJsonObject.getJSONArray("filters");
				List<Filter> filters = new ArrayList<Filter>();
	        	for (int j = 0; j < filtersArray.length(); j++) {
	        		JSONObject filterObject = filtersArray.getJSONObject(j);
	        		Filter filter = new Filter();
	        		filter.setName(filterObject.getString("name"));
	        		filter.setTitle(filterObject.getString("title"));
	        		// Numeric codes must be JSON strings of digits, such as "compare":"9", which
	        		// gives compare 9.
	        		filter.setCompare(Integer.parseInt(filterObject.getString("compare")));
	        		filter.setDataType(Integer.parseInt(filterObject.getString("dataType")));
	        		filter.setEditor(filterObject.getString("editor"));
	        		filter.setCondition(filterObject.getString("condition"));
	        		filter.setEditorArg(filterObject.getString("editorArg"));
	        		filter.setEditorConfig(filterObject.getString("editorConfig"));
	        		filter.setEditorConfigArg(filterObject.getString("editorConfigArg"));
	        		filter.setLeftBrace(Integer.parseInt(filterObject.getString("leftBrace")));
	        		filter.setRightBrace(Integer.parseInt(filterObject.getString("rightBrace")));
	        		filter.setLogic(Integer.parseInt(filterObject.getString("logic")));
	        		filter.setRow(Integer.parseInt(filterObject.getString("row")));
	        		filter.setCol(Integer.parseInt(filterObject.getString("col")));
	        		
	        		filters.add(filter);
	        	}
	        	group.setFilters(filters);
	        	groups.add(group);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    

    public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public String getFieldfontSize() {
		return fieldfontSize;
	}

	public void setFieldfontSize(String fieldfontSize) {
		this.fieldfontSize = fieldfontSize;
	}

	public String getFieldnameWidth() {
		return fieldnameWidth;
	}

	public void setFieldnameWidth(String fieldnameWidth) {
		this.fieldnameWidth = fieldnameWidth;
	}

}
