/*
 * Describes one query filter as public fields with accessors. The fields are the compare operator,
 * data type, editor settings, condition flag, brace counts, logic link, size, required flag and
 * status. The static codes give the values those int and string fields take, and compare codes
 * follow the table in the comment. The constants are static but not final, so any code can
 * reassign them.
 */
package com.ixrotor.commonquery.vo;

public class JSFilter extends JSComponent {
	
	/*
	1 等于（=）
	2 不等于（!=）
	3 大于（>）
	4 大于等于（>=）
	5 小于（<）
	6 小于等于（<=）
	7 为空（is null）
	8 不为空（is not null）
	9 模糊匹配（like）
	10 不模糊匹配（not like）
	11 开区间（..）
	12 闭区间（[..])
	13 补逻辑开区间(<..>)
	14 补逻辑闭区间(<[..]>)
	15 in
	16 not in
	 */
	public static int LOGIC_AND = 0;
	/**
	 * The logic field takes one of these two codes and defaults to AND.
	 */
	public static int LOGIC_OR = 1;

	public static int COMPARE_EQUAL = 1;
	public static int COMPARE_NOTEQUAL = 2;
	public static int COMPARE_GT = 3;
	public static int COMPARE_GTE = 4;
	public static int COMPARE_LT = 5;
	public static int COMPARE_LTE = 6;
	public static int COMPARE_NULL = 7;
	public static int COMPARE_NOTNULL = 8;
	public static int COMPARE_LIKE = 9;
	public static int COMPARE_NOTLIKE = 10;
	public static int COMPARE_INSIDE = 11;
	public static int COMPARE_INSIDECONTAIN = 12;
	public static int COMPARE_OUTSIDE = 13;
	public static int COMPARE_OUTSIDECONTAIN = 14;
	public static int COMPARE_IN = 15;
	public static int COMPARE_NOTIN = 16;
	
	/**
	 * The condition codes share values with the required codes below: "1" means use and required,
	 * and "0" means unused and not required. Only the field being set tells them apart.
	 */
	public static String CONDITION_NOUSE = "0";
	public static String CONDITION_USE = "1";
	public static String CONDITION_HIDDEN = "2";
	public static String CONDITION_REQUIRED = "1"; //必用
	public static String CONDITION_UNREQUIRED = "0";
	
	/**
	 * Scalar type codes run from 1 to 12 with 7 unused.
	 */
	public static int DATATYPE_INT = 1;
	public static int DATATYPE_LONG  =2;
	public static int DATATYPE_SHORT = 3;
	public static int DATATYPE_BIGINT = 4;
	public static int DATATYPE_FLOAT = 5;
	public static int DATATYPE_DOUBLE = 6;
	public static int DATATYPE_DATE   = 8;
	public static int DATATYPE_TIME = 9;
	public static int DATATYPE_DATETIME = 10;
	public static int DATATYPE_STRING = 11;
	public static int DATATYPE_BOOLEAN = 12;
	
	/**
	 * Each array code is its scalar code plus 50, so INT 1 becomes 51 and STRING 11 becomes 61. 62
	 * is the byte array, with no scalar type behind it.
	 */
	public static int DATATYPE_INT_ARR = 51;
	public static int DATATYPE_LONG_ARR  =52;
	public static int DATATYPE_SHORT_ARR = 53;
	public static int DATATYPE_BIGINT_ARR = 54;
	public static int DATATYPE_FLOAT_ARR = 55;
	public static int DATATYPE_DOUBLE_ARR = 56;
	public static int DATATYPE_DATE_ARR  = 58;
	public static int DATATYPE_TIME_ARR = 59;
	public static int DATATYPE_DATETIME_ARR = 60;
	public static int DATATYPE_STRING_ARR = 61;
	public static int DATATYPE_BYTE_ARR = 62;
	
    /**
     * status starts at -1 and changes only through setStatus or a direct write to the field.
     */
    public int status = -1; //0合法、-1非法
    public int compare = COMPARE_EQUAL;
    public int dataType = DATATYPE_INT;

    /**
     * The editor strings have no default and stay null until set.
     */
    public String editor;
    public String editorConfig;
    public String condition = CONDITION_NOUSE;
    public String editorArg;
    public String editorConfigArg;
    /**
     * The brace counts default to 0.
     */
    public int leftBrace = 0;
    public int rightBrace = 0;
    public int logic = LOGIC_AND;

    /**
     * Size defaults to 0 by 0 until set.
     */
    public int width = 0;
    public int height = 0;
    
    public String required = CONDITION_UNREQUIRED; //是否必用
    
    /**
     * The fields are public, so callers can also bypass these accessors and write the fields
     * directly.
     */
    public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCompare() {
		return compare;
	}
	public void setCompare(int compare) {
		this.compare = compare;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public String getEditorArg() {
		return editorArg;
	}
	public void setEditorArg(String editorArg) {
		this.editorArg = editorArg;
	}
	public String getEditorConfig() {
		return editorConfig;
	}
	public void setEditorConfig(String editorConfig) {
		this.editorConfig = editorConfig;
	}
	public String getEditorConfigArg() {
		return editorConfigArg;
	}
	public void setEditorConfigArg(String editorConfigArg) {
		this.editorConfigArg = editorConfigArg;
	}
	public int getLeftBrace() {
		return leftBrace;
	}
	public void setLeftBrace(int leftBrace) {
		this.leftBrace = leftBrace;
	}
	public int getLogic() {
		return logic;
	}
	public void setLogic(int logic) {
		this.logic = logic;
	}
	public int getRightBrace() {
		return rightBrace;
	}
	public void setRightBrace(int rightBrace) {
		this.rightBrace = rightBrace;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getRequired() {
		return required;
	}
	public void setRequired(String required) {
		this.required = required;
	}
	
	
}
