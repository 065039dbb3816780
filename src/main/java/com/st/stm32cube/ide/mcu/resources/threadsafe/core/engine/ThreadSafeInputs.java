package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.resources.threadsafe.MCUThreadSafeResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.threadsafe.UiMessages;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Definitions of all the thread safe parameters.
 * <ul>
 * <li><b>{@link #fThreadSafeStrategy fThreadSafeStrategy}</b> Represents the selected thread safe strategy.</li>
 * <li><b>{@link #fProject fProject}</b> Represents the selected project.</li>
 * <li><b>{@link #fTarget fTarget}</b> Represents the selected target object.</li>
 * <li><b>{@link #fGlueFile fGlueFile}</b> Provides a customized glue file.</li>
 * <li><b>{@link #fHeaderFile fHeaderFile}</b> Provides a customized header file.</li>
 * <li><b>{@link #fUserFile fUserFile}</b> Provides a customized user file.</li>
 * </ul>
 */
public class ThreadSafeInputs {
    /**
     * Entry names under the bundle's "resources" folder; the generator writes its copies under the
     * same names.
     */
    private static String SRC__LOCK_NEWLIB_GLUE__C_FILE = "newlib_lock_glue.c";
    private static String SRC__LOCK_USER_GLUE__HEADER_FILE = "stm32_lock_user.h";
    private static String SRC__LOCK_GLUE__HEADER_FILE = "stm32_lock.h";

	private ThreadSafeStrategyEnum fThreadSafeStrategy;
	private IProject fProject;
	private ITargetObject fTarget;
	private File fGlueFile;
	private File fHeaderFile;
	private File fUserFile;

	public ThreadSafeInputs(IProject project, ITargetObject target, ThreadSafeStrategyEnum threadSafeStrategy) {
		this.fProject = project;
		this.fTarget = target;
		this.fThreadSafeStrategy = threadSafeStrategy;
	}

	public ThreadSafeStrategyEnum getThreadSafeStrategy() {
		return fThreadSafeStrategy;
	}

	public IProject getProject() {
		return fProject;
	}

	public ITargetObject getTarget() {
		return fTarget;
	}

	/**
	 * An override file set on this instance wins; if it cannot be turned into a URL, the bundled
	 * template is used. The file's existence is not checked here, so a missing file only fails
	 * when it is opened.
	 */
	public URL getGlueFileUrl() throws FileNotFoundException {
		if (fGlueFile != null) {
			try {
				return fGlueFile.toURI().toURL();
			} catch (MalformedURLException e) {
				// Do nothing, let it pass for the next statement
			}
		}
		return toUrl(SRC__LOCK_NEWLIB_GLUE__C_FILE);
	}

	public URL getHeaderFileUrl() throws FileNotFoundException {
		if (fHeaderFile != null) {
			try {
				return fHeaderFile.toURI().toURL();
			} catch (MalformedURLException e) {
				// Do nothing, let it pass for the next statement
			}
		}
		return toUrl(SRC__LOCK_GLUE__HEADER_FILE);
	}

	public URL getUserHeaderFileUrl() throws FileNotFoundException {
		if (fUserFile != null) {
			try {
				return fUserFile.toURI().toURL();
			} catch (MalformedURLException e) {
				// Do nothing, let it pass for the next statement
			}
		}
		return toUrl(SRC__LOCK_USER_GLUE__HEADER_FILE);
	}

	public void setGlueFile(File glueFile) {
		this.fGlueFile = glueFile;
	}

	public void setHeaderFile(File headerFile) {
		this.fHeaderFile = headerFile;
	}

	public void setUserFile(File userFile) {
		this.fUserFile = userFile;
	}

	private static URL toUrl(String filename) throws FileNotFoundException {
		Bundle bundle = Platform.getBundle(MCUThreadSafeResourcesPlugin.getUniqueIdentifier());
		// E.g. "stm32_lock.h" is looked up as "resources/stm32_lock.h" inside this plugin's
		// bundle.
		URL fileURL = bundle.getEntry(String.join("/", "resources", filename));
		// next call is necessary to resolve platform specific URLs
		try {
			return FileLocator.resolve(fileURL);
		} catch (IOException e) {
			// failed to resolve the URL 
			e.printStackTrace();
			// A resolution failure becomes FileNotFoundException naming the template; the
			// generator rethrows it as a CoreException.
			throw new FileNotFoundException(
					NLS.bind(UiMessages.ThreadSafeResourcesGenerator_FailToAccessResourceTemplate_Error_Text,
							filename));
		}
	}

	/**
	 * Always returns the bundled templates, never override files, since this is static; it stops
	 * at the first name that cannot be resolved.
	 */
	public static Map<String, URL> asNameToUrlMap() throws FileNotFoundException {
		Map<String, URL> map = new HashMap<>();
		// The result is a HashMap, so iteration order does not follow this list.
		for (String name : Arrays.asList(SRC__LOCK_GLUE__HEADER_FILE,
				SRC__LOCK_NEWLIB_GLUE__C_FILE, // Newlib Glue
				SRC__LOCK_USER_GLUE__HEADER_FILE // Generic Strategy #1 - Custom implementation
				)) {
			map.put(name, toUrl(name));
		}
		return map;
	}
}
