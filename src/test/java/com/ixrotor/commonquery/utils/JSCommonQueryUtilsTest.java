/*
 * Checks that hasCondition holds when the key is 1 as a number or as a string, or when it is
 * absent, and is false for 0 or text that is not JSON.
 */
package com.ixrotor.commonquery.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JSCommonQueryUtilsTest {

	@Test
	public void hasCondition() {
		assertTrue(JSCommonQueryUtils.hasCondition("{\"hasCondition\":1}"));
		assertTrue(JSCommonQueryUtils.hasCondition("{\"hasCondition\":\"1\"}"));
		assertTrue(JSCommonQueryUtils.hasCondition("{\"width\":\"800\"}"));
		assertFalse(JSCommonQueryUtils.hasCondition("{\"hasCondition\":0}"));
		assertFalse(JSCommonQueryUtils.hasCondition("no json"));
	}
}
