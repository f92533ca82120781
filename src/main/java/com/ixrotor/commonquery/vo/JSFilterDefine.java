/*
 * Parses a JSON description of a query filter panel into this object, then answers lookups over
 * the parsed filters. fromJson runs the scalar init steps in a fixed order, then builds the group
 * array (each group holding its own JSFilter array) and the button array. Both lookup methods read
 * the groups, so they need a fromJson that got past the groups step, or a prior setJsGroups.
 * Scalar keys are read as text and fall back to defaults when the text is empty or "null".
 */
package com.ixrotor.commonquery.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSFilterDefine {
	// 过滤条件总高度和宽度
	private float width;
	private float height;
	private float rectSize;
	private JSGroup[] jsGroups;
	private JSButton[] jsButtons ;
	public static final int COMPARESIGNALWIDTH = 12;
	public static final int BETWEEN = 20;
	public static final int SPANTWOSIDE = 65;
	public static final int SPANONE = 20;
	
	private int queryMode;
	private int conditionNum;
	private int lines;
	
	public final static int GAPNUM = 3;
	
	//字段名列的宽度
	private int fieldnameWidth = 4;
	
	/**
	 * 将JSON转换成JS过滤条件对象
	 * @param jsonStr
	 */
	
	public  void fromJson(String jsonStr) {
		// One try block covers every step. The first JSONException (for instance a missing width,
		// height or groups key) is printed, and all later steps are skipped, so their fields keep
		// their prior values. A NumberFormatException from non-numeric text is not caught and
		// reaches the caller.
		try {
			JSONObject obj = new JSONObject(jsonStr);
			
			initQueryMode(obj);
			initConditionNum(obj);
			initLines(obj);
			initJsonWidth(obj);
			initJsonHeight(obj);
			initJsonFieldnameWidth(obj);
			
			// Groups are mandatory: getJSONArray throws when the key is absent. Buttons are
			// different, because their parser swallows its own errors.
			setJsGroups(getGroupArr(obj));
			setJsButtons(getButtonArr(obj));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理查询方式，如果没有，则默认为0
	 * @param obj
	 * @throws JSONException
	 */
	private void initQueryMode(JSONObject obj) throws JSONException{
		// 有此属性
		if(obj.has("queryMode")){
			// Reading the value as a string lets an empty value or the literal "null" count as
			// missing; e.g. "2" gives mode 2, while "" or "NULL" gives 0.
			String value = obj.getString("queryMode");
			//如果属性为空
			if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
				setQueryMode(0);
			// 属性有值，则设置
			}else {
				setQueryMode(Integer.valueOf(value));
			}
		}else{
			// 无此属性，默认设置为0
			setQueryMode(0);
		}
	}
	
	/**
	 * 处理lines
	 * @param obj
	 * @throws JSONException
	 */
	private void initLines(JSONObject obj) throws JSONException{
		// 有此属性
		if(obj.has("lines")){
			String value = obj.getString("lines");
			//属性为空
			if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
				setLines(0);
				// 属性有值，则设置
			}else {
				setLines(Integer.valueOf(value));
			}
		}else{
			setLines(0);
		}
	}
	
	/**
	 * 处理条件数，如果没有，则默认为1
	 * @param obj
	 * @throws JSONException
	 */
	private void initConditionNum(JSONObject obj) throws JSONException{
		// 有此属性
		if(obj.has("conditionNum")){
			// The default here is 1, whereas queryMode and lines default to 0.
			String value = obj.getString("conditionNum");
			//值为空
			if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
				setConditionNum(1);
			}else {
				setConditionNum(Integer.valueOf(value));
			}
		}else{
			// 无此属性，默认设置为1
			setConditionNum(1);
		}
	}
	
	
	
	/**
	 * 初始化过件总宽度
	 * @param obj
	 * @throws JSONException 
	 */
	private  void initJsonWidth(JSONObject obj) throws JSONException{
			// There is no has() check, so an absent width key throws and aborts the rest of
			// fromJson; an empty or "null" value gives 800.
			String value = obj.getString("width");
			// 如果值为空
			if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
				// 给默认值
				setWidth(800);
			}else{
				setWidth(Float.valueOf(value));
			}
	}
	
	/**
	 * 初始化字段名列宽
	 * @param obj
	 * @throws JSONException
	 */
	private  void initJsonFieldnameWidth(JSONObject obj)throws JSONException{
		if(obj.has("fieldnameWidth")){
			// Throws a JSONException if the value is not numeric, which skips groups and buttons.
			setFieldnameWidth(obj.getInt("fieldnameWidth"));
		}
	}
	
	/**
	 * 初始化过件总高度
	 * @param obj
	 * @throws JSONException 
	 */
	private void initJsonHeight(JSONObject obj) throws JSONException{
		// Same pattern as width: an absent key aborts the parse, and an empty or "null" value
		// gives 300.
		String value = obj.getString("height");
		// 如果值为空
		if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
			// 给默认值
			setHeight(300);
		}else{
			setHeight(Float.valueOf(value));
		}
	}
	
	/**
	 * 解析group节点
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	private  JSGroup[] getGroupArr(JSONObject obj) throws JSONException{
		JSONArray grpJsonArray = obj.getJSONArray("groups");
		// One slot per JSON entry, in input order; an empty groups array yields a zero-length
		// array.
		JSGroup[] jsGroups = new JSGroup[grpJsonArray.length()];
		//循环创建JSGroup对象
		for(int i=0; i<grpJsonArray.length(); i++){ 
			JSONObject gpObj = grpJsonArray.getJSONObject(i);
			JSGroup jsgp = new JSGroup();
			
			jsgp.setName(gpObj.getString("name"));
			jsgp.setTitle(gpObj.getString("title"));
			// A group without a filters array throws, which aborts the whole parse.
			jsgp.setJsFilters(getJsFilterArr(gpObj)); //获取Filter数组
			jsGroups[i] = jsgp;
		}
		return jsGroups;
	}
	
	/**
	 * 解析按钮节点
	 * @param obj
	 * @return
	 */
	private JSButton[] getButtonArr(JSONObject obj){
		JSONArray btnGroupArray = null;
		JSButton[] jsButtons = null;
		try {
			// An absent key or the text "null" leaves the result null rather than an empty array,
			// so callers of getJsButtons must expect null.
			if(obj.has("btnGroups") && !("null".equals(obj.getString("btnGroups")))){
				btnGroupArray = obj.getJSONArray("btnGroups");
				jsButtons = new JSButton[btnGroupArray.length()];
				JSONObject btnObj ;
				//循环创建JSButton对象
				for(int i=0; i<btnGroupArray.length(); i++){ 
					btnObj = btnGroupArray.getJSONObject(i);
					JSButton jsb = new JSButton();
					jsb.setName(btnObj.getString("name"));
					// The JSON "label" field becomes the button title.
					jsb.setTitle(btnObj.getString("label"));
					jsb.setRow(btnObj.getInt("row"));
					jsb.setCol(btnObj.getInt("col"));
					jsButtons[i] = jsb;
				}
			}
		} catch (JSONException e) {
			// Errors stay here: fromJson still finishes, and only the buttons end up null.
			e.printStackTrace();
			return null;
		}
		return jsButtons;
	}
	
	/**
	 * 解析字段节点数据
	 * @param gpObj gp json对象
	 * @return
	 * @throws JSONException
	 */
	private  JSFilter[] getJsFilterArr(JSONObject gpObj) throws JSONException{
		JSONArray filterJsonArray = gpObj.getJSONArray("filters");
		JSFilter[] jsFilters = new JSFilter[filterJsonArray.length()];
		//创建JSGroup对象的过滤条件
		for(int j=0; j<filterJsonArray.length(); j++){ 
			JSFilter jsfilter = new JSFilter();
			JSONObject filterObj = filterJsonArray.getJSONObject(j);
			jsfilter.setName(filterObj.getString("name"));
			// An empty title falls back to the filter name, e.g. name "age" with title "" gives
			// title "age".
			jsfilter.setTitle("".equals(filterObj.getString("title")) ? filterObj.getString("name") : filterObj.getString("title"));
			// These keys through "col" are all mandatory; any one missing throws and aborts the
			// whole parse.
			jsfilter.setCompare(filterObj.getInt("compare"));
			jsfilter.setDataType(filterObj.getInt("dataType"));
			jsfilter.setEditor(filterObj.getString("editor"));
			jsfilter.setEditorConfig(filterObj.getString("editorConfig"));
			jsfilter.setCondition(filterObj.getString("condition"));
			jsfilter.setEditorArg(filterObj.getString("editorArg"));
			jsfilter.setEditorConfigArg(filterObj.getString("editorConfigArg"));
			
			//添加左右括号
			jsfilter.setLeftBrace(filterObj.getInt("leftBrace"));
			jsfilter.setRightBrace(filterObj.getInt("rightBrace"));
			jsfilter.setLogic(filterObj.getInt("logic"));
			jsfilter.setRow(filterObj.getInt("row"));
			jsfilter.setCol(filterObj.getInt("col"));
			
			// 配置是否必填
			if(filterObj.has("required") && filterObj.getString("required")!=null && !"".equals(filterObj.getString("required"))){
				jsfilter.setRequired(filterObj.getString("required"));
			}
			
			//配置宽度，为0时取默认值
			if(filterObj.has("width") && filterObj.getString("width")!=null && !"".equals(filterObj.getString("width"))){
				// A width of "0" becomes 300 and "120" stays 120; an absent or empty width leaves
				// the filter's own value.
				jsfilter.setWidth(Integer.valueOf(filterObj.getString("width")));
				if(jsfilter.getWidth() == 0){
					jsfilter.setWidth(300);
				}
			}
			//配置高度，为0时取默认值
			if(filterObj.has("height") && filterObj.getString("height")!=null && !"".equals(filterObj.getString("height"))){
				// A height of "0" becomes 30 and any other number is kept.
				jsfilter.setHeight(Integer.valueOf(filterObj.getString("height")));
				if(jsfilter.getHeight() == 0){
					jsfilter.setHeight(30);
				}
			}
			
			//从status中读取状态，status格式为--"status":{"value":2}
			if(filterObj.has("status") && filterObj.getString("status")!=null && !"".equals(filterObj.getString("status"))){
				// status holds a nested object whose text is parsed again to read "value", so
				// {"value":2} sets status 2, which getAvailableJsFilters treats as a custom
				// filter.
				JSONObject statusObj = new JSONObject(filterObj.getString("status"));
				jsfilter.setStatus(statusObj.getInt("value"));
			}
			jsFilters[j] = jsfilter;
		}
		return jsFilters;
	}
	
	/**
	 * 返回按某个固定条件取到的过滤条件
	 * @param condition 条件值
	 * @return
	 */
	public  JSFilter[] getJsFiltersByCondition(String condition){		JSFilter[] jsFilters = new JSFilter[0];
		List<JSFilter> jsFilterList = new ArrayList<JSFilter>();
		JSGroup[] jsgps = getJsGroups();
		JSFilter[] tmpJsFilters ;
		for(int i=0; i<jsgps.length; i++){
			JSGroup jsgp = jsgps[i];
			tmpJsFilters = jsgp.getJsFilters();
			for(int j=0;j<tmpJsFilters.length; j++){
				JSFilter tmpJsFilter = tmpJsFilters[j];
				if (tmpJsFilter.getCondition().equals(condition)) {
					jsFilterList.add(tmpJsFilter);
				}
			}
		}
		jsFilters = new JSFilter[jsFilterList.size()];
		for(int i=0; i<jsFilterList.size(); i++){
			jsFilters[i] = jsFilterList.get(i);
		}
		return jsFilters;
	}



	public  float getHeight() {
		return height;
	}

	public  void setHeight(float height) {
		this.height = height;
	}



	/**
	 * fromJson never sets rectSize; only setRectSize changes it.
	 */
	public  float getRectSize() {
		return rectSize;
	}

	public  void setRectSize(float rectSize) {
		this.rectSize = rectSize;
	}

	public  float getWidth() {
		return width;
	}

	public  void setWidth(float width) {
		this.width = width;
	}
	
	/**
	 * 返回condition不为"0"的过滤条件：第一项为预定义的，第二项为status为2的自定义条件
	 * @return
	 */
	public List<JSFilter[]> getAvailableJsFilters(){
		// Index 0 holds filters whose condition is not "0" and whose status is not 2; index 1
		// holds those whose condition is not "0" and whose status is 2. Filters with condition "0"
		// appear in neither. Both keep group-then-filter order, and both arrays are present even
		// when empty.
		List<JSFilter[]> listFilters = new ArrayList<JSFilter[]>();
		JSFilter[] jsFiltersPredefine	 = new JSFilter[0];
		JSFilter[] jsFiltersCustom = new JSFilter[0];
		List<JSFilter> jsFilterList = new ArrayList<JSFilter>();
		List<JSFilter> jsFilterListCustom = new ArrayList<JSFilter>();
		JSGroup[] jsgps = getJsGroups();
		JSFilter[] tmpFilters;
		for(int i=0; i<jsgps.length; i++){
			JSGroup jsgp = jsgps[i];
			tmpFilters = jsgp.getJsFilters();
			for(int j=0;j<tmpFilters.length; j++){
				JSFilter tmpJsFilter = tmpFilters[j];
				if (!"0".equals(tmpJsFilter.getCondition())){
					if(tmpJsFilter.getStatus() == 2){
						jsFilterListCustom.add(tmpJsFilter);
					}else{
						jsFilterList.add(tmpJsFilter);
					}
				}
			}
		}
		jsFiltersPredefine = new JSFilter[jsFilterList.size()];
		for(int i=0; i<jsFilterList.size(); i++){
			jsFiltersPredefine[i] = jsFilterList.get(i);
		}
		
		jsFiltersCustom = jsFilterListCustom.toArray(new JSFilter[jsFilterListCustom.size()]);
		
		listFilters.add(jsFiltersPredefine);
		listFilters.add(jsFiltersCustom);
		return listFilters;
	}

	public JSGroup[] getJsGroups() {
		return jsGroups;
	}

	public void setJsGroups(JSGroup[] jsGroups) {
		this.jsGroups = jsGroups;
	}

	public int getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(int queryMode) {
		this.queryMode = queryMode;
	}

	public int getConditionNum() {
		return conditionNum;
	}

	public void setConditionNum(int conditionNum) {
		this.conditionNum = conditionNum;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public JSButton[] getJsButtons() {
		return jsButtons;
	}

	public void setJsButtons(JSButton[] jsButtons) {
		this.jsButtons = jsButtons;
	}

	public int getFieldnameWidth() {
		return fieldnameWidth;
	}

	public void setFieldnameWidth(int fieldnameWidth) {
		this.fieldnameWidth = fieldnameWidth;
	}
	
	
	
}
