/*
 * Checks Utils' distance text, date reformatting and e-mail checks on fixed inputs.
 */
package com.mellatra.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void distancesDatesAndEmailAddresses() {
		// Distances are given in km: 0.4567 km rounds to 457 m.
		assertEquals("457 m", Utils.getTextDistance(0.4567));
		assertEquals("1.23 km", Utils.getTextDistance(1.234));

		assertEquals("1990-07-04", Utils.formatDate("MM/dd/yyyy", "yyyy-MM-dd", "07/04/1990"));
		// Input that does not match the source pattern comes back unchanged, and null gives an
		// empty string.
		assertEquals("soon", Utils.formatDate("MM/dd/yyyy", "yyyy-MM-dd", "soon"));
		assertEquals("", Utils.formatDate("MM/dd/yyyy", "yyyy-MM-dd", null));

		assertTrue(Utils.isEmailAddress("ann.lee@mail.example.com"));
		// A one-letter top-level domain is rejected.
		assertFalse(Utils.isEmailAddress("ann@example.c"));
		assertFalse(Utils.isEmailAddress("ann lee@example.com"));
	}
}
