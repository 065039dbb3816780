/*
 * Pins down string parsing and C defines: names match regardless of case, null and unknown names
 * throw, None has an empty define and Generic_DenyLockFromIRQ gives strategy 3.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ThreadSafeStrategyEnumTest {
	@Test
	void fromStringIgnoresCase() {
		assertEquals(ThreadSafeStrategyEnum.FreeRTOS_AllowLockFromIRQ, ThreadSafeStrategyEnum.fromString("FREERTOS_allowlockfromirq"));
	}

	@Test
	void fromStringRejectsNullAndUnknownNames() {
		assertThrows(IllegalArgumentException.class, () -> ThreadSafeStrategyEnum.fromString(null));
		// Generic begins several constant names but equals none, so partial names are refused.
		assertThrows(IllegalArgumentException.class, () -> ThreadSafeStrategyEnum.fromString("Generic"));
	}

	@Test
	void cDefine() {
		assertEquals("", ThreadSafeStrategyEnum.None.getCDefine());
		assertEquals("STM32_THREAD_SAFE_STRATEGY=3", ThreadSafeStrategyEnum.Generic_DenyLockFromIRQ.getCDefine());
	}
}
