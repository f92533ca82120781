/*
 * Checks three static helpers of CommonQueryService: the key shake, the check value, and the
 * lookup of a preset mode by schema name, including the empty result for an unknown schema.
 */
package com.ixrotor.commonquery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CommonQueryServiceTest {

	@Test
	public void shakeKeepsShiftedKeyInHighHalf() {
		// 3 << 15 = 0x18000; clearing the low 16 bits leaves 0x10000
		assertEquals(0x10000, CommonQueryService.authororizationShake(3) & 0xffff0000);
		// 0xffff << 15 = 0x7fff8000; masking off the low 16 bits leaves 0x7fff0000.
		assertEquals(0x7fff0000, CommonQueryService.authororizationShake(0xffff) & 0xffff0000);
	}

	@Test
	public void checkStaysZeroBehindTheLicenceCheck() {
		assertEquals(0, CommonQueryService.authororizationCheck(0x00012345, (byte) 2));
		assertEquals(0, CommonQueryService.authororizationCheck(CommonQueryService.authororizationShake(3), (byte) 1));
	}

	@Test
	public void preModeListsTheSchemaAttributes() {
		// The entries go into a set, so 16 means 16 distinct "key:value" parts separated by ";".
		Set<String> parts = new HashSet<String>(Arrays.asList(CommonQueryService.getPreMode("schema3").split(";")));
		assertEquals(16, parts.size());
		assertTrue(parts.contains("saveQueryPanel:no"));
		assertTrue(parts.contains("conditionTitle:条件值或参数名"));
		assertEquals("", CommonQueryService.getPreMode("noSuchSchema"));
	}
}
