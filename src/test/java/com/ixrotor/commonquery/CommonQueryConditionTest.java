/*
 * Each case builds a Filter named F from a compare code, a data type and the raw editor text, then
 * compares the exact SQL fragment, spaces included. The last case reads a whole panel as JSON, so
 * it needs the application path set first.
 */
package com.ixrotor.commonquery;

import static org.junit.Assert.assertEquals;

import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import org.junit.Test;

/** The SQL text of one panel filter (compare code, data type, dbType) and the group rules of getConditions. */
public class CommonQueryConditionTest {

	/**
	 * With dbType 0 values stay plain literals; with dbType 1 dates are wrapped in to_date, as
	 * valuesByDataTypeAndDbType shows.
	 */
	private static String cond(int compare, int dataType, String value, int dbType) {
		Filter f = new Filter();
		f.setName("F");
		f.setCompare(compare);
		f.setDataType(dataType);
		f.setEditorArg(value);
		return CommonQueryTools.getCondition(f, dbType);
	}

	@Test
	public void eachCompareCode() {
		// Codes 1 to 10 map in this order. The null and like forms end with a trailing space,
		// which callers receive as is.
		String[] expected = { "F = 'a'", "F <> 'a'", "F > 'a'", "F >= 'a'", "F < 'a'", "F <= 'a'", "F is null ",
				"F is not null ", "F like '%a%' ", "F not like '%a%' " };
		// Data type 11 is used for text here, so every value comes out quoted.
		for (int c = 1; c <= 10; c++) {
			assertEquals("compare " + c, expected[c - 1], cond(c, 11, "a", 0));
		}
		// Codes 11 to 14 take a range written lower-_-upper, and with data type 1 the bounds stay
		// unquoted. Code 11 gives open bounds and 12 closed ones; 13 and 14 select the outside of
		// the range.
		assertEquals("F > 1 and F < 9", cond(11, 1, "1-_-9", 0));
		assertEquals("F >= 1 and F <= 9", cond(12, 1, "1-_-9", 0));
		assertEquals("(F < 1 or F > 9)", cond(13, 1, "1-_-9", 0));
		assertEquals("(F <= 1 or F >= 9)", cond(14, 1, "1-_-9", 0));
		// Code 15 reads a JSON array for text. Code 16 with data type 6 splits a comma list and
		// trims it, so "1, 2.5" becomes (1,2.5).
		assertEquals("F in ('a','b') ", cond(15, 11, "[\"a\",\"b\"]", 0));
		assertEquals("F not in (1,2.5) ", cond(16, 6, "1, 2.5", 0));
	}

	@Test
	public void valuesByDataTypeAndDbType() {
		// A single quote inside the value is doubled.
		assertEquals("F = 'O''Brien'", cond(1, 11, "O'Brien", 0));
		assertEquals("F >= '2024-01-01'", cond(4, 8, "2024-01-01", 0));
		assertEquals("F >= to_date('2024-01-01','yyyy-mm-dd')", cond(4, 8, "2024-01-01", 1));
		// Data type 10 picks the to_date mask per value: a date-time string gets the hh24:mi:ss
		// mask, and a plain date gets the short one.
		assertEquals("F in (to_date('2024-01-01 08:00:00','yyyy-mm-dd hh24:mi:ss'),to_date('2024-02-01','yyyy-mm-dd')) ",
				cond(15, 10, "[\"2024-01-01 08:00:00\",\"2024-02-01\"]", 1));
	}

	@Test
	public void rangeWithAnEmptyBoundIsSkipped() {
		// A range with either bound missing, or both, gives the text fail instead of a condition.
		assertEquals("fail", cond(12, 1, "-_-", 0));
		assertEquals("fail", cond(12, 1, "-_-9", 0));
		assertEquals("fail", cond(12, 1, "1-_-", 0));
	}

	@Test
	public void groupWithoutUsedFiltersIsTrue() {
		PathUtils.setAppPhyPath(new File("src/main/webapp").getAbsolutePath());
		String json = "{\"width\":\"800\",\"height\":\"500\",\"unitWidth\":\"10\",\"unitHeight\":\"10\","
				+ "\"fieldnameWidth\":\"4\",\"fieldfontSize\":\"12\",\"groups\":[{\"name\":\"orders\",\"title\":\"订单\","
				+ "\"dataSource\":\"undefined\",\"filters\":[{\"name\":\"STATUS\",\"title\":\"状态\",\"compare\":\"1\","
				+ "\"dataType\":\"11\",\"editor\":\"\",\"condition\":\"0\",\"editorArg\":\"PAID\",\"editorConfig\":\"\","
				+ "\"editorConfigArg\":\"\",\"leftBrace\":\"0\",\"rightBrace\":\"0\",\"logic\":\"0\",\"row\":\"-1\",\"col\":\"-1\"}]}]}";
		// The group's only filter has condition 0 and is left out. With nothing left, the group's
		// condition is 1=1, written as _ds_<group>|_|(cond);.
		assertEquals("_ds_orders|_|(1=1);", CommonQueryTools.getConditions(json));
	}
}
