/*
 * Holds the layout settings for the query page: cell unit size, field font size, field-name length
 * in characters and condition cell width. Each setting starts with a default, and initJson may
 * overwrite it from a JSON string sent by the front end. Values are read one step at a time: unit
 * width, unit height, font settings, then condition width. The getters and setters give plain
 * access afterwards.
 */
package com.ixrotor.commonquery.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共组件配置信息实体-展示页面使用
 * 本类可属于vo类
 * 本类主要完成的任务为:1.接收前端配置信息并存储 2.存储默认配置数据
 * 3.提供获取接口
 *
 */
public class CommonQueryConfigVO{
	/**
	 * 以12px对应的宽度为单位
	 */
	private int unitWidth = 12;
	/**
	 * 以12px为基准
	 */
	private int unitHeight = 12;
	/**
	 * 字体大小
	 */
	private String fontSize = "12";
	/**
	 * 字符长度
	 */
	private String fontNum = "4";
	
	/**
	 * 条件size
	 */
	private String conditionWidth = "105";
	
	 public CommonQueryConfigVO() {
	}
	
	/**
	 * 接收json对属性进行初始化
	 * @param configParam（ 前端配置字符串）
	 */
	public void initJson(String configParam){
		// Any exception reaching here is printed and swallowed, and parsing stops there. Settings
		// read before the failing step keep their new values and later ones keep their defaults.
		// For example, with unitWidth "abc", unitHeight, the font settings and conditionWidth all
		// stay at their defaults.
		try {
			JSONObject obj = new JSONObject(configParam);
			//尝试或取参数
			initJsonUnitWidth(obj);
			initJsonUnitHeight(obj);
			initFont(obj);
			initConditionWidth(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initJsonUnitWidth(JSONObject obj) throws JSONException{
		if(obj.has("unitWidth")){
			// The value goes through Integer.parseInt. Non-numeric text throws
			// NumberFormatException, which is caught only in initJson.
			unitWidth = Integer.parseInt(obj.getString("unitWidth"));
		}
	}
	
	private void initJsonUnitHeight(JSONObject obj) throws JSONException{
		if(obj.has("unitHeight")){
			unitHeight = Integer.parseInt(obj.getString("unitHeight"));
		}
	}
	//字体数据解析
	private void initFont(JSONObject obj){
		try{
			//构造字体数量
			if(obj.has("fieldnameWidth")){
				// fieldnameWidth wins over fieldWidth, and fieldWidth is read only when
				// fieldnameWidth is absent. The parseInt round trip turns "04" into "4". Bad text
				// throws NumberFormatException, which this JSONException catch does not take, so
				// initJson stops before the condition width is read.
				fontNum = ""+Integer.parseInt(obj.getString("fieldnameWidth"));
			}else if(obj.has("fieldWidth")){
				fontNum = ""+Integer.parseInt(obj.getString("fieldWidth"));
			}
			//字体大小
			if(obj.has("fieldfontSize")){
				fontSize = ""+Integer.parseInt(obj.getString("fieldfontSize"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//构造条件单元格大小
	private void initConditionWidth(JSONObject obj){
		try{
			if(obj.has("conditionWidth")){
				conditionWidth = ""+Integer.parseInt(obj.getString("conditionWidth"));
			}
		}catch(JSONException  e){
			e.printStackTrace();
		}
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public void setUnitWidth(int unitWidth) {
		this.unitWidth = unitWidth;
	}

	public int getUnitHeight() {
		return unitHeight;
	}

	public void setUnitHeight(int unitHeight) {
		this.unitHeight = unitHeight;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontNum() {
		return fontNum;
	}

	public void setFontNum(String fontNum) {
		this.fontNum = fontNum;
	}

	public String getConditionWidth() {
		return conditionWidth;
	}

	public void setConditionWidth(String conditionWidth) {
		this.conditionWidth = conditionWidth;
	}
	
}
