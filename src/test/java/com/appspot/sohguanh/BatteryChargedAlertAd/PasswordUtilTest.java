/*
 * Pins down PasswordUtil.compareBytes: two empty arrays, a null argument, a differing byte or a
 * length mismatch all give false, and only equal non-empty arrays give true.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordUtilTest {

	@Test
	public void compareBytesNeedsTwoEqualNonEmptyArrays() {
		assertFalse(PasswordUtil.compareBytes(new byte[0], new byte[0]));
		assertFalse(PasswordUtil.compareBytes(null, new byte[]{1}));
		assertFalse(PasswordUtil.compareBytes(new byte[]{1, 2}, new byte[]{1, 3}));
		assertFalse(PasswordUtil.compareBytes(new byte[]{1, 2}, new byte[]{1, 2, 3}));
		assertTrue(PasswordUtil.compareBytes(new byte[]{1, 2, 3}, new byte[]{1, 2, 3}));
	}
}
