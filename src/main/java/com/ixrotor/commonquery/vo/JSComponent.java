/*
 * Panel component record with a name, a title and its grid position.
 */
package com.ixrotor.commonquery.vo;

/**
 * 查询面板上的组件(条件、按钮)：名称、标题及所在行列
 */
public class JSComponent {

	private String name;
	private String title;
	/**
	 * row and col default to 0 when not set.
	 */
	private int row;
	private int col;

	public JSComponent() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}
}
