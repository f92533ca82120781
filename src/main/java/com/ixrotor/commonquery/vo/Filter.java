package com.ixrotor.commonquery.vo;

/**
 * 通用查询的一个过滤条件(FilterDefine由面板JSON读入)
 */
public class Filter extends JSComponent {

	private int compare;
	private int dataType;
	private String condition;
	private String editor;
	private String editorArg;
	private String editorConfig;
	private String editorConfigArg;
	private int leftBrace;
	private int rightBrace;
	private int logic;

	public Filter() {
	}

	public int getCompare() {
		return compare;
	}

	public void setCompare(int compare) {
		this.compare = compare;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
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

	public int getRightBrace() {
		return rightBrace;
	}

	public void setRightBrace(int rightBrace) {
		this.rightBrace = rightBrace;
	}

	public int getLogic() {
		return logic;
	}

	public void setLogic(int logic) {
		this.logic = logic;
	}
}
