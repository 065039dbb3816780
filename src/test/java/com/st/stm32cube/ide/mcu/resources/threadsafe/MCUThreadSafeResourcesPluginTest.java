/*
 * Checks, on the runtime RuntimeTest starts, that the plug-in's bundle is active and that no
 * public UiMessages field holds a missing-message placeholder.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class MCUThreadSafeResourcesPluginTest extends RuntimeTest {
	@Test
	void bundleStarts() {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(MCUThreadSafeResourcesPlugin.getUniqueIdentifier()).getState());
	}

	@Test
	void everyMessageHasText() throws Exception {
		// Fields are read with a null target, so each must be static; the field name is the
		// failure message.
		for (Field field : UiMessages.class.getFields()) {
			String text = (String) field.get(null);
			assertFalse(text.startsWith("NLS missing message"), field.getName());
		}
	}
}
