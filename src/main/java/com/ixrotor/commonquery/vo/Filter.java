package com.ixrotor.commonquery.vo;

public class Filter {

	public Filter() {
	}

	public int getCol() {
		return 0;
	}

	public int getCompare() {
		return 0;
	}

	public String getCondition() {
		return null;
	}

	public int getDataType() {
		return 0;
	}

	public String getEditor() {
		return null;
	}

	public String getEditorArg() {
		return null;
	}

	public String getEditorConfig() {
		return null;
	}

	public String getEditorConfigArg() {
		return null;
	}

	public int getLeftBrace() {
		return 0;
	}

	public int getLogic() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public int getRightBrace() {
		return 0;
	}

	public int getRow() {
		return 0;
	}

	public String getTitle() {
		return null;
	}

	public void setCol(int a0) {
	}

	public void setCompare(int a0) {
	}

	public void setCondition(String a0) {
	}

	public void setDataType(int a0) {
	}

	public void setEditor(String a0) {
	}

	public void setEditorArg(String a0) {
	}

	public void setEditorConfig(String a0) {
	}

	public void setEditorConfigArg(String a0) {
	}

	public void setLeftBrace(int a0) {
	}

	public void setLogic(int a0) {
	}

	public void setName(String a0) {
	}

	public void setRightBrace(int a0) {
	}

	public void setRow(int a0) {
	}

	public void setTitle(String a0) {
	}
}
