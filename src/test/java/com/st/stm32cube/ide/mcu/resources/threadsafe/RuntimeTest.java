package com.st.stm32cube.ide.mcu.resources.threadsafe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;

/** Starts the Eclipse runtime once for the whole run, as the example does, on a temporary workspace. */
public abstract class RuntimeTest {
	private static boolean started;

	@BeforeAll
	static synchronized void startRuntime() throws Exception {
		if (!started) {
			ThreadSafeExample.start(Files.createTempDirectory("workspace").toFile());
			started = true;
		}
	}

	/** @return the bundled template's text, as the sources hold it */
	protected static String template(String name) throws IOException {
		return Files.readString(new File("resources", name).toPath());
	}
}
