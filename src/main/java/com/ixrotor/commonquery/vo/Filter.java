/*
 * Subclass of JSFilter that adds no fields or behaviour.
 */
package com.ixrotor.commonquery.vo;

/**
 * 通用查询的一个过滤条件(FilterDefine由面板JSON读入)：面板条件JSFilter的字段
 */
public class Filter extends JSFilter {

	public Filter() {
	}
}
