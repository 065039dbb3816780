/*
 * Boots an embedded OSGi framework through Atomos, with its instance area on a given folder, and
 * starts the resources bundles and the plug-in one by one; it then drives the generator from the
 * command line. main starts the framework before any ResourcesPlugin call and opens the named
 * project with only the root nature. It runs generate or update with the parsed strategy, prints
 * the strategy's C define and every file in the project, and saves the workspace. The framework is
 * stopped in a finally block, so it also stops when generation throws.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.ThreadSafeInputs;

import java.io.File;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The IDE's part, in short: starts the Eclipse runtime on a workspace folder, opens a root project
 * there and calls generate or update on it.
 * Arguments: generate|update &lt;strategy&gt; &lt;workspace folder&gt; &lt;project name&gt;
 */
public class ThreadSafeExample {
	/**
	 * Bundles are started in this list's order; a name that matches no installed bundle is skipped
	 * without error.
	 */
	private static final String[] BUNDLES = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.registry", "org.eclipse.core.jobs", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.filesystem", "org.eclipse.core.expressions", "org.eclipse.core.resources",
			"host.ide.stubs", MCUThreadSafeResourcesPlugin.getUniqueIdentifier() };

	/** Starts the framework with the workspace at the given folder, then the bundles in order. */
	public static Framework start(File workspace) throws Exception {
		// The instance area puts the workspace in the given folder and OSGi storage under its
		// .metadata/.osgi, cleaned only on first init; automatic starting of bundle content is
		// off, which is why the loop below starts bundles itself.
		Framework framework = Atomos.newAtomos().newFramework(Map.of(
				"osgi.instance.area", workspace.toURI().toString(),
				Constants.FRAMEWORK_STORAGE, new File(workspace, ".metadata/.osgi").getPath(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				"atomos.content.start", "false"));
		framework.start();
		// Every installed bundle is scanned for each name, so every bundle with a matching
		// symbolic name gets started.
		for (String name : BUNDLES) {
			for (Bundle bundle : framework.getBundleContext().getBundles()) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start();
				}
			}
		}
		return framework;
	}

	/** Creates or opens the workspace project of that name and gives it the given natures. */
	public static IProject openProject(String name, String... natureIds) throws CoreException {
		// getProject only makes a handle: create runs once, and open runs on each call because a
		// project's description can only be read and set while it is open.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IProjectDescription description = project.getDescription();
		// setNatureIds replaces the whole list, so calling this with no ids strips any natures a
		// reused project already had.
		description.setNatureIds(natureIds);
		project.setDescription(description, null);
		return project;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = start(new File(args[2]).getAbsoluteFile());
		try {
			IProject project = openProject(args[3], MCURootProjectNature.NATURE_ID);
			// Arguments are [0] generate or update, [1] strategy name, [2] workspace folder, [3]
			// project name; fromString throws IllegalArgumentException for an unknown strategy.
			ThreadSafeStrategyEnum strategy = ThreadSafeStrategyEnum.fromString(args[1]);
			ThreadSafeInputs inputs = new ThreadSafeInputs(project, new ITargetObject() {
			}, strategy);
			// Any first argument other than update, including a misspelt one, runs generate.
			if ("update".equals(args[0])) {
				new MCUThreadSafeResourcesGenerator().update(inputs, null);
			} else {
				new MCUThreadSafeResourcesGenerator().generate(inputs, null);
			}
			System.out.println("C define: " + strategy.getCDefine());
			// The visitor returns true so it descends into every folder, printing each file's
			// project-relative path.
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE) {
					System.out.println(resource.getProjectRelativePath());
				}
				return true;
			});
			// Saves before the framework stops so that the project tree is persisted in the
			// workspace metadata.
			ResourcesPlugin.getWorkspace().save(true, null);
		} finally {
			framework.stop();
			// waitForStop(0) waits with no timeout until the framework has fully stopped.
			framework.waitForStop(0);
		}
	}
}
