/*
 * Checks that Logger's level works as a threshold: at 3 debug and info are on, at 4 debug is off,
 * and at 6 info is off while error stays on; the @After hook restores 4.
 */
package com.zendanor.android.commons.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {

	@After
	public void restoreDefault() {
		Logger.setLogLevel(4);
	}

	@Test
	public void levelFiltersLowerLevels() {
		Logger.setLogLevel(3);
		assertTrue(Logger.isDebugLevel());
		assertTrue(Logger.isInfoLevel());

		Logger.setLogLevel(4);
		assertFalse(Logger.isDebugLevel());
		assertTrue(Logger.isInfoLevel());

		Logger.setLogLevel(6);
		assertFalse(Logger.isInfoLevel());
		assertTrue(Logger.isErrorLevel());
	}
}
