package com.st.stm32cube.ide.mcu.resources.threadsafe;

import org.eclipse.core.runtime.Plugin;

/**
 * The bundle's activator.
 */
public class MCUThreadSafeResourcesPlugin extends Plugin {
	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.resources.threadsafe";

	/**
	 * @return the bundle's symbolic name
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}
}
