// Stand-in for the outside report engine's value helper.
package com.runqian.report4.model.expression;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Variant2 {

	/**
	 * 表达式的计算结果即为其值
	 */
	public static Object getValue(Object value, boolean flag1, boolean flag2) {
		return value;
	}

	public static String toString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof Time) {
			return new SimpleDateFormat("HH:mm:ss").format((Date) value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/**
	 * 比较两个值：null最小，数值按大小，日期按时间，同类可比较的按其顺序，其余按文本
	 */
	public static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a instanceof Date && b instanceof Date) {
			return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return toString(a).compareTo(toString(b));
	}
}
