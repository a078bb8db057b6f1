/*
 * Plain JUnit checks of ID number validation and of the fallback in strToInt.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonHelperTest {

	@Test
	public void idNumberRule() {
		assertTrue(CommonHelper.personIdValidation("410102199003071230"));
		// The weighted digit sum is 167, and 167 % 11 = 2 selects X.
		assertTrue(CommonHelper.personIdValidation("11010519491231002X"));
		assertTrue(CommonHelper.personIdValidation("11010519491231002x"));
		// Fifteen digits pass with no date or check-character test.
		assertTrue(CommonHelper.personIdValidation("410102900307123"));
		assertFalse("wrong check character", CommonHelper.personIdValidation("410102199003071231"));
		assertFalse("no 30 February", CommonHelper.personIdValidation("410102199002301233"));
		assertFalse("born in the future", CommonHelper.personIdValidation("410102209901011236"));
		assertFalse("16 digits", CommonHelper.personIdValidation("4101021990030712"));
		// An X within the first 17 characters fails the pattern before any date check.
		assertFalse("X only as check character", CommonHelper.personIdValidation("41010219900307X230"));
	}

	@Test
	public void strToIntFallsBackToDefault() {
		assertEquals(12, CommonHelper.strToInt("12", 0));
		assertEquals(0, CommonHelper.strToInt("", 0));
		// 3a is not a whole number, so the default comes back.
		assertEquals(-1, CommonHelper.strToInt("3a", -1));
	}
}
