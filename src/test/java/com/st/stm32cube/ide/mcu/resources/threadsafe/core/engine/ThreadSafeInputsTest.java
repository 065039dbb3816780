/*
 * Checks how ThreadSafeInputs resolves template URLs: the header URL gives the bundled
 * stm32_lock.h until a file of its own is set, and the static name map holds exactly the three
 * templates keyed by file name.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.resources.threadsafe.RuntimeTest;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ThreadSafeInputsTest extends RuntimeTest {
	private static String read(URL url) throws Exception {
		// Reads through the URL as UTF-8, so bundle entries and plain files are compared the same
		// way.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void overrideFileWinsOverTemplate() throws Exception {
		// Null project and target are enough here, since only template URLs are read.
		ThreadSafeInputs inputs = new ThreadSafeInputs(null, null, ThreadSafeStrategyEnum.Generic_Custom);
		assertEquals(template("stm32_lock.h"), read(inputs.getHeaderFileUrl()));
		File own = File.createTempFile("own", ".h");
		Files.writeString(own.toPath(), "/* own */");
		// Once a file is set, getHeaderFileUrl points at it instead of the template.
		inputs.setHeaderFile(own);
		assertEquals("/* own */", read(inputs.getHeaderFileUrl()));
	}

	@Test
	void nameToUrlMapGivesTheThreeTemplates() throws Exception {
		Map<String, URL> map = ThreadSafeInputs.asNameToUrlMap();
		assertEquals(3, map.size());
		for (String name : new String[] { "newlib_lock_glue.c", "stm32_lock.h", "stm32_lock_user.h" }) {
			assertEquals(template(name), read(map.get(name)));
		}
	}
}
