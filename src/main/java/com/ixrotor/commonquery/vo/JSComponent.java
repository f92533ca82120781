package com.ixrotor.commonquery.vo;

public class JSComponent {

	public JSComponent() {
	}

	public int getCol() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public int getRow() {
		return 0;
	}

	public String getTitle() {
		return null;
	}

	public void setCol(int a0) {
	}

	public void setName(String a0) {
	}

	public void setRow(int a0) {
	}

	public void setTitle(String a0) {
	}
}
